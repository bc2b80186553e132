/*
 * Receives the vhPosition stored at bind time when a ContactRecyclerAdapter row is tapped.
 */
package com.example.djkg.widget.contactrecycler;

/**
 * Recyclerview条目点击与长按回调
 */
public interface OnRecyclerViewListener {
    void onItemClick(int position);
    boolean onItemLongClick(int position);
}
