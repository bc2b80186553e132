/*
 * Holds a province name and a mutable list of its cities. XmlParserHandler creates each province
 * and appends cities through the list that getCityList returns.
 */
package com.example.djkg.widget.addressxml;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份及其城市，由 XmlParserHandler 从 province_data.xml 读出。
 */
public class ProvinceModel {
    private final String name;
    private final List<CityModel> cityList = new ArrayList<>();

    public ProvinceModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<CityModel> getCityList() {
        return cityList;
    }
}
