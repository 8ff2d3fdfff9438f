/*
 * newInstance flattens a Product into the arguments bundle, and onCreate reads it back into
 * fields. onCreateView binds those fields to the map_adapter_item layout, hiding each part whose
 * value is missing or blank. The image loads asynchronously through Universal Image Loader with
 * memory and disk caching, while ProgressImageListener gets the spinner. Clicks on the main layout
 * go to a ProductClickListener built with this fragment. Because the display data lives in the
 * arguments, a fragment the framework recreates shows the same product.
 */
package com.talronor.wszystko.activities.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talronor.wszystko.R;
import com.talronor.wszystko.util.PriceNotation;
import com.talronor.wszystko.util.PriceUtil;

import java.math.BigDecimal;
import java.util.Iterator;

/**
 * One product page. All display data comes from the arguments bundle, but the click listener does
 * not and must be set by whoever creates the fragment.
 */
public class ProductPageFragment extends Fragment {
	/**
	 * Null until setListener is called; it is not in the bundle, so a recreated fragment starts
	 * without it.
	 */
	OnProductClickListener listener;
	/**
	 * Package-private, filled in onCreate; -1 when the bundle has no id.
	 */
	long productId;
	private int pageNo;
	private String imageUrl;
	private String title;
	private String prevPrice;
	private String currentPrice;
	private String currency;
	private long[] beaconIds;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	
	/**
	 * The keys written here must match the ones read back in onCreate.
	 */
	public static ProductPageFragment newInstance(int pageNo, Product product) {
		ProductPageFragment fragment = new ProductPageFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("product_id", product.getId());
		bundle.putInt("page_no_key", pageNo);
		bundle.putString("image_url_key", product.getImageUrl());
		
		bundle.putString("title_key", product.getTitle());
		// Prices are stored as strings and parsed to BigDecimal only when the view is built.
		bundle.putString("prev_price_key", product.getPrevPrice());
		bundle.putString("current_price_key", product.getCurrentPrice());
		bundle.putString("currency_key", product.getCurrency());
		// The order of beacon ids follows the HashSet, so it is not fixed. A set {7, 9} may become
		// [7, 9] or [9, 7].
		if (product.getBeaconIds() != null) {
			// Sized from the set, so the loop fills every slot exactly once.
			long[] beaconIds = new long[product.getBeaconIds().size()];
			int i = 0;
			// Walks the set's own iterator while counting i alongside; a null element fails to
			// unbox on the cast line with NullPointerException.
			for (Iterator it = product.getBeaconIds().iterator(); it.hasNext(); i++) {
				// Every element must be a Long; any other type throws ClassCastException.
				long beaconId = (Long)it.next();
				beaconIds[i] = beaconId;
			}
			 // Without beacon ids the key is never written, and onCreate then reads null.
			 bundle.putLongArray("array_of_beacon_ids_key", beaconIds);
		}
		// The framework keeps the arguments when it recreates the fragment, unlike plain fields.
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the view to container itself.
        View view = inflater.inflate(R.layout.map_adapter_item, container, false);
        final ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.map_adapter_item_PB);
        ImageView imageView = (ImageView)view.findViewById(R.id.map_adapter_item_IV);
        TextView titleTV = (TextView)view.findViewById(R.id.map_adapter_item_title_TV);
        TextView prevPriceTV = (TextView)view.findViewById(R.id.map_adapter_item_prev_price_TV);
        TextView prevPriceCurrencyTV = (TextView)view.findViewById(R.id.map_adapter_item_prev_price_currency_TV);
        TextView currentPriceTV = (TextView)view.findViewById(R.id.map_adapter_item_current_price_TV);
        TextView currentPriceCurrencyTV = (TextView)view.findViewById(R.id.map_adapter_item_current_price_currency_TV);
        LinearLayout prevPriceLayout = (LinearLayout)view.findViewById(R.id.map_adapter_item_prev_price_LL);
        LinearLayout currentPriceLayout = (LinearLayout)view.findViewById(R.id.map_adapter_item_current_price_LL);
        RelativeLayout imageLayout = (RelativeLayout)view.findViewById(R.id.map_adapter_item_image_RL);
        LinearLayout main = (LinearLayout)view.findViewById(R.id.map_adapter_item_main_LL);
        
