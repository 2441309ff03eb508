/*
 * Supplies a fixed list of TabFragment instances to a FragmentPagerAdapter and takes each tab's
 * title from its fragment. Each getItem call also restyles the PagerTabStrip's first three
 * children. The middle child gets one colour and its two neighbours another, all at 16sp.
 * getIndexOfTabTitle maps a title back to its tab position.
 */
package com.talrimex.india.adapter;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.util.TypedValue;
import android.widget.TextView;

import com.talrimex.india.screens.ViewPlans.TabFragment;

import java.util.ArrayList;

public class ProductSectionsPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<TabFragment> tabFragments;
    PagerTabStrip pagerTabStrip;

    public ProductSectionsPagerAdapter(FragmentManager fm, ArrayList<TabFragment> fragments, PagerTabStrip pagerTabStrip) {
        super(fm);
        tabFragments = fragments;
        this.pagerTabStrip = pagerTabStrip;
    }


    @Override
    public Fragment getItem(int position) {
        ((TextView) pagerTabStrip.getChildAt(0)).setTextColor(Color.parseColor("#aaaaaa"));

        ((TextView) pagerTabStrip.getChildAt(2)).setTextColor(Color.parseColor("#aaaaaa"));
        ((TextView) pagerTabStrip.getChildAt(1)).setTextColor(Color.parseColor("#0091d2"));

        ((TextView) pagerTabStrip.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        ((TextView) pagerTabStrip.getChildAt(2)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        ((TextView) pagerTabStrip.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        // A null list gives a null fragment; a position outside the list throws from
        // ArrayList.get.
        if (tabFragments != null) {
            return tabFragments.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        return (tabFragments != null) ? tabFragments.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // An empty title is returned for a null list or a null fragment at that position.
        if (tabFragments != null) {
            TabFragment tabFragment = tabFragments.get(position);
            if (tabFragment != null) {
                return tabFragment.getPageTitle();
            }
        }
        return "";
    }

    /**
     * Both sides are trimmed and compared ignoring case, so " Data " matches a tab titled "data";
     * the first match's index is returned, or -1 when none match or the list is empty. A null
     * title throws.
     */
    public int getIndexOfTabTitle(String title) {

        if (tabFragments != null && tabFragments.size() > 0) {
            for (int i = 0; i < tabFragments.size(); i++) {
                if (title.trim().equalsIgnoreCase(tabFragments.get(i).getPageTitle().trim())) {
                    return i;
                }
            }
        }
        return -1;
    }
}
