/*
 * Hosts a GalleryFragment that shows the image URLs passed in the intent, and tracks which page to
 * show across pause, resume and recreation. The start page comes from the intent extras, is
 * replaced by the saved page on restore and by the current page on pause, and is shown again on
 * every resume. Pressing back finishes with the current page as the result.
 */
package com.talronor.wszystko.viewAddons.pager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.talronor.wszystko.R;

import java.util.HashMap;
import java.util.Map;

public class GalleryActivity extends FragmentActivity {

    private GalleryFragment galleryFragment;

    private CustomViewPager viewPager;
    private int startPage;
    private String[] urls;

    public GalleryActivity(){}

    public void setViewPager(CustomViewPager viewPager){
        this.viewPager = viewPager;
    }

    public CustomViewPager getViewPager() {
        return this.viewPager;
    }

    @Override
    public void onBackPressed() {

        Intent returnIntent = new Intent();
        // The caller gets the current page under the same key its intent used for the start page,
        // plus a flag marking that the result came from the gallery.
        returnIntent.putExtra("gallery_start_on_page", galleryFragment.getCurrentPage());
        returnIntent.putExtra("gallery_return_key", true);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_gallery_activity_layout);

        Bundle extras = getIntent().getExtras();

        urls = extras.getStringArray("gallery_urls_array_key");
        startPage = extras.getInt("gallery_start_on_page");

        // On first creation a new fragment is added. After recreation the fragment manager already
        // holds the earlier fragment, so it is looked up instead of adding a duplicate.
        if(savedInstanceState == null){
            galleryFragment = new GalleryFragment();
            getSupportFragmentManager().beginTransaction().
                    add(R.id.custom_gallery_activity_RL, galleryFragment).
                    commit();
        }else{
            galleryFragment = (GalleryFragment) getSupportFragmentManager().findFragmentById(R.id.custom_gallery_activity_RL);
        }

        // Four colours keyed by IndicatorColorKeys, which are the keys CustomPagerIndicator reads
        // when drawing its dots. The map is passed to the fragment's setup.
        Map colors = new HashMap<>();
        colors.put(IndicatorColorKeys.BACKGROUND_STROKE, getResources().getColor(R.color.blue));
        colors.put(IndicatorColorKeys.BACKGROUND_FILL, getResources().getColor(R.color.transparent_grey));
        colors.put(IndicatorColorKeys.ACTIVE_STROKE, getResources().getColor(R.color.blue));
        colors.put(IndicatorColorKeys.ACTIVE_FILL, getResources().getColor(R.color.transparent_blue));

        galleryFragment.setup(urls, true, this, getSupportFragmentManager(), colors, this);

        getActionBar().hide();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        startPage = savedInstanceState.getInt("page_no_key", 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        startPage = galleryFragment.getCurrentPage();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume. startPage is set in onCreate and onRestoreInstanceState and to the
        // page shown at the last pause, so a plain resume returns to that page.
        galleryFragment.showPage(startPage);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the pager's item, which onRestoreInstanceState reads back as startPage.
        outState.putInt("page_no_key", viewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }
}
