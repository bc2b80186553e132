/*
 * Holds one city name, fixed at construction. ProvinceModel keeps a list of these.
 */
package com.example.djkg.widget.addressxml;

/**
 * 城市，属于一个 ProvinceModel。
 */
public class CityModel {
    private final String name;

    public CityModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