        // A new click listener is created, holding this fragment, on every view creation.
        main.setOnClickListener(new ProductClickListener(this));
        
        // A null or blank URL shows the placeholder and hides the spinner. Otherwise
        // ProgressImageListener switches the image and spinner.
        if (imageUrl != null && !imageUrl.trim().equals("")) {
        	if (imageLoader == null) imageLoader = ImageLoader.getInstance();
        	// The options are built once per fragment instance and reused on later view creations.
        	if (displayOptions == null) displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true).build();
        	// Returns before the image arrives; the listener receives the loading events together
        	// with the spinner it updates.
        	ImageLoader.getInstance().displayImage(imageUrl, imageView, displayOptions ,new ProgressImageListener(this,progressBar));
        }else{
        	// Made visible here explicitly; the loading branch leaves both image views as
        	// inflated.
        	imageView.setVisibility(View.VISIBLE);
        	imageLayout.setVisibility(View.VISIBLE);
        	imageView.setImageDrawable(getResources().getDrawable(R.drawable.no_picture_placeholder));
        	progressBar.setVisibility(View.GONE);
        }
        
        if (title != null && !title.trim().equals("")) {
        	titleTV.setText(title);
        	titleTV.setVisibility(View.VISIBLE);
        }else {
        	// GONE rather than INVISIBLE, so a page without a title leaves no gap.
        	titleTV.setVisibility(View.GONE);
        }
        
        // Prices appear only with a currency. Without one, both price rows are hidden whatever
        // their values.
        if (currency != null && !currency.trim().equals("")) {
        	// One currency string labels both prices.
        	prevPriceCurrencyTV.setText(currency);
        	currentPriceCurrencyTV.setText(currency);
        	prevPriceCurrencyTV.setVisibility(View.VISIBLE);
        	currentPriceCurrencyTV.setVisibility(View.VISIBLE);
        	
        	if (prevPrice != null && !prevPrice.trim().equals("")) {
        		// The price string must parse as a BigDecimal, such as "12.50"; otherwise
        		// NumberFormatException aborts building the view.
        		prevPriceTV.setText(PriceUtil.formatPrice(new BigDecimal(prevPrice), PriceNotation.COMA_NOTATION_WITHOUT_ZEROS, true, false));
        		prevPriceTV.setVisibility(View.VISIBLE);
        		prevPriceLayout.setVisibility(View.VISIBLE);
        	}else {
        		// Only this row is hidden; the current price row is decided on its own, so a page
        		// can show just one price.
        		prevPriceLayout.setVisibility(View.GONE);
        	}
        	
        	if (currentPrice != null && !currentPrice.trim().equals("")) {
        		currentPriceTV.setText(PriceUtil.formatPrice(new BigDecimal(currentPrice), PriceNotation.COMA_NOTATION_WITHOUT_ZEROS, true, false));
        		currentPriceTV.setVisibility(View.VISIBLE);
        		currentPriceLayout.setVisibility(View.VISIBLE);
        	}else {
        		currentPriceLayout.setVisibility(View.GONE);
        	}
        }else {
        	// Both rows are GONE, so a price without a currency leaves no empty row.
        	prevPriceLayout.setVisibility(View.GONE);
        	currentPriceLayout.setVisibility(View.GONE);
        }
        
        return view;
    }
	
	public void setListener(OnProductClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Missing keys fall back to product id -1, page 0 and null strings. beaconIds stays null when
	 * no array was stored.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the arguments bundle that newInstance sets; without one, getArguments returns
		// null and this line throws NullPointerException.
		productId = getArguments().getLong("product_id", -1);
		pageNo = getArguments().getInt("page_no_key", 0);
		imageUrl = getArguments().getString("image_url_key", null);
		title = getArguments().getString("title_key", null);
		prevPrice = getArguments().getString("prev_price_key", null);
		currentPrice = getArguments().getString("current_price_key", null);
		currency = getArguments().getString("currency_key", null);
		beaconIds = getArguments().getLongArray("array_of_beacon_ids_key");
	}
}
