/*
 * Simple holder for one city entry: the name and pinyin are read through getters, and the city
 * code is a public field set in the constructor.
 */
package com.example.djkg.widget.contactrecycler;

/**
 * 城市：名称、名称的拼音（首字母用于分组）和城市编码。
 */
public class InfoBean {
    private String name;
    private String pinyin;
    public int fcitycode;

    public InfoBean(String name, String pinyin, int fcitycode) {
        this.name = name;
        this.pinyin = pinyin;
        this.fcitycode = fcitycode;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }
}
