/*
 * Lets a horizontal drag inside the refresh layout reach its children instead of being taken as a
 * pull-to-refresh. Each gesture starts at ACTION_DOWN, which records the start point and clears
 * the drag flag. ACTION_MOVE then decides the direction. Any event not classified as horizontal
 * falls through to SwipeRefreshLayout's own interception.
 */
package com.example.djkg.widget

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import kotlin.math.abs

/**
 * Describe:解决下拉刷新和viewpager的横向滑动冲突问题
 */
class MySwipeRefreshLayout(context: Context?, attrs: AttributeSet?) : SwipeRefreshLayout(context, attrs) {
    private var startX = 0f
    private var startY = 0f
    private var mTouchSlop = 0
    private var mIsVpDragger = false // 为true时正在横向拖动，下拉刷新不拦截touch事件

    init {
        val configuration = ViewConfiguration.get(context)
        mTouchSlop = configuration.scaledTouchSlop
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        var isIntercept = false
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                startY = ev.y
                startX = ev.x
                mIsVpDragger = false
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> mIsVpDragger = false
            MotionEvent.ACTION_MOVE -> {
                if (mIsVpDragger) {
                    return false
                } else {
                    val endY = ev.y
                    val endX = ev.x
                    val distanceX = abs(endX - startX)
                    val distanceY = abs(endY - startY)
                    // A move counts as horizontal once the x distance passes the touch slop and
                    // exceeds the y distance, e.g. 20 px across and 5 px down with a slop of 8.
                    // From then on every move returns false until the next down, up or cancel.
                    if (distanceX > mTouchSlop && distanceX > distanceY) {
                        mIsVpDragger = true
                        return false
                    }
                }
            }
        }
        isIntercept = super.onInterceptTouchEvent(ev)
        return isIntercept
    }
}
