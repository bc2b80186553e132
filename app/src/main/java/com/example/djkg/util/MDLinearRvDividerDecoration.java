package com.example.djkg.util;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * Divider between the rows (orientation VERTICAL) or columns (HORIZONTAL) of a linear RecyclerView,
 * drawn with the theme's list divider.
 */
public class MDLinearRvDividerDecoration extends DividerItemDecoration {
    public MDLinearRvDividerDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
