/*
 * Serves a WheelView its item count and texts from the list it was given. It keeps that list
 * itself, so later changes to the list show through.
 */
package com.example.djkg.widget.wheelview;

import android.content.Context;

import java.util.ArrayList;

/**
 * The texts a WheelView shows, one per item.
 */
public class ArrayWheelAdapter {

    private final ArrayList<String> items;

    public ArrayWheelAdapter(Context context, ArrayList<String> items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.size();
    }

    public String getItemText(int index) {
        return items.get(index);
    }
}
