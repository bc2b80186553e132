package com.example.djkg.widget.swipemenulistview;

/**
 * 为每一行生成侧滑菜单：往 menu 里 addMenuItem
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
