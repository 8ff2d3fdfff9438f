/*
 * Scroll callback pair that shifts the cover image of each visible row by a parallax step:
 * up-scroll moves images by minus the step, down-scroll by plus it. Each move is applied to the
 * image matrix and added to the item's stored translationY, which stays within the bounds
 * ImageLoadListener computed at load. Both methods also set the adapter's scrolling flag, true
 * going up and false going down.
 */
package com.talronor.wszystko.viewAddons.parallax;

import android.graphics.Matrix;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.talronor.wszystko.R;

class ParallaxScrollHandler implements OnDetectScrollListener {

    final BaseParallaxAdapter adapter ;
    final ParallaxListView listView ;
    /**
     * Holds whichever image matrix was last edited; it is reread from the view before each change.
     */
    Matrix matrix;

    ParallaxScrollHandler(BaseParallaxAdapter adapter, ParallaxListView listView) {
        this.adapter = adapter ;
        this.listView = listView ;
    }

    @Override
    public void onScrollUp() {

        Log.e("error", "on UPscrolling");

        adapter.setScrolling(true);

        int firstPosition = listView.getFirstVisiblePosition();
        int lastPosition = listView.getLastVisiblePosition();
        int visibleItemsCount = lastPosition - firstPosition + 1;

        // Child index i pairs with list position firstPosition+i because getChildAt counts rows
        // from the first visible one.
        for (int i = 0; i < visibleItemsCount; i++) {
            ParallaxItem item = adapter.getParallaxItem(firstPosition + i);
            // A missing item ends the loop, so the rows after it keep their offset.
            if (item == null) break;

            float parallaxOffset = adapter.computeParallaxOffset(listView.getChildAt(i))*3.0f;
            // A step that would pass minTranslationY is skipped whole rather than clamped, e.g.
            // translationY -96 with a step of 6 against a minimum of -99.3 leaves the image at
            // -96.
            if (item.getTranslationY() - parallaxOffset >
                    item.getMinTranslationY()) {
                ImageView coverImage = (ImageView) listView.getChildAt(i)
                        .findViewById(R.id.parallax_item_background_image_IV);
                matrix = coverImage.getImageMatrix();
                matrix.postTranslate(0, -parallaxOffset);
                coverImage.setImageMatrix(matrix);
                coverImage.invalidate();
                item.setTranslationY(
                        item.getTranslationY() - parallaxOffset);
            }
        }
    }

    @Override
    public void onScrollDown() {
        Log.e("error", "on downscrolling");

        adapter.setScrolling(false);

        int firstPosition = listView.getFirstVisiblePosition();
        int lastPosition = listView.getLastVisiblePosition();
        int visibleItemsCount = lastPosition - firstPosition + 1;

        for (int i = 0; i < visibleItemsCount; i++) {
            ParallaxItem item = adapter.getParallaxItem(firstPosition + i);
            if (item == null) break;


            View row = listView.getChildAt(i);
            float parallaxOffset = adapter.computeParallaxOffset(row)*3.0f;
            // Mirror of the up-scroll check, against maxTranslationY.
            if (item.getTranslationY() + parallaxOffset < item.getMaxTranslationY()) {
                ImageView coverImage = (ImageView) listView.getChildAt(i)
                        .findViewById(R.id.parallax_item_background_image_IV);
                matrix = coverImage.getImageMatrix();
                matrix.postTranslate(0, parallaxOffset);
                coverImage.setImageMatrix(matrix);
                coverImage.invalidate();
                item.setTranslationY(
                        item.getTranslationY() + parallaxOffset);
            }
        }
    }
}
