/*
 * Fragment that shows the beacon notices kept by the application's beacon scanner as a parallax
 * list. It registers for beacon updates while resumed. It turns each notice's page into a
 * ParallaxItem and lets a text filter narrow the list. It keeps the matching BeaconNotice list so
 * that a tapped item's page id can be traced back to its notice and handed to the scanner. After
 * each rebuild it toggles the main activity's logo depending on how many items are listed.
 */
package com.talronor.wszystko.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talronor.wszystko.ConnectionState;
import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.R;
import com.talronor.wszystko.beacon.BeaconListCallback;
import com.talronor.wszystko.beacon.BeaconRegistry;
import com.talronor.wszystko.beaconmodel.BeaconNotice;
import com.talronor.wszystko.listeners.ConnectionStateListener;
import com.talronor.wszystko.viewAddons.parallax.OnParallaxItemClickListener;
import com.talronor.wszystko.viewAddons.parallax.ParallaxAdapter;
import com.talronor.wszystko.viewAddons.parallax.BaseParallaxAdapter;
import com.talronor.wszystko.viewAddons.parallax.ParallaxItem;
import com.talronor.wszystko.viewAddons.parallax.ParallaxListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Lists nearby beacon notices as parallax items and filters them by the action bar text. It swaps
 * between ParallaxAdapter and BaseParallaxAdapter whenever the item count crosses three.
 */
public class NeighborhoodFragment extends Fragment implements BeaconListCallback, ConnectionStateListener, OnParallaxItemClickListener {

    /**
     * The adapter currently in use. It is replaced whenever the item count crosses the threshold.
     */
    BaseParallaxAdapter adapter;

    ParallaxListView listView;

    /**
     * Assigned in onResume. filterItems depends on it, so filtering before the first resume has no
     * source.
     */
    private BeaconRegistry dataSource;

    private LinearLayout rootLayout;

    /**
     * Holds BeaconNotice objects, not ParallaxItems. onItemClick searches it by page id.
     */
    private List items;

    /**
     * Set in onAttach, and preferred over getActivity() by getHostActivity.
     */
    private android.app.Activity hostActivity;
    /**
     * Item count from the previous rebuild. The adapter-swap checks compare the new count against
     * it.
     */
    private int previousCount = 0;

    private Activity getHostActivity() {
        return this.hostActivity != null ? this.hostActivity : this.getActivity();
    }

    /**
     * Returns a new ParallaxItem list for the notices. A null or empty input returns an empty list
     * and leaves the items field unchanged.
     */
    private List buildItems(List actions) {
        List items = new ArrayList<>();
        if (actions != null && !actions.isEmpty()) {
            for (BeaconNotice beaconAction : (List<BeaconNotice>) actions) {
                ParallaxItem item = new ParallaxItem();
                // The page id serves as the item's position, which is the value onItemClick later
                // receives and matches.
                item.setPosition(beaconAction.getPage().getId());
                item.setTitle(beaconAction.getPage().getTitle());
                item.setDescription(beaconAction.getPage().getProductImageUrl());
                item.setCurrentPrice(beaconAction.getPage().getCurrentPrice());
                // A null, empty or whitespace-only image URL such as "  " falls back to the page's
                // fallback image URL.
                if (beaconAction.getPage().getImageUrl() != null &&
                        !beaconAction.getPage().getImageUrl().equals("") &&
                        !beaconAction.getPage().getImageUrl().trim().equals("")) {
                    item.setImageUrl(beaconAction.getPage().getImageUrl());
                } else {
                    item.setImageUrl(beaconAction.getPage().getFallbackImageUrl());
                }
                item.setCurrency(beaconAction.getPage().getCurrency());
                item.setCurrentPrice(beaconAction.getPage().getCurrentPrice());
                item.setPreviousPrice(beaconAction.getPage().getPreviousPrice());
                items.add(item);
            }
            // Stores the notices themselves so clicks can find them again.
            this.items = actions;
        }
        return items;
    }

    /**
     * Does nothing before onCreateView has created an adapter.
     */
    private void refreshView() {
        if (adapter != null) {
            // The notify is posted to the UI thread because updates may come in on other threads.
            this.getHostActivity().runOnUiThread(new NeighborhoodDataSetNotifier(this));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // false leaves attaching the layout to the container to the fragment manager.
        this.rootLayout = (LinearLayout) inflater.inflate(R.layout.neighborhood_fragment_layout, container, false);
        this.listView = (ParallaxListView) this.rootLayout.findViewById(R.id.neighborhood_fragment_LV);


        // Starts with BaseParallaxAdapter and no items. previousCount 0 matches this, so
        // ParallaxAdapter is only chosen once more than three items arrive.
        this.previousCount = 0;
        List temp = new ArrayList<>();
        this.adapter = new BaseParallaxAdapter(this, this.getHostActivity(), temp);
        // Each adapter supplies its own scroll listener, so listener and adapter are always set
        // together.
        this.listView.setOnDetectScrollListener(this.adapter.createScrollListener(this.listView));
        this.listView.setAdapter(this.adapter);

        this.items = new ArrayList<>();

        return this.rootLayout;
    }

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        // Kept so getHostActivity has an activity as soon as the fragment is attached.
        this.hostActivity = activity;
    }


