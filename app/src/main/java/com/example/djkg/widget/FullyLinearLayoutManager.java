package com.example.djkg.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 放在 ScrollView / NestedScrollView 里的 RecyclerView 用：RecyclerView 设为 wrap_content 时，
 * LinearLayoutManager 的自动测量（support 23.2 起）会量出全部条目，列表完整展开，随外层一起滚动。
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
