/*
 * Shows the products returned by the database adapter's getHistory() as a parallax list, lets the
 * user narrow them by text, and opens a screen for a tapped item. loadItems and filterItems turn
 * each Product into a ParallaxItem. itemCount holds the size the current adapter was picked for,
 * and filterItems and onResume compare each new size against it to switch between the two adapter
 * types. A tap shows the progress dialog and starts a MessageTask, whose onResult callback reports
 * an invalid offer, starts the template's activity or closes the dialog. notificationStore is
 * assigned in onCreateView, so filtering and reloading depend on the view having been created.
 */
package com.talronor.wszystko.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.R;
import com.talronor.wszystko.beaconmodel.MessageTemplate;
import com.talronor.wszystko.data.DatabaseAdapter;
import com.talronor.wszystko.data.Product;
import com.talronor.wszystko.net.task.MessageTask;
import com.talronor.wszystko.net.task.MessageTaskListener;
import com.talronor.wszystko.viewAddons.parallax.OnParallaxItemClickListener;
import com.talronor.wszystko.viewAddons.parallax.ParallaxAdapter;
import com.talronor.wszystko.viewAddons.parallax.BaseParallaxAdapter;
import com.talronor.wszystko.viewAddons.parallax.ParallaxItem;
import com.talronor.wszystko.viewAddons.parallax.ParallaxListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Class implementing history fragment.
 */
public class HistoryFragment extends Fragment implements MessageTaskListener, OnParallaxItemClickListener
{
    /** Adapter instance. */
    BaseParallaxAdapter adapter;
    /** Database adapter containing history data. */
    private DatabaseAdapter notificationStore;
    /** List view instance. */
    ParallaxListView listView;
    /** Progress dialog instance. */
    private ProgressDialog progressDialog;
    /** Hosting activity. */
    private Activity activity;
    /** Number of elements to be displayed. */
    private int itemCount = 0;

    /**
     * Builds one ParallaxItem per history product, in history order. It returns an empty list,
     * never null, when the history is null or empty. Fields are copied under the setters shown:
     * the item description takes the product image URL, and the previous price takes the subtitle.
     */
    private List loadItems()
    {
        Product[] history = notificationStore.getHistory();
        List items = new ArrayList();

        if (history != null && history.length != 0)
        {
            items = new ArrayList();

            for (Product product : history)
            {
                ParallaxItem item = new ParallaxItem();
                item.setId( product.getId() );
                item.setTitle(product.getTitle());
                item.setDescription(product.getProductImageUrl());
                item.setCurrentPrice(product.getPrice());

                // The item image is the product description only if the description holds
                // non-whitespace text; a description of "  " trims to empty, so the logo URL is
                // used instead.
                if (product.getDescription() != null && !product.getDescription().equals("") && !product.getDescription().trim().equals(""))
                    item.setImageUrl(product.getDescription());
                else
                    item.setImageUrl(product.getLogoUrl());

                item.setCurrency(product.getCurrency());
                item.setPreviousPrice(product.getSubtitle());

                items.add(item);
            }
        }

        return items;
    }

    /**
     * Prefers the activity stored in onAttach and falls back to getActivity() only when none was stored.
     */
    private Activity getHostActivity()
    {
        return activity != null ? activity : getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.history_fragment_layout, container, false);
        listView = (ParallaxListView) rootView.findViewById(R.id.history_fragment_LV);
        // The store must be set before loadItems runs on the next line, and filterItems and
        // onResume read it later as well.
        notificationStore = ((MyApplication) getHostActivity().getApplication()).getDatabaseAdapter();
        List items = loadItems();

        if (items != null)
            itemCount = items.size();
        else
            itemCount = 0;

        // Up to 3 items use BaseParallaxAdapter and 4 or more use ParallaxAdapter. filterItems and
        // onResume() switch adapters at the same threshold, so keep all three in step.
        if (itemCount == 0 || itemCount <= 3)
            adapter = new BaseParallaxAdapter(this, getHostActivity(), items);
        else
            adapter = new ParallaxAdapter(this, getHostActivity(), items);

