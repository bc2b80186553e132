/*
 * Shows a list of image addresses as ViewPager pages, with one Glide-loaded ImageView per page.
 * setImageUris copies the addresses into the adapter's backing list, notifies the adapter and
 * jumps to the first page. Each page's click handler reports its position to whichever listener is
 * set when the click happens.
 */
package com.example.djkg.widget.slideview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播：setImageUris 换上一组网络图片，左右滑动切换，点击某张回调 SlideViewListener。
 */
public class SlideView extends ViewPager {

    private final List<String> mUris = new ArrayList<>();
    private SlideViewListener mListener;

    private final PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mUris.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A fresh ImageView is made for each page that is instantiated, and destroyItem
            // removes it, so page views are not reused.
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // position is fixed when the page is created, while mListener is read at
                        // click time, so a later setOnPageClickListener also covers pages already
                        // shown.
                        mListener.onClick(position);
                    }
                }
            });
            Glide.with(getContext()).load(mUris.get(position)).into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so new
            // addresses replace the images already on screen.
            return POSITION_NONE;
        }
    };

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(mAdapter);
    }

    public void setImageUris(List<String> uris) {
        mUris.clear();
        mUris.addAll(uris);
        mAdapter.notifyDataSetChanged();
        // Without a smooth scroll, the pager jumps straight back to the first image.
        setCurrentItem(0, false);
    }

    public void setOnPageClickListener(SlideViewListener listener) {
        mListener = listener;
    }
}
