/*
 * Wraps every row the adapter returns in a layout that can slide left to show a row of menu
 * buttons. It also routes touches so that a mostly sideways drag on a row moves that row instead
 * of scrolling the list. On a down event the list finds the row under the finger and records how
 * far that row is already slid. A later move past the touch slop hands the gesture to
 * onTouchEvent, which follows the finger and, on release, snaps the row fully open or shut. The
 * list remembers one open row in mOpenRow; presses elsewhere, menu clicks and rebinding clear it
 * when that row closes.
 */
package com.example.djkg.widget.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * 每行可左滑出菜单的 ListView。菜单由 SwipeMenuCreator 为每行生成，点菜单项回调 OnMenuItemClickListener，
 * 回调返回 false 时收起菜单。同一时间只有一行展开；按到别处时收起。
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * index 为菜单项按添加顺序的下标；返回 false 收起菜单，true 保持展开
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Runs once for each newly built row layout, not for each position, so a recycled row keeps
     * the menu it was first built with.
     */
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private final int mTouchSlop;

    private float mDownX;
    private float mDownY;
    /**
     * The row's slide at the down event, so a drag on an already open row continues from the open
     * position. With a 300px menu, dragging 100px to the right leaves the row at 200.
     */
    private float mStartOffset;
    private boolean mSwiping;
    private SwipeMenuLayout mTouchRow;
    private SwipeMenuLayout mOpenRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                // pointToPosition gives an adapter position, and subtracting the first visible
                // position turns it into a child index. Off any row it yields INVALID_POSITION,
                // and getChildAt returns null for the negative index, so mTouchRow becomes null.
                View row = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
                mTouchRow = row instanceof SwipeMenuLayout ? (SwipeMenuLayout) row : null;
                // 按在展开菜单以外的地方：收起菜单
                if (mOpenRow != null && (mOpenRow != mTouchRow || mDownX < getWidth() - mOpenRow.getMenuWidth())) {
                    // Reached when the down is on another row, or on the open row but left of its
                    // menu. With a 1080px list and a 300px menu, a down at x 780 or more on that
                    // row keeps it open so a menu button can get its click.
                    mOpenRow.smoothTo(0);
                    mOpenRow = null;
                }
                mStartOffset = mTouchRow == null ? 0 : mTouchRow.getOffset();
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the rest of the gesture away from the row's children, which
                // receive a cancel, so the later moves arrive in onTouchEvent.
                if (!mSwiping && startSwipe(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Moves come here directly, without interception, when no child took the down event, so a
        // swipe can also start at this point.
        if (action == MotionEvent.ACTION_MOVE && !mSwiping && startSwipe(ev)) {
            // 从这里起由侧滑接手，列表自身的按下/滚动作废
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!mSwiping) {
            return super.onTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_MOVE) {
            // The offset grows as the finger moves left of the down point. Starting at 0 with the
            // down at x 900, a finger now at 700 gives 200, which setOffset clamps to the menu
            // width.
            mTouchRow.setOffset(mStartOffset + mDownX - ev.getX());
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A row pulled past half its menu snaps open, otherwise it snaps shut: with a 300px
            // menu, 160 opens and 140 closes. A cancel resolves the same way as lifting the
            // finger.
            boolean open = mTouchRow.getOffset() > mTouchRow.getMenuWidth() / 2f;
            mTouchRow.smoothTo(open ? mTouchRow.getMenuWidth() : 0);
            mOpenRow = open ? mTouchRow : null;
            mSwiping = false;
        }
        return true;
    }

    /**
     * Accepts the gesture only on a row that has a menu, once the sideways travel exceeds the
     * touch slop and is larger than the vertical travel. A rightward drag also qualifies, which is
     * how an open row is pushed shut. Both touch methods call this on every move until mSwiping is
     * set.
     */
    private boolean startSwipe(MotionEvent ev) {
        if (mTouchRow == null || mTouchRow.getMenuWidth() == 0) {
            return false;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mSwiping = true;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        return false;
    }

    /**
     * 一行：内容在下层铺满，菜单贴在右边、先移出可见区域；offset 为左滑的距离（0 到菜单宽度）
     */
    private class SwipeMenuLayout extends FrameLayout {

        private View mContent;
        private final SwipeMenu mMenu;
        private final LinearLayout mMenuView;
        private int mMenuWidth;
        private float mOffset;
        /**
         * The adapter position this row now shows, set by reset on every bind so menu clicks
         * report the current position rather than the one the row was built for.
         */
        private int mPosition;
        private ValueAnimator mAnimator;

        SwipeMenuLayout(Context context, View content, SwipeMenu menu) {
            super(context);
            mMenu = menu;
            setContent(content);
            mMenuView = new LinearLayout(context);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView itemView = new TextView(context);
                itemView.setGravity(Gravity.CENTER);
                itemView.setBackground(item.getBackground());
                itemView.setText(item.getTitle());
                if (item.getTitleSize() > 0) {
                    itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                }
                itemView.setTextColor(item.getTitleColor());
                final int index = i;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener, or when the listener returns false, the row slides
                        // shut; only a true answer keeps it open.
                        boolean keepOpen = mOnMenuItemClickListener != null
                                && mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
                        if (!keepOpen) {
                            smoothTo(0);
                            if (mOpenRow == SwipeMenuLayout.this) {
                                mOpenRow = null;
                            }
                        }
                    }
                });
                mMenuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                mMenuWidth += item.getWidth();
            }
            // Gravity RIGHT pins the menu to the row's right edge. setOffset(0) then shifts it one
            // menu width further right, out of sight, until a swipe pulls it in.
            addView(mMenuView, new LayoutParams(mMenuWidth, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
            setOffset(0);
        }

        /**
         * Inserts the content at index 0 so it is drawn beneath the menu. The content spans the
         * full width and keeps the height from its own layout params, or wraps its content when it
         * has none. Any earlier content view is removed first.
         */
        void setContent(View content) {
            if (mContent != null) {
                removeView(mContent);
            }
            mContent = content;
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
                    lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
        }

        int getMenuWidth() {
            return mMenuWidth;
        }

        float getOffset() {
            return mOffset;
        }

        void setOffset(float offset) {
            // Clamps the offset to the range 0 to menuWidth and moves both views together. With a
            // 300px menu and an offset of 120, the content shifts 120px left and the menu sits
            // 180px right of its resting place, so the two stay edge to edge.
            mOffset = Math.max(0, Math.min(mMenuWidth, offset));
            mContent.setTranslationX(-mOffset);
            mMenuView.setTranslationX(mMenuWidth - mOffset);
        }

        void smoothTo(float target) {
            // Cancelling first keeps an earlier animation from writing offsets at the same time as
            // this one; the new animation starts from the current offset.
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            mAnimator = ValueAnimator.ofFloat(mOffset, target).setDuration(200);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setOffset((Float) animation.getAnimatedValue());
                }
            });
            mAnimator.start();
        }

        /**
         * 行被复用时：立刻收起
         */
        void reset(int position) {
            // Cancelling keeps an animation started for the previous position from opening the
            // recycled row again.
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            setOffset(0);
            if (mOpenRow == this) {
                mOpenRow = null;
            }
            mPosition = position;
        }
    }

    /**
     * 包住外部 adapter：每行外面套一层 SwipeMenuLayout，其余照原 adapter
     */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout;
            // When a row is recycled, the wrapped adapter gets the row's inner content as its
            // convertView, so its own view reuse still works. If it returns a different view, that
            // view replaces the old content.
            if (convertView instanceof SwipeMenuLayout) {
                layout = (SwipeMenuLayout) convertView;
                View content = mAdapter.getView(position, layout.mContent, parent);
                if (content != layout.mContent) {
                    layout.setContent(content);
                }
            } else {
                // A new layout gets a freshly created, empty menu. The creator is passed only the
                // menu, never the position.
                SwipeMenu menu = new SwipeMenu();
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                layout = new SwipeMenuLayout(getContext(), mAdapter.getView(position, null, parent), menu);
            }
            // Runs for both new and recycled rows, so every bound row starts shut and carries the
            // position it now shows.
            layout.reset(position);
            return layout;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
