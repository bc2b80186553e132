/*
 * Puts every adapter view into one horizontal LinearLayout inside the scroll view. On each fill,
 * the existing child at each index is passed back to getView as its convert view. An observer
 * re-fills on adapter change, and a click listener on each item reports its position.
 */
package com.example.djkg.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向滚动的列表：adapter 的每一项横排在一行里，点击某项回调 OnItemClickListener。
 * 适合条目不多的场合（条目全部生成，不做回收）；adapter 数据变化时按位置复用已有条目重新绑定。
 */
public class HorizontalListView extends HorizontalScrollView {

    private final LinearLayout mContainer;
    private ListAdapter mAdapter;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    /**
     * Invalidation is handled like a change: the items are refilled from the adapter's current
     * count.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }

        @Override
        public void onInvalidated() {
            fillItems();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        // WRAP_CONTENT width lets the row grow wider than the scroll view, which is what makes it
        // scroll.
        addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * The observer is taken off the old adapter so its later changes no longer refill this view.
     */
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        // Old children are dropped first so the new adapter is never handed another adapter's
        // views as convert views.
        mContainer.removeAllViews();
        fillItems();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private void fillItems() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < mContainer.getChildCount() ? mContainer.getChildAt(i) : null;
            View item = mAdapter.getView(i, old, mContainer);
            // If getView returned a new view, it replaces the old one at the same index so
            // positions and children stay aligned.
            if (item != old) {
                if (old != null) {
                    mContainer.removeViewAt(i);
                }
                mContainer.addView(item, i);
            }
            final int position = i;
            // Set on every fill and bound to this index; it replaces any click listener the
            // adapter set on the item's root view.
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // The AdapterView argument is passed as null.
                        mOnItemClickListener.onItemClick(null, v, position, mAdapter.getItemId(position));
                    }
                }
            });
        }
        // Removes children past the new count; going from 5 items to 3 removes index 3 twice,
        // dropping the old items 3 and 4.
        while (mContainer.getChildCount() > count) {
            mContainer.removeViewAt(count);
        }
    }
}
