/*
 * Holds one review of a picture: the user id, date and message are set once in the constructor and
 * can only be read afterwards.
 */
package com.cydavia.btscam.entity;

public class PictureReviewVo {
    private String userId;
    private String date;
    private String msg;

    public PictureReviewVo(String userId, String date, String msg) {
        this.userId = userId;
        this.date = date;
        this.msg = msg;
    }

    public String getUserId() {
        return userId;
    }

    public String getDate() {
        return date;
    }

    public String getMsg() {
        return msg;
    }
}