    /**
     * Connection changes do not affect this list.
     */
    @Override
    public void onConnectionStateChanged(ConnectionState state) {
    }

    /**
     * Matches case-insensitively against titles and descriptions, across line breaks. Pattern.quote
     * makes regex characters literal, so "a.b" matches only that substring. Text and titles must be
     * non-null.
     */
    public void filterItems(String text){

        // Starts from the scanner's full list each time rather than the last filtered result, so a
        // shorter query widens the list again.
        ArrayList<BeaconNotice> items = this.dataSource.getBeaconActions();

        // For "Milk" the quoted lowercase text "milk" matches the title "Fresh MILK 1l" after that
        // title is lowercased.
        String pattern = "(?s).*" + Pattern.quote(text.toLowerCase()) + ".*";

        ArrayList<BeaconNotice> filtered = new ArrayList<BeaconNotice>();
        for (BeaconNotice beaconAction : items) {
            if (beaconAction.getPage().getTitle().toLowerCase().matches(pattern) ||
                    (beaconAction.getPage().getProductImageUrl() != null && beaconAction.getPage().getProductImageUrl().toLowerCase().matches(pattern))){
                filtered.add(beaconAction);
            }
        }
        List listItems = new ArrayList();
        for (BeaconNotice beaconAction : filtered) {
            ParallaxItem item = new ParallaxItem();
            item.setPosition(beaconAction.getPage().getId());
            item.setTitle(beaconAction.getPage().getTitle());
            item.setDescription(beaconAction.getPage().getProductImageUrl());
            item.setCurrentPrice(beaconAction.getPage().getCurrentPrice());

            if (beaconAction.getPage().getImageUrl() != null &&
                    !beaconAction.getPage().getImageUrl().equals("") &&
                    !beaconAction.getPage().getImageUrl().trim().equals("")) {
                item.setImageUrl(beaconAction.getPage().getImageUrl());
            } else {
                item.setImageUrl(beaconAction.getPage().getFallbackImageUrl());
            }
            item.setCurrency(beaconAction.getPage().getCurrency());
            item.setCurrentPrice(beaconAction.getPage().getCurrentPrice());
            item.setPreviousPrice(beaconAction.getPage().getPreviousPrice());
            listItems.add(item);
        }

        // Clicks now resolve only against the notices that passed the filter.
        this.items = filtered;

        // Switch between the two adapter kinds when the list crosses three items
        if (this.previousCount <= 3 && listItems.size() > 3) {
            this.adapter = new ParallaxAdapter(this, this.getHostActivity(), listItems);
            this.listView.setOnDetectScrollListener(this.adapter.createScrollListener(this.listView));

            // The adapter field changes at once, but the list view receives it on the UI thread.
            this.getHostActivity().runOnUiThread(new NeighborhoodAdapterSetter(this));
        } else if (this.previousCount > 3 && listItems.size() <= 3) {
            this.adapter = new BaseParallaxAdapter(this, this.getHostActivity(), listItems);
            this.listView.setOnDetectScrollListener(this.adapter.createScrollListener(this.listView));
            this.getHostActivity().runOnUiThread(new NeighborhoodAdapterSetter(this));
        }
        // Recorded after the swap check. With 3 items before and 4 now, ParallaxAdapter takes
        // over; going from 4 back to 3 restores BaseParallaxAdapter.
        this.previousCount = listItems.size();
        // Applies to whichever adapter is current, whether it was just created or kept.
        this.adapter.setItems(listItems);
        this.getHostActivity().runOnUiThread(new NeighborhoodDataSetNotifier(this));
        // With more than one item the logo is hidden; with zero or one item it is shown.
        if(this.getHostActivity() != null){
            if(listItems != null && listItems.size() > 1){
                ((MainActivity) this.getHostActivity()).setLogoVisible(false);
            }else{
                ((MainActivity) this.getHostActivity()).setLogoVisible(true);
            }
        }
    }

