/*
 * Swaps a progress placeholder for an advert image view while Universal Image Loader fetches the
 * image. When the load completes it can resize the view so the bitmap fills the screen width, less
 * the template margin on each side. AdvertTemplateActivity creates a new listener for each load,
 * and the listener reads the margin dimension and display metrics from that activity's resources.
 */
package com.talronor.wszystko.activities.templates;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.talronor.wszystko.R;

class AdvertImageListener extends SimpleImageLoadingListener {
    
    /**
     * Spinner shown during loading; hidden again once loading completes.
     */
    final View progressView;
    final AdvertTemplateActivity activity;
    /**
     * True only for the product image; logos keep their natural size.
     */
    final boolean fitToWidth;
    
    AdvertImageListener (AdvertTemplateActivity template, View placeholder, boolean fit) {
        activity = template;
        progressView = placeholder;
        fitToWidth = fit;
    }

    @Override
    public void onLoadingStarted(String imageUri, View imageView) {
        // Hiding the image view keeps the reset, empty view out of sight while the spinner runs.
        imageView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        super.onLoadingStarted(imageUri, imageView);
    }

    @Override
    public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
        if (fitToWidth && loadedImage != null) {
        	// A ratio of 1 keeps the bitmap's size when it already matches the available width.
        	float imageRatio = 1f;
        	
        	float margin = activity.getResources().getDimension(R.dimen.advert_template_margins_size);
        	// Example: 1080 px wide screen, 16 px margin gives 1080 - 32 = 1048 px.
        	float screenWidth = activity.getResources().getDisplayMetrics().widthPixels - margin * 2.0F;
        	
        	if(screenWidth != loadedImage.getWidth()) {
        		// With 1048 px available and a 524 px bitmap, the ratio is 2.0, so 524x300 becomes
        		// 1048x600; it also scales down wider bitmaps.
        		imageRatio = screenWidth / loadedImage.getWidth();
            }    	
        	
        	int imageWidth = (int) (loadedImage.getWidth() * imageRatio);
        	int imageHeight = (int) (loadedImage.getHeight() * imageRatio);        	
            
            // Fresh params replace whatever the layout set, including any RelativeLayout rules, so
            // the image view's parent must be a RelativeLayout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
            imageView.setLayoutParams(params);
        }

        progressView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);

        super.onLoadingComplete(imageUri, imageView, loadedImage);

        imageView.invalidate();
    }
}
