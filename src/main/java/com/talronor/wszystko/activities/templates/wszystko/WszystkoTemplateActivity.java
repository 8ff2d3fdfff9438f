/*
 * Shows one offer on a product page. populateContent fills the title, description, prices, image
 * gallery, attribute lists and cart buttons from the inherited offer, and hides each section that
 * has no data. It also wires the parallax scroll view to this activity, which listens for the
 * title alpha. The gallery fragment is kept in a field so its current page can be saved into the
 * state bundle, restored through loadGallery, and moved when a result intent carries a gallery
 * page. Price and cart views have cpy_ twins inside the cover view, and these are filled with the
 * same text.
 */
package com.talronor.wszystko.activities.templates.wszystko;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talronor.wszystko.R;
import com.talronor.wszystko.activities.templates.BaseTemplateActivity;
import com.talronor.wszystko.util.PriceNotation;
import com.talronor.wszystko.util.PriceUtil;
import com.talronor.wszystko.viewAddons.pager.GalleryFragment;
import com.talronor.wszystko.viewAddons.pager.IndicatorColorKeys;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WszystkoTemplateActivity extends BaseTemplateActivity implements ScrollListener {
    /**
     * Container that hosts the gallery fragment. It is hidden when the offer has no images.
     */
    LinearLayout imagesLayout;
    /**
     * Latest gallery fragment added by populateContent or loadGallery. It is read when saving
     * state and when handling activity results, and it stays null until one of those methods runs
     * with images.
     */
    private GalleryFragment galleryFragment;
    /**
     * Whether both add-to-cart buttons are shown. It needs the showCart intent extra (default
     * true) and the offer's own cart availability.
     */
    boolean showCart = false;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.template_wszystko);
    }

    /**
     * Rebuilds the gallery in the images container, then picks the start page. It uses the page
     * from data when data carries gallery_return_key true, and page 0 otherwise. Nothing happens
     * when there is no offer or the offer has no image URLs.
     */
    private void loadGallery(Intent data) {
        if (offer != null && offer.getImageUrls().size() > 0) {
            GalleryFragment galleryFragment = new GalleryFragment();
            // replace swaps out whatever fragment the container held, unlike the add used in
            // populateContent.
            getSupportFragmentManager().beginTransaction().replace(R.id.productImagesLayout, galleryFragment).commit();

            // Copies the URL list into an array. Each element must be a String, or the cast throws
            // ClassCastException.
            String[] imgUrls = new String[offer.getImageUrls().size()];
            for (int i = 0; i < offer.getImageUrls().size(); i++) {
                imgUrls[i] = (String) offer.getImageUrls().get(i);
            }

            // Same four indicator colors as in populateContent: blue strokes, a grey fill for the
            // background indicator and a blue-tinted fill for the active one.
            Map<IndicatorColorKeys, Integer> indicatorColorMap = new HashMap<>();
            indicatorColorMap.put(IndicatorColorKeys.BACKGROUND_STROKE, getResources().getColor(R.color.blue));
            indicatorColorMap.put(IndicatorColorKeys.BACKGROUND_FILL, getResources().getColor(R.color.transparent_grey));
            indicatorColorMap.put(IndicatorColorKeys.ACTIVE_STROKE, getResources().getColor(R.color.blue));
            indicatorColorMap.put(IndicatorColorKeys.ACTIVE_FILL, getResources().getColor(R.color.transparent_blue));
            galleryFragment.setup(imgUrls, true, this, getSupportFragmentManager(), indicatorColorMap);
            galleryFragment.loadImages(imgUrls);

            this.galleryFragment = galleryFragment;
            if (data != null && data.getBooleanExtra("gallery_return_key", false)) {
                // If the extra is missing, the page falls back to 0.
                int page = data.getIntExtra("gallery_start_on_page", 0);
                if (this.galleryFragment != null) {
                    galleryFragment.setCurrentPage(page);
                }
            } else {
                this.galleryFragment.setCurrentPage(0);
            }
        }
    }

    /**
     * Driven by the scroll view. The value is 0 while the in-page title is fully shown and reaches
     * 1 once that title has faded out.
     */
    @Override
    public void setTitleAlpha(float alpha) {
        actionBarTitle.setAlpha(alpha);
    }

    @Override
    protected void populateContent(Bundle savedInstanceState) {
        // Both conditions must hold. An intent without the extra counts as true, so only the
        // offer's cart availability decides in that case.
        showCart = getIntent().getBooleanExtra("showCart", true) && offer.isCartAvailable();
        if (offer != null) {
            // The listener, main layout and cover view must be set before the first scroll event,
            // because the scroll view reads them lazily on that event.
            WszystkoTemplateScroll wszystkoParallaxSv = (WszystkoTemplateScroll) findViewById(R.id.template_wszystko_parallax_SV);
            wszystkoParallaxSv.smoothScrollTo(0, 0);
            wszystkoParallaxSv.setScrollListener(this);
            wszystkoParallaxSv.setMainLayout(findViewById(R.id.template_wszystko_main_scroll_LL));
            wszystkoParallaxSv.setViewToCover(findViewById(R.id.cpy_main_LL));

            TextView descriptionTv = (TextView) findViewById(R.id.description_TV);
            LinearLayout priceLl = (LinearLayout) findViewById(R.id.price_LL);
            LinearLayout descriptionLl = (LinearLayout) findViewById(R.id.description_LL);
            imagesLayout = (LinearLayout) findViewById(R.id.productImagesLayout);

            // A null title hides the in-page title and leaves the action bar title untouched.
            if (offer.getTitle() != null) {
                TextView title = (TextView) findViewById(R.id.title);
                title.setText(offer.getTitle());
                title.setVisibility(View.VISIBLE);

                // The action bar carries the same title, kept at alpha 0 until scrolling raises it
                // through setTitleAlpha.
                actionBarTitle.setText(offer.getTitle());
                actionBarTitle.setAlpha(0f);
            } else {
                TextView title = (TextView) findViewById(R.id.title);
                title.setVisibility(View.GONE);
            }
            // The description and its divider are always shown or hidden together.
            if (offer.getDescription() != null) {
                descriptionLl.setVisibility(View.VISIBLE);
                findViewById(R.id.description_divider).setVisibility(View.VISIBLE);
                descriptionTv.setText(offer.getDescription());
            } else {
                descriptionLl.setVisibility(View.GONE);
                findViewById(R.id.description_divider).setVisibility(View.GONE);
            }
            // Zero counts as a price and is shown; only a negative value hides it. The formatted
            // text is copied to the cpy_ price view so the cover shows the same amount.
            if (offer.getPrice() >= 0) {
                priceLl.setVisibility(View.VISIBLE);
                TextView price = (TextView) findViewById(R.id.price_TV);
                price.setText(PriceUtil.formatPrice(new BigDecimal(offer.getPrice()), PriceNotation.COMA_NOTATION_WITHOUT_ZEROS, true, false) + " " + offer.getCurrency());
                TextView cpyPrice = (TextView) findViewById(R.id.cpy_price_TV);
                cpyPrice.setVisibility(View.VISIBLE);
                cpyPrice.setText(price.getText());
                findViewById(R.id.cpy_price_LL).setVisibility(View.VISIBLE);
            }
            // An old price that is null, blank or exactly "0" after trimming is skipped, but
            // "0.00" is still shown. Any other text must parse as a BigDecimal, or the constructor
            // throws NumberFormatException.
            if (offer.getOldPrice() != null && !offer.getOldPrice().trim().equals("") && !offer.getOldPrice().trim().equals("0")) {
                priceLl.setVisibility(View.VISIBLE);
                TextView oldPrice = (TextView) findViewById(R.id.old_price_TV);
                oldPrice.setText(PriceUtil.formatPrice(new BigDecimal(offer.getOldPrice()), PriceNotation.COMA_NOTATION_WITHOUT_ZEROS, true, false) + " " + offer.getCurrency());
                oldPrice.setVisibility(View.VISIBLE);
                TextView cpyOldPrice = (TextView) findViewById(R.id.cpy_old_price_TV);
                cpyOldPrice.setVisibility(View.VISIBLE);
                cpyOldPrice.setText(oldPrice.getText());
                findViewById(R.id.cpy_old_price_TV).setVisibility(View.VISIBLE);
            }
            // Each pass removes the previously kept fragment before adding a fresh one, so
            // repeated population leaves one gallery in the container.
            if (offer.getImageUrls().size() > 0) {
                if (galleryFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(galleryFragment).commit();
                }
                GalleryFragment galleryFragment = new GalleryFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.productImagesLayout, galleryFragment).commit();

                String[] imgUrls = new String[offer.getImageUrls().size()];
                for (int i = 0; i < offer.getImageUrls().size(); i++) {
                    imgUrls[i] = (String) offer.getImageUrls().get(i);
                }

                Map<IndicatorColorKeys, Integer> indicatorColorMap = new HashMap<>();
                indicatorColorMap.put(IndicatorColorKeys.BACKGROUND_STROKE, getResources().getColor(R.color.blue));
                indicatorColorMap.put(IndicatorColorKeys.BACKGROUND_FILL, getResources().getColor(R.color.transparent_grey));
                indicatorColorMap.put(IndicatorColorKeys.ACTIVE_STROKE, getResources().getColor(R.color.blue));
                indicatorColorMap.put(IndicatorColorKeys.ACTIVE_FILL, getResources().getColor(R.color.transparent_blue));
                galleryFragment.setup(imgUrls, true, this, getSupportFragmentManager(), indicatorColorMap);
                galleryFragment.loadImages(imgUrls);
                this.galleryFragment = galleryFragment;
                imagesLayout.setVisibility(View.VISIBLE);
            } else {
                imagesLayout.setVisibility(View.GONE);
            }
            // Attribute rows are rebuilt from scratch. removeAllViews clears the rows from an
            // earlier pass, then one attribute_item row is inflated per Pair, showing the key
            // followed by a colon and the value cast to CharSequence.
            if (offer.getAttributes().size() > 0) {
                findViewById(R.id.attributes_LL).setVisibility(View.VISIBLE);
                findViewById(R.id.attributes_divider).setVisibility(View.VISIBLE);
                LinearLayout attributes = (LinearLayout) findViewById(R.id.attributes_list_LL);
                attributes.removeAllViews();
                for (Pair p : (List<Pair>) offer.getAttributes()) {
                    LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.attribute_item, null);
                    ((TextView) ll.findViewById(R.id.attributes_key_TV)).setText(p.first + ":");
                    ((TextView) ll.findViewById(R.id.attributes_value_TV)).setText((CharSequence) p.second);
                    attributes.addView(ll);
                }
            } else {
                findViewById(R.id.attributes_LL).setVisibility(View.GONE);
                findViewById(R.id.attributes_divider).setVisibility(View.GONE);
            }
            // The in-page cart button and its cpy_ twin always follow showCart together.
            if(showCart){
                findViewById(R.id.addToCartBtn).setVisibility(View.VISIBLE);
                findViewById(R.id.cpy_addToCartBtn).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.addToCartBtn).setVisibility(View.GONE);
                findViewById(R.id.cpy_addToCartBtn).setVisibility(View.GONE);
            }
            // Unlike plain attributes, each cart attribute's value is a list of String options,
            // rendered as one joined text.
            if (offer.getCartAttributes().size() > 0) {
                findViewById(R.id.cart_attributes_LL).setVisibility(View.VISIBLE);
                findViewById(R.id.cart_attributes_divider).setVisibility(View.VISIBLE);
                LinearLayout attributes = (LinearLayout) findViewById(R.id.cart_attributes_list_LL);
                attributes.removeAllViews();
                for (Pair p : (ArrayList<Pair>) offer.getCartAttributes()) {
                    LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.attribute_item, null);
                    ((TextView) ll.findViewById(R.id.attributes_key_TV)).setText(p.first + ":");
                    // Joins the options with a comma and a line break, so ["S", "M", "L"] becomes
                    // "S,\nM,\nL", one option per line. An empty list leaves the value blank.
                    StringBuilder sb = new StringBuilder();
                    String separator = "";
                    for (String o : ((ArrayList<String>) p.second)) {
                        sb.append(separator).append(o);
                        separator = ",\n";
                    }
                    ((TextView) ll.findViewById(R.id.attributes_value_TV)).setText(sb.toString());
                    attributes.addView(ll);
                }
            } else {
                findViewById(R.id.cart_attributes_LL).setVisibility(View.GONE);
                findViewById(R.id.cart_attributes_divider).setVisibility(View.GONE);
            }
            saveToHistory();
            // Without images there is no gallery to scroll past. The header therefore goes
            // straight to its collapsed cover state, and scroll-driven changes stop.
            if (offer.getImageUrls() == null || offer.getImageUrls().isEmpty()) {
                wszystkoParallaxSv.showCover();
            }
        }
    }

    /**
     * When a returned intent carries gallery_return_key true, both the gallery page and its
     * indicator jump to gallery_start_on_page, which defaults to 0. The result is ignored while no
     * gallery fragment exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null && data.getBooleanExtra("gallery_return_key", false)) {
            int page = data.getIntExtra("gallery_start_on_page", 0);
            if (galleryFragment != null) {
                galleryFragment.setCurrentPage(page);
                galleryFragment.setIndicatorPage(page);
            }
        }
    }

    /**
     * Feeds the saved page into loadGallery through a synthetic intent, reusing its page-selection
     * path. getInt yields 0 when no page was saved, for example because no gallery existed.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("gallery_return_key", true);
        data.putExtra("gallery_start_on_page", savedInstanceState.getInt("page"));
        loadGallery(data);
    }

    /**
     * Stores the current gallery page under "page" before calling super, so the page is in the
     * bundle that gets kept.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        if (galleryFragment != null) {
            savedInstanceState.putInt("page", galleryFragment.getCurrentPage());
        }
        super.onSaveInstanceState(savedInstanceState);
    }
}
