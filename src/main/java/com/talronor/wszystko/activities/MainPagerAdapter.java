package com.talronor.wszystko.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.ag;
import android.support.v4.app.u;
import android.view.ViewGroup;

import java.util.HashMap;

public class MainPagerAdapter extends ag {
    final MainActivity activity;
    /**
     * Maps a page index to the fragment built in a(int). Entries are removed in a(ViewGroup, int,
     * Object), so getFragment returns null for pages not held.
     */
    HashMap fragments = new HashMap();

    public MainPagerAdapter(MainActivity mainActivity, u fragmentManager) {
        super(fragmentManager);
        this.activity = mainActivity;
    }

    /**
     * Index 0 builds neighborhood, 1 map and 2 history. Any other index stores and returns null.
     */
    public Fragment a(int index) {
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

    public void a(ViewGroup viewGroup, int i, Object obj) {
        super.a(viewGroup, i, obj);
        this.fragments.remove(Integer.valueOf(i));
    }

    /**
     * The page count must stay in step with the cases in a(int).
     */
    public int b() {
        return 3;
    }

    public void b(ViewGroup viewGroup) {
        super.b(viewGroup);
        this.activity.checkWarningState();
    }

    public Fragment getFragment(int i) {
        return (Fragment) this.fragments.get(Integer.valueOf(i));
    }
}
