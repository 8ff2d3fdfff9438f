/*
 * setup, loadImages and setCurrentPage keep their values in fields until onCreateView binds the
 * pager and the indicator. showImages acts only once both the view and the URLs exist, so
 * whichever of them comes last fills the pager. galleryActivity decides the mode. When it is set,
 * that activity receives the pager and taps do nothing. When it is null, the pager is sized for a
 * scrolling screen and openGallery starts the full-screen activity for a result.
 */
package com.talronor.wszystko.viewAddons.pager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talronor.wszystko.R;

import java.util.Map;

/**
 * Image gallery: a pager of images by URL with a dot indicator under it. Embedded in an offer
 * screen, a tap on an image opens the full-screen GalleryActivity on that page (its result goes to
 * the host activity); given the GalleryActivity, it is that activity's pager.
 * setup, loadImages and the page calls arrive right after the commit, before the view exists, so
 * they are kept and applied when the view is made.
 */
public class GalleryFragment extends Fragment {
    /**
     * The host's onActivityResult sees this request code with the gallery's result.
     */
    static final int GALLERY_REQUEST_CODE = 4;

    private String[] urls;
    private boolean showIndicator;
    private Activity host;
    private Map<IndicatorColorKeys, Integer> colors;
    private GalleryActivity galleryActivity;
    /**
     * The page wanted before the pager exists; once the pager is there, getCurrentPage reads it
     * instead, since swipes never update this field.
     */
    private int currentPage = 0;

    CustomViewPager pager;
    CustomPagerIndicator indicator;

    public GalleryFragment() {
    }

    public void setup(String[] urls, boolean showIndicator, Activity host, FragmentManager fragmentManager,
                      Map<IndicatorColorKeys, Integer> colors) {
        setup(urls, showIndicator, host, fragmentManager, colors, null);
    }

    public void setup(String[] urls, boolean showIndicator, Activity host, FragmentManager fragmentManager,
                      Map<IndicatorColorKeys, Integer> colors, GalleryActivity galleryActivity) {
        this.urls = urls;
        this.showIndicator = showIndicator;
        this.host = host;
        this.colors = colors;
        this.galleryActivity = galleryActivity;
        // When setup comes after onCreateView, the pager is handed over here; otherwise
        // onCreateView does it.
        if (galleryActivity != null && pager != null) {
            galleryActivity.setViewPager(pager);
        }
    }

    public void loadImages(String[] urls) {
        this.urls = urls;
        showImages();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_fragment, container, false);
        pager = (CustomViewPager) view.findViewById(R.id.gallery_fragment_pager);
        indicator = (CustomPagerIndicator) view.findViewById(R.id.gallery_fragment_indicator);
        // On a screen 1080 px wide the embedded pager is 771 px tall, since 1080 * 5 / 7 = 771.4
        // and the cast drops the fraction.
        if (galleryActivity != null) {
            galleryActivity.setViewPager(pager);
        } else {
            // Embedded in a scrolling screen the pager gets the height of a list cover: 5/7 of the width.
            pager.getLayoutParams().height = (int) (getResources().getDisplayMetrics().widthPixels * 5.0f / 7.0f);
        }
        showImages();
        return view;
    }

    private void showImages() {
        if (pager == null || urls == null) {
            return;
        }
        // Each call builds a new adapter, so loadImages replaces all pages, and the stored page is
        // applied again to the pager and the indicator.
        pager.setAdapter(new GalleryPagerAdapter(this, urls));
        pager.setCurrentItem(currentPage);
        indicator.setActivOnPage(currentPage);
        indicator.attachToPager(pager, host, colors);
        indicator.setVisibility(showIndicator ? View.VISIBLE : View.GONE);
    }

    public void setCurrentPage(int page) {
        currentPage = page;
        if (pager != null) {
            pager.setCurrentItem(page);
        }
    }

    public int getCurrentPage() {
        return pager != null ? pager.getCurrentItem() : currentPage;
    }

    public void setIndicatorPage(int page) {
        // Until showImages has set an adapter this does nothing; showImages then applies the
        // stored page to the indicator itself.
        if (indicator != null && pager != null && pager.getAdapter() != null) {
            indicator.setActivOnPage(page);
            indicator.setupDots();
            indicator.invalidate();
        }
    }

    public void showPage(int page) {
        setCurrentPage(page);
        setIndicatorPage(page);
    }

    /**
     * Opens the full-screen gallery on the current page; inside the full-screen gallery a tap does nothing.
     */
    void openGallery() {
        // host stays null until setup runs, and without a host there is no activity to start the
        // gallery from.
        if (galleryActivity == null && host != null) {
            Intent intent = new Intent(host, GalleryActivity.class);
            intent.putExtra("gallery_urls_array_key", urls);
            intent.putExtra("gallery_start_on_page", getCurrentPage());
            host.startActivityForResult(intent, GALLERY_REQUEST_CODE);
        }
    }
}
