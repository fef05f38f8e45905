/*
 * An enum singleton that holds three shared ad lists (banner, full and goods); the lists are plain
 * unsynchronized ArrayLists.
 */
package com.cydavia.btscam.entity;

import java.util.ArrayList;

public enum AliAdManager {
    INSTANCE;

    public ArrayList<AliAdModel> banner = new ArrayList<>();
    public ArrayList<AliAdModel> full = new ArrayList<>();
    public ArrayList<AliAdModel> goods = new ArrayList<>();
}
