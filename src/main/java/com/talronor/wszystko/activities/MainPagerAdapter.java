package com.talronor.wszystko.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.HashMap;

public class MainPagerAdapter extends FragmentStatePagerAdapter {
    final MainActivity activity;
    /**
     * Maps a page index to the fragment built in getItem(int). Entries are removed in destroyItem(ViewGroup, int,
     * Object), so getFragment returns null for pages not held.
     */
    HashMap fragments = new HashMap();

    public MainPagerAdapter(MainActivity mainActivity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = mainActivity;
    }

    /**
     * Index 0 builds neighborhood, 1 map and 2 history. Any other index stores and returns null.
     */
    public Fragment getItem(int index) {
        Fragment fragment;
        switch (index) {
            case 0:
                fragment = new NeighborhoodFragment();
                break;
            case 1:
                fragment = new MapFragment();
                break;
            case 2:
                fragment = new HistoryFragment();
                break;
            default:
                fragment = null;
                break;
        }
        this.fragments.put(Integer.valueOf(index), fragment);
        return fragment;
    }

    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        super.destroyItem(viewGroup, i, obj);
        this.fragments.remove(Integer.valueOf(i));
    }

    /**
     * The page count must stay in step with the cases in getItem(int).
     */
    public int getCount() {
        return 3;
    }

    public void finishUpdate(ViewGroup viewGroup) {
        super.finishUpdate(viewGroup);
        this.activity.checkTabRequirements();
    }

    public Fragment getFragment(int i) {
        return (Fragment) this.fragments.get(Integer.valueOf(i));
    }
}
