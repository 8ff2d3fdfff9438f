package com.talronor.wszystko.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nineoldandroids.animation.ObjectAnimator;
import com.talronor.wszystko.R;
import com.talronor.wszystko.activities.map.MapPagerAdapter;
import com.talronor.wszystko.activities.map.MapViewPager;
import com.talronor.wszystko.activities.map.OnProductClickListener;
import com.talronor.wszystko.activities.map.Product;
import com.talronor.wszystko.beacon.BeaconInfo;
import com.talronor.wszystko.beaconmodel.MessageTemplate;
import com.talronor.wszystko.net.model.LocationPoint;
import com.talronor.wszystko.net.task.CoordinatesListener;
import com.talronor.wszystko.net.task.CoordinatesRequest;
import com.talronor.wszystko.net.task.MessageTask;
import com.talronor.wszystko.net.task.MessageTaskListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The map tab (page 1 of the main pager). It asks "coordinates" for the points near the phone's
 * location or near the camera (the answer goes to MainActivity, which hands it back through
 * showResults), puts one marker per point titled ACTIVE_<beaconId> (selected) or
 * DEFAULT_<beaconId>, and shows the points' products in a pager over the map. A tap on a product
 * opens its offer.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback, OnProductClickListener, MessageTaskListener {
    static final float ZOOM = 13f;

    boolean cameraMoving;
    boolean pendingTap;
    boolean locationTracking;
    boolean dialogShown;
    boolean needsRefresh;
    boolean deferredRefresh;
    boolean refreshPending;
    boolean nearbyLoaded;
    boolean animating;
    int eventCounter;
    long cameraIdleDeadline;
    CameraPosition lastCameraPosition;
    NearbyLoadTask nearbyTask;
    Location lastLocation;
    ProgressDialog locationDialog;
    Context context;
    CoordinatesListener coordinatesListener;
    View overlayView;
    View animatedView;
    ObjectAnimator hideAnimator;

    private MapView mapView;
    private GoogleMap map;
    private MapViewPager pager;
    private MapPagerAdapter pagerAdapter;
    /** All points of the last result, and those that pass the filter. */
    private List points = new ArrayList();
    private List shownPoints = new ArrayList();
    private String filter = "";
    private long selectedBeaconId = -1;
    /** Set for a searched place: the camera goes to the nearest result. */
    private boolean moveToResults;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity.getApplicationContext();
        coordinatesListener = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map_tab_fragment, container, false);
        mapView = (MapView) view.findViewById(R.id.map_tab_map_view);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        overlayView = view.findViewById(R.id.map_tab_overlay_LL);
        pager = (MapViewPager) view.findViewById(R.id.map_tab_pager);
        animatedView = pager;
        pagerAdapter = new MapPagerAdapter(this, getChildFragmentManager(), shownPoints);
        pager.setAdapter(pagerAdapter);

        locationDialog = new ProgressDialog(getActivity());
        locationDialog.setIndeterminate(true);
        locationDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        locationDialog.setCancelable(false);
        locationDialog.setMessage(getString(R.string.loading));
        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnCameraChangeListener(new CameraChangeListener(this));
        map.setOnMarkerClickListener(new MarkerClickListener(this));
        map.setOnMyLocationButtonClickListener(new MyLocationButtonListener(this));
        map.setOnMyLocationChangeListener(new MyLocationChangeListener(this));
        if (BeaconActivity.isLocationEnabled(context)) {
            onLocationEnabled();
        }
        refreshMarkers();
        // The tab may have been shown before the map was ready.
        if (locationTracking && !nearbyLoaded) {
            requestNearby();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        map = null;
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * On the first showing (and while a location reload is owed) the products around the phone's
     * location are loaded.
     */
    public void onTabShown() {
        if ((!nearbyLoaded || needsRefresh) && BeaconActivity.isLocationEnabled(context)) {
            locationTracking = true;
            requestNearby();
        }
    }

    public void onLocationEnabled() {
        if (map != null) {
            map.setMyLocationEnabled(true);
        }
    }

    public void onLocationDisabled() {
        locationTracking = false;
        if (map != null) {
            map.setMyLocationEnabled(false);
        }
    }

    /**
     * Requests the points around the phone's location while tracking it (the camera follows), else
     * around the camera.
     */
    public void requestNearby() {
        if (map == null) {
            return;
        }
        LatLng target = map.getCameraPosition().target;
        Location myLocation = map.getMyLocation();
        if (locationTracking && myLocation != null) {
            lastLocation = myLocation;
            target = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            moveCamera(target);
        }
        nearbyLoaded = true;
        if (deferredRefresh) {
            deferredRefresh = false;
            refreshPending = true;
        }
        new CoordinatesRequest(context, coordinatesListener, target.latitude, target.longitude).start();
    }

    /** Moves the camera without a reload: the new position is the reference first. */
    private void moveCamera(LatLng target) {
        lastCameraPosition = CameraPosition.fromLatLngZoom(target, ZOOM);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, ZOOM));
    }

    public void showResults(List results) {
        dismissLocationDialog();
        needsRefresh = false;
        if (refreshPending) {
            refreshPending = false;
            selectedBeaconId = -1;
        }
        points = results;
        if (moveToResults && map != null && !results.isEmpty()) {
            LocationPoint nearest = (LocationPoint) results.get(0);
            moveCamera(new LatLng(nearest.getLatitude(), nearest.getLongitude()));
        }
        moveToResults = false;
        applyFilter();
    }

    public void showNoResults() {
        dismissLocationDialog();
        refreshPending = false;
        moveToResults = false;
        points = new ArrayList();
        selectedBeaconId = -1;
        applyFilter();
    }

    /** Before the points near a searched place come: the old ones go and the phone is no longer followed. */
    public void clearResults() {
        showNoResults();
        locationTracking = false;
        moveToResults = true;
    }

    /** Loads again where the last load was, or on the first load when nothing was loaded yet. */
    public void refreshResults() {
        deferredRefresh = true;
        if (nearbyLoaded) {
            requestNearby();
        }
    }

    public void filterItems(String text) {
        filter = text != null ? text.toLowerCase() : "";
        applyFilter();
    }

    /** Keeps the points with a product whose title holds the filter text, then shows them. */
    private void applyFilter() {
        shownPoints = new ArrayList();
        for (Object o : points) {
            LocationPoint point = (LocationPoint) o;
            for (Object m : point.getMessages()) {
                String title = ((BeaconInfo) m).getTitle();
                if (filter.length() == 0 || (title != null && title.toLowerCase().contains(filter))) {
                    shownPoints.add(point);
                    break;
                }
            }
        }
        if (pagerAdapter == null) {
            return;
        }
        pagerAdapter.setProducts(shownPoints);
        refreshMarkers();
        if (pagerAdapter.getCount() > 0) {
            showOverlay();
        } else {
            hideOverlay();
        }
    }

    public void refreshMarkers() {
        if (map == null) {
            return;
        }
        map.clear();
        for (Object o : shownPoints) {
            LocationPoint point = (LocationPoint) o;
            boolean active = point.getBeaconId() == selectedBeaconId;
            map.addMarker(new MarkerOptions()
                    .position(new LatLng(point.getLatitude(), point.getLongitude()))
                    .title((active ? "ACTIVE_" : "DEFAULT_") + point.getBeaconId())
                    .icon(BitmapDescriptorFactory.defaultMarker(active ? BitmapDescriptorFactory.HUE_AZURE : BitmapDescriptorFactory.HUE_RED)));
        }
    }

    /** Marks the beacon's marker and shows the first product it carries. */
    public void selectMarker(long beaconId) {
        selectedBeaconId = beaconId;
        List products = pagerAdapter.getProducts();
        for (int i = 0; i < products.size(); i++) {
            if (((Product) products.get(i)).getBeaconIds().contains(beaconId)) {
                pager.setCurrentItem(i);
                break;
            }
        }
        refreshMarkers();
        showOverlay();
    }

    private void showOverlay() {
        if (hideAnimator != null) {
            // A fade still running would hide the overlay after this show: it ends now, leaving it GONE.
            hideAnimator.cancel();
        }
        if (animating) {
            return;
        }
        animating = true;
        ObjectAnimator animator;
        if (overlayView.getVisibility() == View.VISIBLE) {
            animator = ObjectAnimator.ofFloat(animatedView, "alpha", 0.5f, 1f);
            animator.addListener(new ClearAnimatorListener(this));
        } else {
            animator = ObjectAnimator.ofFloat(animatedView, "translationY", animatedView.getLayoutParams().height, 0f);
            animator.addListener(new ShowAnimatorListener(this));
        }
        animator.setDuration(300);
        animator.start();
    }

    private void hideOverlay() {
        if (overlayView.getVisibility() != View.VISIBLE) {
            return;
        }
        animating = true;
        ObjectAnimator animator = ObjectAnimator.ofFloat(overlayView, "alpha", 1f, 0f);
        animator.addListener(new HideAnimatorListener(this));
        hideAnimator = animator;
        animator.setDuration(300);
        animator.start();
    }

    private void dismissLocationDialog() {
        if (dialogShown) {
            dialogShown = false;
            locationDialog.dismiss();
        }
    }

    @Override
    public void onProductClick(long productId) {
        locationDialog.show();
        new MessageTask(context, this, (int) productId).execute();
    }

    @Override
    public void onMessageTaskStart() {
    }

    /** As in HistoryFragment: the offer opens in its template screen, or is reported as no longer valid. */
    @Override
    public void onResult(int id, MessageTemplate template, boolean fromCache) {
        locationDialog.dismiss();
        if (!isAdded()) {
            return;
        }
        if (template == null) {
            ((BeaconActivity) getActivity()).showOfferNotValid(id);
        } else if (template.getTemplate() != null && template.getTemplate().getActivityClass() != null) {
            Intent intent = new Intent(getActivity(), template.getTemplate().getActivityClass());
            try {
                JSONObject object = new JSONObject();
                object.put("message", new JSONObject(template.getJson()));
                intent.putExtra("json", object.toString());
                intent.putExtra("from_cache", fromCache);
                intent.putExtra("showCart", false);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Distance in metres between two points (degrees) at two heights (metres): the great-circle
     * distance on a 6371 km sphere, with the height difference added by Pythagoras.
     */
    static double distanceBetween(double lat1, double lat2, double lon1, double lon2, double el1, double el2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double distance = 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double height = el1 - el2;
        return Math.sqrt(distance * distance + height * height);
    }
}
