/*
 * Adds a stretchable header and a clickable footer around the list rows, and reads vertical drags
 * itself before passing every event on to ListView. A downward drag while the first row is showing
 * grows the header. An upward drag while the last position is showing pads the footer. Either one
 * grows by the drag distance divided by 1.8. On release the stretch is checked against a threshold
 * and either starts a refresh or load-more through the listener or springs back; the caller ends
 * each one with stopRefresh or stopLoadMore.
 */
package com.example.djkg.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * 在顶部下拉超过头部高度后松手触发 onRefresh；在底部上拉超过一定距离后松手（或点击底部"查看更多"）触发 onLoadMore。
 * 数据回来后调用 stopRefresh / stopLoadMore 收起。两者默认都开启。
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final float OFFSET_RADIO = 1.8f; // 拖动距离与头/尾拉伸距离之比
    private static final int HEADER_HEIGHT_DP = 60;
    private static final int FOOTER_HEIGHT_DP = 48;
    private static final int PULL_LOAD_MORE_DP = 50;

    private IXListViewListener mListViewListener;
    private final TextView mHeaderView;
    private final TextView mFooterView;
    /**
     * The header height held during a refresh, and also the stretch a release must exceed to start
     * one: 60dp, or 120px at density 2.
     */
    private final int mHeaderContentHeight;
    /**
     * The footer padding a release must exceed to load more: 50dp, or 100px at density 2.
     */
    private final int mPullLoadMoreDelta;

    /**
     * -1 means no previous pointer position. The first event of a gesture sets it, so that event's
     * delta is 0.
     */
    private float mLastY = -1;
    private float mHeaderHeight = 0;
    private float mFooterPull = 0;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = true;
    private boolean mPullRefreshing = false;
    private boolean mPullLoading = false;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        mHeaderContentHeight = (int) (HEADER_HEIGHT_DP * density);
        mPullLoadMoreDelta = (int) (PULL_LOAD_MORE_DP * density);

        // 头、尾各包一层 LinearLayout：ListView 不理会高度为 0 的条目，LinearLayout 会
        LinearLayout header = new LinearLayout(context);
        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setText("下拉刷新");
        header.addView(mHeaderView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Not selectable, so taps on the header do not count as item clicks.
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setMinHeight((int) (FOOTER_HEIGHT_DP * density));
        mFooterView.setText("查看更多");
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(mFooterView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Only the text view is hidden. Its wrapper stays as an empty footer row, and footer pulls
        // are ignored through mEnablePullLoad.
        mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setFooterViewTitle(String title) {
        mFooterView.setText(title);
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderView.setText("下拉刷新");
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setText("查看更多");
        }
    }

    private void startRefresh() {
        mPullRefreshing = true;
        mHeaderView.setText("正在刷新...");
        // Holds the header open at its content height until stopRefresh collapses it.
        setHeaderHeight(mHeaderContentHeight);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Nothing starts while loading is disabled, while a load is already running or during a
        // refresh, so taps and pulls cannot start overlapping loads.
        if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
            return;
        }
        mPullLoading = true;
        mFooterView.setText("正在加载...");
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private void setHeaderHeight(float height) {
        mHeaderHeight = Math.max(0, height);
        // The TextView carries the LinearLayout params set in the constructor, so changing their
        // height and requesting a layout resizes the header row.
        mHeaderView.getLayoutParams().height = (int) mHeaderHeight;
        mHeaderView.requestLayout();
    }

    private void setFooterPull(float pull) {
        mFooterPull = Math.max(0, pull);
        mFooterView.setPadding(0, 0, 0, (int) mFooterPull);
        if (!mPullLoading) {
            mFooterView.setText(mFooterPull > mPullLoadMoreDelta ? "松开载入更多" : "查看更多");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Once the header is stretched, upward moves shrink it rather than scroll the
                // list; the footer branch works the same way. getCount() includes the header and
                // footer, so the footer test means the footer row is in view.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (mHeaderHeight > 0 || deltaY > 0)) {
                    // 顶部下拉：拉伸头部
                    setHeaderHeight(mHeaderHeight + deltaY / OFFSET_RADIO);
                    // A 270px drag down adds 150 to the header. At density 2 that passes the 120px
                    // content height, so the text invites a release.
                    mHeaderView.setText(mHeaderHeight > mHeaderContentHeight ? "松开刷新数据" : "下拉刷新");
                    // Keeps the list pinned to its top while the header grows, instead of
                    // scrolling rows.
                    setSelection(0);
                } else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
                        && (mFooterPull > 0 || deltaY < 0)) {
                    // 底部上拉：拉伸尾部
                    setFooterPull(mFooterPull - deltaY / OFFSET_RADIO);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                // A refresh starts only if pulling is still enabled and the header is stretched
                // past its content height; any smaller stretch just collapses the header.
                if (mHeaderHeight > 0 && !mPullRefreshing) {
                    if (mEnablePullRefresh && mHeaderHeight > mHeaderContentHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                if (mFooterPull > 0) {
                    // Read before setFooterPull(0) clears the pull. At density 2, a 200px upward
                    // drag pads the footer by 111px, past the 100px threshold, so a load starts.
                    boolean load = mFooterPull > mPullLoadMoreDelta;
                    setFooterPull(0);
                    if (load) {
                        startLoadMore();
                    }
                }
                break;
        }
        // Every event is still passed on, so normal list scrolling continues alongside the
        // stretching.
        return super.onTouchEvent(ev);
    }
}
