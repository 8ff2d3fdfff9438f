/*
 * Turns location points into pager pages, one per product. groupByProduct merges messages with the
 * same id across points into one Product that collects every beacon id carrying it. getItem builds
 * a ProductPageFragment for each product and gives it the click listener. setProducts rebuilds the
 * list and notifies the pager. POSITION_NONE then makes the pager rebuild its pages, and
 * MapFragment searches getProducts to find a tapped beacon's page.
 */
package com.talronor.wszystko.activities.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.talronor.wszystko.beacon.BeaconInfo;
import com.talronor.wszystko.net.model.LocationPoint;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MapPagerAdapter  extends FragmentStatePagerAdapter {
	private OnProductClickListener listener;
	private List products;

	public MapPagerAdapter(OnProductClickListener listener, FragmentManager fm, List locationPoints) {
		super(fm);
		this.products = groupByProduct(locationPoints);
		this.listener = listener;
	}
	
	/**
	 * Products keep the order of first appearance. Example: beacon 5 with messages 10 and 11, then
	 * beacon 7 with message 10, gives [10 {5,7}, 11 {5}]. Each message is matched by a linear scan
	 * of the products built so far.
	 */
	private List groupByProduct(final List locationPoints) {
		List products = new ArrayList();
		for (Iterator i = locationPoints.iterator(); i.hasNext();) {
			LocationPoint point = (LocationPoint) i.next();
			for (Iterator it = point.getMessages().iterator(); it.hasNext();) {
				BeaconInfo beaconInfo = (BeaconInfo) it.next();
				boolean added = false;
				for (Iterator it2 = products.iterator(); it2.hasNext();) {
					Product p = (Product) it2.next();
					if (beaconInfo.getId() == p.getId()) {
						p.getBeaconIds().add(point.getBeaconId());
						added = true;
						break;
					}
				}
				
				// The first message seen with an id fills every field of the product; later ones
				// with that id only add their beacon id.
				if (!added) {
					Product product = new Product();
					product.getBeaconIds().add(point.getBeaconId());
					product.setId(beaconInfo.getId());
					product.setTitle(beaconInfo.getTitle());
					product.setCurrency(beaconInfo.getCurrency());
					product.setCurrentPrice(beaconInfo.getPrice());
					product.setPrevPrice(beaconInfo.getPrevPrice());
					product.setImageUrl(beaconInfo.getLogoUrl());//TODO logo czy zdjecie produktu
					// The logo is the default image; a non-blank product image replaces it.
					if (beaconInfo.getProductImage() != null && !beaconInfo.getProductImage().trim().equals("")) {
						product.setImageUrl(beaconInfo.getProductImage());
					}
					products.add(product);
				}
			}
		}
		return products;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE: pages are recreated on every data change
		return POSITION_NONE;
	}
	
	@Override
	public Fragment getItem(int npage) {
		// npage indexes the current products list, so it must be below getCount.
		ProductPageFragment frag = ProductPageFragment.newInstance(npage, (Product)products.get(npage));
		frag.setListener(listener);
		return frag;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object fragment = super.instantiateItem(container, position);
		// sets the class loader on the fragment's saved state
		try {
            // The private field is looked up by name. If it cannot be read, the exception is
            // logged and the fragment is returned unchanged.
            Field fSavedFragmentState = Fragment.class.getDeclaredField("mSavedFragmentState");
            fSavedFragmentState.setAccessible(true);
            Bundle savedFragmentState = (Bundle) fSavedFragmentState.get(fragment);
            if (savedFragmentState != null) {
                // Gives the restored state Bundle a class loader, so the classes it holds can be
                // loaded when the page's state is unparcelled.
                savedFragmentState.setClassLoader(Fragment.class.getClassLoader());
            }
        } catch (Exception e) {
            Log.w("MapPagerAdapter", "Could not get mSavedFragmentState field: " + e);
        }
        return fragment;
	}
	
	public void setProducts(final List locationPoints) {
		// Rebuilt from scratch on each call; nothing from the previous list is kept.
		this.products = groupByProduct(locationPoints);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return products.size();
	}
	
	public List getProducts() {
		return products;
	}

}
