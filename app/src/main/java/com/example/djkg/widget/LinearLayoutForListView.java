/*
 * Lays out every adapter view in a vertical LinearLayout. Each adapter change removes all children
 * and asks the adapter for new views, and a registered observer triggers that rebuild.
 */
package com.example.djkg.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 用 LinearLayout 代替 ListView（嵌套在 ListView / ScrollView 中时使用）：一次性把 adapter 的每一项加进来，
 * adapter 数据变化时重新生成。
 */
public class LinearLayoutForListView extends LinearLayout {

    private BaseAdapter adapter;

    /**
     * Change and invalidation both lead to the same full rebuild.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            bindLinearLayout();
        }

        @Override
        public void onInvalidated() {
            bindLinearLayout();
        }
    };

    public LinearLayoutForListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    /**
     * The observer comes off the old adapter first, so only the current adapter can trigger a
     * rebuild.
     */
    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        bindLinearLayout();
    }

    private void bindLinearLayout() {
        // Children are cleared before the null check, so setting a null adapter leaves the layout
        // empty.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convert view means the adapter builds a new view for every row on every
            // rebuild.
            addView(adapter.getView(i, null, this));
        }
    }
}
