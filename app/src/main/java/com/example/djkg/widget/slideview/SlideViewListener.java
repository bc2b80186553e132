package com.example.djkg.widget.slideview;

/**
 * 轮播图点击回调，position 为被点的第几张（从 0 开始）
 */
public interface SlideViewListener {
    void onClick(int position);
}