    @Override
    public void onBeaconsUpdated(ArrayList actions) {
        List listItems = buildItems(dataSource.getBeaconActions());
        if (this.previousCount <= 3 && listItems.size() > 3) {
            this.adapter = new ParallaxAdapter(this, this.getHostActivity(), listItems);
            this.listView.setOnDetectScrollListener(this.adapter.createScrollListener(this.listView));

            this.getHostActivity().runOnUiThread(new NeighborhoodAdapterSetter(this));
        } else if (this.previousCount > 3 && listItems.size() <= 3) {
            this.adapter = new BaseParallaxAdapter(this, this.getHostActivity(), listItems);
            this.listView.setOnDetectScrollListener(this.adapter.createScrollListener(this.listView));
            this.getHostActivity().runOnUiThread(new NeighborhoodAdapterSetter(this));
        }
        this.previousCount = listItems.size();
        this.adapter.setItems(listItems);

        if(this.getHostActivity() != null){
            // Posts the redraw for the items just set on the adapter.
            refreshView();

            if(listItems != null && listItems.size() > 1){
                ((MainActivity) this.getHostActivity()).setLogoVisible(false);
            }else{
                ((MainActivity) this.getHostActivity()).setLogoVisible(true);
            }
        }
        ((MainActivity) this.getHostActivity()).submitSearchText();
    }

    @Override
    public void onItemClick(int position) {

        // Each link is checked before the main activity's progress dialog is shown.
        if(this.getHostActivity() != null &&
                this.getHostActivity().getApplicationContext() != null &&
                ((MyApplication) this.getHostActivity().getApplicationContext()).mainActivity != null &&
                ((MyApplication) this.getHostActivity().getApplicationContext()).mainActivity.progressDialog != null){
            ((MyApplication) this.getHostActivity().getApplicationContext()).mainActivity.progressDialog.show();
        }

        BeaconNotice action = null;
        for (BeaconNotice beaconAction : (List<BeaconNotice>) this.items) {
            // The position is the page id set in buildItems or filterItems, not a row index.
            if (beaconAction.getPage().getId() == position) {
                action = beaconAction;
                break;
            }
        }
        if (action != null) {
            // The notice is enabled before the scanner handles it.
            action.setEnabled(true);
            ((MyApplication) this.getHostActivity().getApplication()).getBeaconScanner().handleAction(this.getHostActivity(), action);
        } else {
            // No matching notice means no action runs, so the progress dialog shown above is
            // hidden again.
            if(this.getHostActivity() != null &&
                    this.getHostActivity().getApplicationContext() != null &&
                    ((MyApplication) this.getHostActivity().getApplicationContext()).mainActivity != null &&
                    ((MyApplication) this.getHostActivity().getApplicationContext()).mainActivity.progressDialog != null){
                ((MyApplication) this.getHostActivity().getApplicationContext()).mainActivity.progressDialog.hide();
            }
        }
    }


    @Override
    public void onPause() {
        // Pairs with addListener in onResume, so the fragment gets connection callbacks only while
        // resumed.
        super.onPause();
        ((MyApplication) this.getHostActivity().getApplication()).removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetched on every resume, so it always refers to the application's current scanner.
        dataSource = ((MyApplication) this.getHostActivity().getApplication()).getBeaconScanner();

        // From here on the scanner calls onBeaconsUpdated.
        dataSource.setListener(this);
        dataSource.getBeaconActions();
        List listItems = buildItems(dataSource.getBeaconActions());

        // Lifecycle callbacks run on the UI thread, so the adapter is set on the list directly
        // instead of being posted.
        if (this.previousCount <= 3 && listItems.size() > 3) {
            this.adapter = new ParallaxAdapter(this, this.getHostActivity(), listItems);
            this.listView.setOnDetectScrollListener(this.adapter.createScrollListener(this.listView));

            this.listView.setAdapter(this.adapter);
        } else if (this.previousCount > 3 && listItems.size() <= 3) {
            this.adapter = new BaseParallaxAdapter(this, this.getHostActivity(), listItems);
            this.listView.setOnDetectScrollListener(this.adapter.createScrollListener(this.listView));

            this.listView.setAdapter(this.adapter);
        }
        this.previousCount = listItems.size();
        this.adapter.setItems(listItems);

        this.refreshView();

        if(this.getHostActivity() != null){
            if(listItems != null && listItems.size() > 1){
                ((MainActivity) this.getHostActivity()).setLogoVisible(false);
            }else{
                ((MainActivity) this.getHostActivity()).setLogoVisible(true);
            }
        }

        ((MyApplication) this.getHostActivity().getApplication()).addListener(this);

        // Re-apply the filter text still present in the action bar
        if(this.getHostActivity() != null){
            // The filter field belongs to the host activity's action bar, not to this fragment's
            // layout.
            EditText filterText = (EditText) this.getHostActivity().findViewById(R.id.action_bar_filter_ET);
            // Skips blank text and text equal to getString(R.string.search), so neither one filters
            // the list.
            if(filterText != null && filterText.getText() != null && !filterText.getText().toString().trim().equals("") && !filterText.getText().toString().equals(this.getString(R.string.search))){
                filterItems(filterText.getText().toString());
            }
        }
    }
}
