package com.example.djkg.order.fragment

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * Pager of tab pages: page i shows fragments[i] under titles[i], so both lists keep the same order
 * and length.
 */
class TabMenuAdapter(fm: FragmentManager, val fragments: MutableList<Fragment>, val titles: MutableList<String>) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }
}