        // The chosen adapter creates the scroll listener for this list, so every later adapter
        // swap also replaces the listener.
        listView.setOnDetectScrollListener( adapter.createScrollListener(listView) );
        listView.setAdapter(adapter);
        // There is one non-cancelable spinner dialog per view: onItemClick shows it, onResult
        // hides or dismisses it, and onDestroyView dismisses it.
        progressDialog = new ProgressDialog( getActivity() );
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        progressDialog.setCancelable( false );
        progressDialog.setMessage( getString( R.string.loading ) );

        return rootView;
    }

    @Override
    public void onMessageTaskStart()
    {

    }

    /**
     * Receives the MessageTask outcome for a tapped item. A null template means the offer is not
     * valid: the host, cast to BeaconActivity, reports it for the beacon id, and the list is
     * rebuilt with an empty filter, which through filterItems also casts the host to MainActivity.
     * A template with an activity class starts that activity. When getTemplate() returns null, the
     * code falls through to hiding the dialog.
     */
    @Override
    public void onResult(int beaconId, MessageTemplate template, boolean fromCache)
    {
        if ( isAdded() )
        {
            if (template == null)
            {
                ((BeaconActivity) getHostActivity()).showOfferNotValid( beaconId );
                filterItems("");
            }
            else if (template.getTemplate() != null)
            {
                // This local shadows the field named activity; getHostActivity() below still reads
                // the field.
                Class activity = template.getTemplate().getActivityClass();

                if (activity != null)
                {
                    Intent intent = new Intent( getHostActivity(), activity );

                    JSONObject object = new JSONObject();

                    try
                    {
                        // The extras carry {"message": <parsed template JSON>}. If getJson() is
                        // not valid JSON, the constructor throws, nothing is started, and the
                        // dialog is hidden after the catch.
                        object.put( "message", new JSONObject( template.getJson() ) );

                        intent.putExtra( "json", object.toString() );
                        intent.putExtra( "from_cache", fromCache );
                        intent.putExtra( "showCart", false );
                        startActivity( intent );
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // Without an activity class the dialog is dismissed rather than hidden, and
                    // the method returns before the hide at the end.
                    if ( progressDialog != null && progressDialog.isShowing() )
                        progressDialog.dismiss();
                    return;
                }
            }
        }
        progressDialog.hide();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView makes a new dialog for the next view.
        progressDialog.dismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for getHostActivity().
        this.activity = activity;
    }

    /**
     * Case-insensitive substring match on the title or the product image URL, across line breaks.
     * Products where both are null never match. The host activity must be a MainActivity because
     * of the logo call below.
     */
    public void filterItems(String filter)
    {
        Product[] allproducts = notificationStore.getHistory();
        ArrayList<Product> filteredproducts = new ArrayList<Product>();
        // the filter text is matched literally, not as a regular expression
        for (Product product : allproducts){
            // matches() must cover the whole string, so the .* on both sides make this a contains
            // test. For example, filter "Tea" against the title "Green\ntea" compares "tea" with
            // "green\ntea", and (?s) lets .* span the line break, so the product is kept. An empty
            // filter matches every non-null string.
            if (((product.getTitle() != null) && (product.getTitle().toLowerCase().matches("(?s).*"+Pattern.quote(filter.toLowerCase())+".*"))) ||
                    (product.getProductImageUrl() != null) && (product.getProductImageUrl().toLowerCase().matches("(?s).*"+Pattern.quote(filter.toLowerCase())+".*"))){
                filteredproducts.add(product);
            }
        }
        // This is the same mapping as loadItems, applied only to the matching products; the two
        // copies must stay in step to show the same fields.
        List items = new ArrayList();
        for (Product product : filteredproducts)
        {
            ParallaxItem item = new ParallaxItem();
            item.setId( product.getId() );
            item.setTitle(product.getTitle());
            item.setDescription(product.getProductImageUrl());
            item.setCurrentPrice(product.getPrice());

            if (product.getDescription() != null && !product.getDescription().equals("") && !product.getDescription().trim().equals(""))
                item.setImageUrl(product.getDescription());
            else
                item.setImageUrl(product.getLogoUrl());

            item.setCurrency(product.getCurrency());
            item.setPreviousPrice(product.getSubtitle());

            items.add(item);
        }
        // Going from 3 or fewer to more than 3 items (for example itemCount 2 and 5 matches) swaps
        // in ParallaxAdapter and installs its scroll listener. It also posts the adapter setter
        // and a horizontal collapse of image_get (scaleX 0) to the UI thread.
        if (itemCount <= 3 && items.size() > 3){
            adapter = new ParallaxAdapter(this, getHostActivity(), items);
            listView.setOnDetectScrollListener( adapter.createScrollListener(listView) );
            getHostActivity().runOnUiThread(new HistoryAdapterSetter(this));
            getHostActivity().runOnUiThread(new Runnable() {
                public void run() {
                    View v1 = getHostActivity().findViewById(R.id.image_get);
                    if (v1 != null){
                        v1.setScaleX(0f);
                    }
                }
            });
        }

        // The reverse crossing (for example itemCount 6 and 2 matches) returns to
        // BaseParallaxAdapter and restores image_get to full width (scaleX 1). Staying on the same
        // side of the threshold keeps the current adapter and only replaces its items.
        if (itemCount > 3 && items.size() <= 3){
            adapter = new BaseParallaxAdapter(this, getHostActivity(), items);
            listView.setOnDetectScrollListener( adapter.createScrollListener(listView) );
            getHostActivity().runOnUiThread(new HistoryAdapterSetter(this));
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View v1 = getHostActivity().findViewById(R.id.image_get);
                    if (v1 != null) {
                        v1.setScaleX(1f);
                    }
                }
            });
        }
        // Recorded so the next filterItems or onResume compares against this filtered result, not
        // the full history.
        itemCount = items.size();
        adapter.setItems( items );
        // The posted runnable reads the adapter field when it runs, so it notifies whichever
        // adapter is current at that moment.
        getHostActivity().runOnUiThread(new Runnable() {
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });

        // More than one item hides the host's logo; zero or one item shows it.
        if ( getHostActivity() != null )
        {
            if ( items != null && items.size() > 1 )
                ((MainActivity)getHostActivity()).setLogoVisible( false );
            else
                ((MainActivity)getHostActivity()).setLogoVisible( true );
        }

    }

    @Override
    public void onItemClick( int id )
    {
        // The dialog is shown before the task starts so it covers the whole request; each path
        // through onResult hides or dismisses it.
        progressDialog.show();
        // loads the message template of the clicked item, the result arrives in onResult
        new MessageTask( getActivity().getApplicationContext(), this, id ).execute();
    }

    /**
     * Reloads the history on every resume, but only once onCreateView has created an adapter. It
     * uses the same threshold swaps as filterItems, and it calls notifyDataSetChanged directly
     * because lifecycle callbacks run on the main thread. Here the logo rule counts the adapter's
     * items.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        if ( adapter != null )
        {
            List items = loadItems();

            if (itemCount <= 3 && items.size() > 3)
            {
                adapter = new ParallaxAdapter(this, getHostActivity(), items);
                listView.setOnDetectScrollListener( adapter.createScrollListener(listView) );
                getHostActivity().runOnUiThread(new HistoryAdapterSetter(this));
                getHostActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        View v1 = getHostActivity().findViewById(R.id.image_get);
                        if (v1 != null){
                            v1.setScaleX(0f);
                        }
                    }
                });
            }

            if (itemCount > 3 && items.size() <= 3)
            {
                adapter = new BaseParallaxAdapter(this, getHostActivity(), items);
                listView.setOnDetectScrollListener( adapter.createScrollListener(listView) );
                getHostActivity().runOnUiThread(new HistoryAdapterSetter(this));
                getHostActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        View v1 = getHostActivity().findViewById(R.id.image_get);
                        if (v1 != null){
                            v1.setScaleX(1f);
                        }
                    }
                });
            }
            itemCount = items.size();

            adapter.setItems( items );
            adapter.notifyDataSetChanged();

            if ( getHostActivity() != null )
            {
                if ( adapter.getCount() > 1 )
                    ((MainActivity)getHostActivity()).setLogoVisible( false );
                else
                    ((MainActivity)getHostActivity()).setLogoVisible( true );
            }
        }

        // Search text left in the action bar field is applied again and replaces the items just
        // loaded. Blank text, or text equal to the search prompt string, counts as no filter.
        if ( getHostActivity() != null )
        {
            EditText search =(EditText) getHostActivity().findViewById(R.id.action_bar_filter_ET);
            if (search != null && search.getText() != null){
                if(   (!search.getText().toString().trim().equals("")) && (!search.getText().toString().equals(getString(R.string.search))) ){
                    filterItems(search.getText().toString());
                }
            }
        }

    }

}
