/*
 * Supplies a ViewPager with one full-size ImageView per URL, created when the pager asks for a
 * page and removed when the pager drops it. Images are fetched through the shared ImageLoader
 * singleton with memory and disk caching. Every page uses this adapter as its click listener, so a
 * tap anywhere calls back into the owning GalleryFragment to open the gallery.
 */
package com.talronor.wszystko.viewAddons.pager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One image page per URL, loaded through the image loader; a tap on a page is passed to the gallery.
 */
class GalleryPagerAdapter extends PagerAdapter implements View.OnClickListener {
    final GalleryFragment fragment;
    final String[] urls;
    /**
     * One options object is built per adapter and reused for every page load.
     */
    private final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    GalleryPagerAdapter(GalleryFragment fragment, String[] urls) {
        this.fragment = fragment;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(this);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageLoader.getInstance().displayImage(urls[position], imageView, displayOptions);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onClick(View v) {
        fragment.openGallery();
    }
}
