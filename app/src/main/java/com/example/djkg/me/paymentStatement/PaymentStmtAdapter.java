/*
 * Feeds a ViewPager a fixed list of statement fragments and a parallel list of tab titles, matched
 * by position.
 */
package com.example.djkg.me.paymentStatement;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.example.djkg.me.fragment.PaymentStmtFragment;

import java.util.ArrayList;

public class PaymentStmtAdapter extends FragmentPagerAdapter {
    ArrayList<PaymentStmtFragment> listViews;
    ArrayList<String> listTiles;

    public PaymentStmtAdapter(FragmentManager fm, ArrayList<PaymentStmtFragment> listViews, ArrayList<String> listTiles) {
        super(fm);
        this.listViews = listViews;
        this.listTiles = listTiles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return listTiles.get(position);
    }

    @Override
    public int getCount() {
        // The count comes from the titles, so the fragment list must be at least as long as the
        // title list, or getItem throws for the extra positions.
        return listTiles.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance rather than building one. FragmentPagerAdapter asks for it
        // only when no fragment is already attached for that position.
        return listViews.get(position);
    }
}
