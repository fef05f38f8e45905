/*
 * Holds one video record and makes it Parcelable so Android can pass it between components. All
 * fields are strings, and only favor and addList can change after construction. writeToParcel
 * writes the fields in a fixed order, readFromParcel reads them back in that same order, and
 * CREATOR rebuilds objects through the Parcel constructor.
 */
package com.cydavia.btscam.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ManageData implements Parcelable{

    private String videoId = "";
    private String thumbUrl = "";
    private String title = "";
    private String date = "";
    private String hits = "";
    private String playTime = "";
    private String favor = "";
    private String addList = "";
    private String author = "";

    /**
     * The parameter order differs from the field declaration order: thumbUrl comes before videoId,
     * and author before favor. Because every argument is a String, passing them in the wrong order
     * compiles but assigns them silently to the wrong fields.
     */
    public ManageData(String thumbUrl, String videoId, String title, String date, String hits,
                      String playTime, String author, String favor, String addList) {

        this.thumbUrl = thumbUrl;
        this.videoId = videoId;
        this.title = title;
        this.date = date;
        this.hits = hits;
        this.playTime = playTime;
        this.author = author;
        this.favor = favor;
        this.addList = addList;
    }

    /**
     * CREATOR calls this constructor, and readFromParcel replaces every "" default with the value
     * read from the parcel.
     */
    public ManageData(Parcel src) {
        readFromParcel(src);
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getHits() {
        return hits;
    }

    public String getPlayTime() {
        return playTime;
    }

    public String getFavor() {
        return favor;
    }

    public void setFavor(String favor) {
        this.favor = favor;
    }

    public String getAddList() {
        return addList;
    }

    public void setAddList(String addList) {
        this.addList = addList;
    }

    public String getAuthor() {
        return author;
    }

    /**
     * Returns 0 because the object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order (thumbUrl, videoId, title, date, hits, playTime, author, favor, addList)
     * must match readFromParcel exactly, since Parcel values are read back by position and not by
     * name.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 데이터 저장
        dest.writeString(thumbUrl);
        dest.writeString(videoId);
        dest.writeString(title);
        dest.writeString(date);
        dest.writeString(hits);
        dest.writeString(playTime);
        dest.writeString(author);
        dest.writeString(favor);
        dest.writeString(addList);
    }

    /**
     * If a field was written as null, it reads back as null and not as the "" default.
     */
    private void readFromParcel(Parcel src) {
        thumbUrl = src.readString();
        videoId = src.readString();
        title = src.readString();
        date = src.readString();
        hits = src.readString();
        playTime = src.readString();
        author = src.readString();
        favor = src.readString();
        addList = src.readString();
    }

    // CREATOR : 역직렬화(/디코딩)를 수행 합니다.
    public static final Creator<ManageData> CREATOR = new Creator<ManageData>() {

        // createFromParcel() : Parcel 객체의 데이터로 ManageData 를 생성합니다.
        @Override
        public ManageData createFromParcel(Parcel src) {
            return new ManageData(src);
        }

        // newArray() : ManageData 객체를 여러개 담을수 있는 배열을 생성합니다.
        @Override
        public ManageData[] newArray(int i) {
            return new ManageData[i];
        }
    };
}
