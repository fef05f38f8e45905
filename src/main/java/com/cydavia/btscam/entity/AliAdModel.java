/*
 * Holds one ad entry, and each field starts as an empty string.
 */
package com.cydavia.btscam.entity;

public class AliAdModel {
    public String imgurl = "";
    public String link = "";
    public String title = "";
    public String salePrice = "";
}
