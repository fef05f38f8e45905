/*
 * Holds one picture entry with a like count, link, hash and comment count. Only the like count and
 * the favor flag can be changed after construction.
 */
package com.cydavia.btscam.entity;

public class PictureVo {
    private int good_cnt;
    private String link;
    private String hash;
    private int comment_cnt;
    /**
     * The constructor does not take this flag, so it starts as "N" until setFavor changes it.
     */
    private String favor = "N";

    public PictureVo(int good_cnt, String link, String hash, int comment_cnt) {
        this.good_cnt = good_cnt;
        this.link = link;
        this.hash = hash;
        this.comment_cnt = comment_cnt;
    }

    /**
     * Replaces the like count outright rather than incrementing it.
     */
    public void setGoodCnt(int good) {
        this.good_cnt = good;
    }

    public int getGoodCnt() {
        return good_cnt;
    }

    public String getLink() {
        return link;
    }

    public String getHash() {
        return hash;
    }

    public int getCommentCnt() {
        return comment_cnt;
    }

    public void setFavor(String favor) {
        this.favor = favor;
    }

    public String getFavor() {
        return favor;
    }
}
