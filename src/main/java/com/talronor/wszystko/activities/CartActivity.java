/*
 * Shows the basket stored in the application's database adapter as a list with a grand total, and
 * passes checkout to a background confirmer whose callbacks drive the progress dialog and the
 * confirm button. onCreate builds the dialog and binds the views once. onResume then rebuilds
 * cartItems, recomputes the total and installs a fresh CartAdapter, so the rows always reflect the
 * stored basket. Selecting a row reveals its edit and delete buttons. onMessage opens
 * UpdateCartActivity with request code 1, and onActivityResult records which row to scroll to on
 * the next resume.
 */
package com.talronor.wszystko.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talronor.wszystko.ConnectionState;
import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.R;
import com.talronor.wszystko.beacon.BeaconJson;
import com.talronor.wszystko.data.DatabaseAdapter;
import com.talronor.wszystko.data.Product;
import com.talronor.wszystko.net.model.BaseResponse;
import com.talronor.wszystko.net.model.CodedResponse;
import com.talronor.wszystko.net.task.BasketConfirmListener;
import com.talronor.wszystko.net.task.BasketConfirmer;
import com.talronor.wszystko.net.task.MessageListener;
import com.talronor.wszystko.util.PriceNotation;
import com.talronor.wszystko.util.PriceUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cart screen. The basket is reloaded from the database adapter on every resume, and checkout goes
 * through BasketConfirmer. A created order id stored in default preferences short-circuits a
 * repeat checkout straight to ConfirmActivity.
 */
public class CartActivity extends BeaconActivity implements BasketConfirmListener, MessageListener {

    /**
     * Taken again from MyApplication on every onResume.
     */
    DatabaseAdapter cart;
    /**
     * Raw list of Product objects, rebuilt in onResume. calculateTotal, onMessage and
     * onActivityResult read it with casts, so it is only filled once onResume has run.
     */
    List cartItems;
    ListView productsList;
    TextView valueToPayView;
    private TextView currencyView;
    /**
     * -1 means no scroll is pending. onActivityResult sets it, and onResume consumes it and resets
     * it to -1.
     */
    private int scrollPosition = -1;
    /**
     * Created in onCreate. The start callbacks show it, and onResult, onMessage, openConfirmation
     * and onResume hide it.
     */
    private ProgressDialog progressDialog;
    private ImageLoader imageLoader;
    /**
     * Default shared preferences; the order id is kept here as a long under "createdId".
     */
    private SharedPreferences preferences;

    /**
     * Passes the order id to ConfirmActivity under "createdId", then re-enables the confirm button
     * and hides the dialog. From checkOut with a stored id, the button was never disabled, so this
     * only restores the normal state.
     */
    private void openConfirmation(long createdId) {
            Intent intent = new Intent(this, ConfirmActivity.class);
            intent.putExtra("createdId", createdId);

            startActivity(intent);

            findViewById(R.id.confirm_btn).setClickable(true);
            progressDialog.hide();
    }

    private void appendColoredParts(TextView view, String firstPart, String secondPart, int firstPartColor, int secondPartColor) {
        Spannable parameter = new SpannableString(firstPart);
        parameter.setSpan(new ForegroundColorSpan(firstPartColor), 0, parameter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.append(parameter);

        view.append("\u00A0");

        Spannable value = new SpannableString(secondPart);
        value.setSpan(new ForegroundColorSpan(secondPartColor), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.append(value);
    }

    /**
     * Flips holder.selected. When true, holder.position is passed to setSelectedPosition; otherwise -1 is
     * passed.
     */
    void toggleSelected(CartItemViewHolder holder) {
        holder.selected = !holder.selected;
        if(holder.selected) {
            ((CartAdapter) productsList.getAdapter()).setSelectedPosition(holder.position);
        } else {
            ((CartAdapter) productsList.getAdapter()).setSelectedPosition(-1);
        }
    }

    /**
     * Fills one row's views from item; a null item leaves the row as it was. A selected row gets
     * darker subtitles and visible action buttons, and withAnimation also refreshes the list and
     * scrolls to the row.
     */
    void bindCartItem(CartItemViewHolder holder, Product item, boolean withAnimation) {
        if (item != null) {
            // The description is used as the image URL. A null or blank description hides the
            // thumbnail, its container and its progress view.
            if (item.getDescription() != null && !item.getDescription().trim().equals("")) {
                holder.thumbContainer.setVisibility(View.VISIBLE);
                holder.thumbView.setVisibility(View.VISIBLE);
                holder.thumbProgress.setVisibility(View.VISIBLE);

                imageLoader = ImageLoader.getInstance();
                // Caching in memory and on disk avoids refetching while scrolling.
                // resetViewBeforeLoading clears the previous image from the view before the new
                // one loads.
                imageLoader.displayImage(item.getDescription(), holder.thumbView, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true).build(), new ProductImageListener(this, holder));
            } else {
                holder.thumbContainer.setVisibility(View.GONE);
                holder.thumbView.setVisibility(View.GONE);
                holder.thumbProgress.setVisibility(View.GONE);
            }

            int colorParamsName = getResources().getColor(R.color.dark_grey);
            int colorParamsValue = getResources().getColor(R.color.text_blue);

            int colorSubtitles;

            // The delete and edit listeners are attached anew on each bind, so they act on the
            // item bound now.
            if(holder.selected) {
                colorSubtitles = getResources().getColor(R.color.dark_grey);
                holder.buttonsContainer.setVisibility(View.VISIBLE);

                holder.buttonsContainer.findViewById(R.id.cart_item_delete_btn).setOnClickListener(new CartItemRemover(this, item));

                holder.buttonsContainer.findViewById(R.id.cart_item_edit_btn).setOnClickListener(new CartItemClickListener(this, item));

                // The list is refreshed before scrolling to holder.position.
                if (withAnimation) {
                    ((BaseAdapter) productsList.getAdapter()).notifyDataSetChanged();
                    productsList.smoothScrollToPosition(holder.position);
                }
            } else {
                colorSubtitles = getResources().getColor(R.color.text_grey);
                holder.buttonsContainer.setVisibility(View.GONE);
            }

            int colorTotal = getResources().getColor(R.color.text_blue);

            // A new listener is built on every bind with the current holder and item.
            holder.productContainer.setOnClickListener(new CartItemActionListener(this, holder, item));

            // A null or empty title hides the view instead of leaving a blank line.
            if (item.getTitle() != null && !item.getTitle().equals("")) {
                holder.titleView.setText(item.getTitle());
                holder.titleView.setVisibility(View.VISIBLE);
            } else {
                holder.titleView.setText("");
                holder.titleView.setVisibility(View.GONE);
            }

            //parameters
            if (item.getParameterKeys() != null && item.getParameterKeys().size() > 0 &&
                    item.getParameterValues() != null && item.getParameterKeys().size() == item.getParameterValues().size()) {

                // Reached only with at least one key and exactly as many values as keys; any
                // mismatch hides the view. The text is cleared because appendColoredParts only
                // appends.
                holder.parametersView.setText("");

                // The gap is empty before the first pair and seven spaces after it. Spaces inside
                // keys and values become non-breaking, so wrapping can happen only between pairs:
                // keys [Size, Color] and values [XL, Dark red] give "Size XL       Color Dark
                // red".
                String gap = "";
                for (int i = 0; i < item.getParameterKeys().size(); i++) {

                    holder.parametersView.append(gap);

                    appendColoredParts(holder.parametersView,
                            ((String) item.getParameterKeys().get(i)).replaceAll(" ", "\u00A0"),
                            ((String) item.getParameterValues().get(i)).replaceAll(" ", "\u00A0"),
                            colorParamsName,
                            colorParamsValue);

                    gap = "       ";
                }
                holder.parametersView.setVisibility(View.VISIBLE);
            } else {
                holder.parametersView.setVisibility(View.GONE);
            }

            // The price must be a whole-number string for Long.parseLong. A null or empty price
            // skips this block and only hides holder.priceContainer.
            if (item.getPrice() != null && !item.getPrice().equals("")) {
                int quantity = item.getQuantity();
                String currency = item.getCurrency();
                // A price such as "12.50" throws NumberFormatException here and aborts the bind.
                long price = Long.parseLong(item.getPrice());
                holder.priceContainer.setVisibility(View.VISIBLE);

                /*quantity*/
                holder.quantityView.setText("");
                appendColoredParts(holder.quantityView, getString(R.string.cart_activity_adapter_quantity_tv), quantity + "", colorSubtitles, colorTotal);

                /*price*/
                String formatedPrice = PriceUtil.formatPrice(new BigDecimal(price), PriceNotation.COMA_NOTATION_WITHOUT_ZEROS, true, false) + " " + currency;
                // Unit price followed by a space and the item's own currency.
                holder.unitPriceView.setText(formatedPrice);

                /*total*/
                holder.priceView.setText("");
                // The int quantity times the long price is computed as a long. For example,
                // quantity 3 and price "250" give 750, which is formatted with the same notation
                // as the unit price.
                String priceWithTotalString =
                        PriceUtil.formatPrice(new BigDecimal(quantity * price), PriceNotation.COMA_NOTATION_WITHOUT_ZEROS, true, false)
                                + " " + currency;
                appendColoredParts(holder.priceView, getString(R.string.sum), priceWithTotalString, colorSubtitles, colorTotal);
            } else {
                holder.priceContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must run after setContentView; onCreate keeps that order.
     */
    private void bindViews() {
        valueToPayView = (TextView) findViewById(R.id.cart_activity_value_to_pay_tv);
        currencyView = (TextView) findViewById(R.id.cart_activity_value_to_pay_currency_tv);
        productsList = (ListView) findViewById(R.id.cart_activity_products_LV);
    }

    /**
     * Sums quantity times the parsed price for every item in BigDecimal, then formats the result
     * with the same notation as the rows. For example, two units at a parsed price of 100 plus one
     * at 50 give 250 before formatting. The currency is not included; onResume sets it separately.
     */
    final String calculateTotal() {

        BigDecimal total = new BigDecimal("0");

        for (Product item : (List<Product>)cartItems) {
            BigDecimal price = new BigDecimal(item.getQuantity());

            price = price.multiply(PriceUtil.parsePrice(item.getPrice()));

            total = total.add(price);
        }

        return PriceUtil.formatPrice(total, PriceNotation.COMA_NOTATION_WITHOUT_ZEROS, true, false);
    }

    /**
     * The single OK button uses DialogNoopListener.
     */
    private void showNetworkError(){
        new AlertDialog.Builder(this)
                .setTitle(R.string.error_network)
                .setNeutralButton(android.R.string.ok, new DialogNoopListener(this))
                .create()
                .show();
    }

    /**
     * A JSON response containing an "error" key shows the network error dialog. Otherwise the
     * response's data id is matched against the basket. A match opens UpdateCartActivity in edit
     * mode, with the whole response wrapped under "message". The dialog is hidden on every path,
     * including a null result.
     */
    @Override
    public void onMessage(CodedResponse result) {
        if(result != null) {
            if(result.getJsonObject().has("error")){
                showNetworkError();
            } else {

                int id = result.getData().getId();
                // Negative ids are ignored and nothing opens.
                if (id > -1) {
                    Product product = null;
                    // There is no break, so if several items share the id, the last one wins.
                    for(Object cartItem: cartItems) {
                        Product item = (Product)cartItem;
                        if(item.getId() == id)
                            product = item;
                    }

                    if(product != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("message", result.getJsonObject());
                        } catch (JSONException e) {
                            // If put fails, the "json" extra carries the empty object "{}".
                            e.printStackTrace();
                        }

                        Intent intent = new Intent(this, UpdateCartActivity.class);
                        intent.putExtra("id", product.getId());
                        intent.putExtra("quantity", product.getQuantity());
                        intent.putExtra("edit", true);
                        intent.putExtra("selectedParameters", product.getParameterValues());
                        intent.putExtra("json", jsonObject.toString());

                        // Request code 1 is the only one onActivityResult acts on.
                        startActivityForResult(intent, 1);
                    }
                }
            }
        }

        progressDialog.hide();
    }

    /**
     * The button and dialog are reset before branching, so every outcome leaves the screen usable.
     * Code 200 stores and opens the created order; a missing or non-numeric createdId falls
     * through to the warning. Code 16 shows the offer-not-valid dialog with CartExitListener. Any
     * other code or a null result shows the warning.
     */
    @Override
    public void onResult(BaseResponse result) {

        findViewById(R.id.confirm_btn).setClickable(true);
        progressDialog.hide();

        boolean showError = false;
        if(result != null) {
            switch (result.getErrorCode()) {
                case 200: {
                    long createdId;
                    try {
                        createdId = result.getJsonObject().getLong("createdId");
                        // apply updates the in-memory preferences at once, so a later checkOut
                        // already sees the id and skips the request.
                        preferences.edit().putLong("createdId", createdId).apply();
                        openConfirmation(createdId);
                    } catch (JSONException e) {
                        showError = true;
                    }
                    break;
                }
                case 16: {
                    showDialog(getString(R.string.offer_not_valid), "", new CartExitListener(this));
                    break;
                }
                default: {
                    showError = true;
                    break;
                }
            }
        } else {
            showError = true;
        }

        if(showError) {
            showWarning();
        }
    }

    @Override
    public void onConnectionStateChanged(ConnectionState signal) {
        // Only CART_FINALIZED closes the screen; every signal, including that one, still reaches
        // super.
        switch (signal){
            case CART_FINALIZED:
                finish();
        }

        super.onConnectionStateChanged(signal);
    }

    /**
     * With a stored id above 0, the confirmation reopens without a network call; the default -1,
     * and also 0, count as no order. Otherwise the cart is serialized and BasketConfirmer starts,
     * reporting back through onConfirmBasketStart and onResult.
     */
    public void checkOut(View view) {

        long createdId = preferences.getLong("createdId", -1);

        if(createdId > 0) {
            openConfirmation(createdId);
        } else {
            // The instance is built with the application before the static cartToJson call and is
            // not kept.
            new BeaconJson(getApplication());
            JSONObject cart = BeaconJson.cartToJson();

            new BasketConfirmer(getApplicationContext(),this, cart).start();
        }

    }

    @Override
    public void onMessageRequestStart() {
        // Skipped while finishing, so no dialog is shown on a closing window.
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onConfirmBasketStart() {
        // Disabling the button blocks a second submission while a request runs; onResult and
        // openConfirmation enable it again.
        findViewById(R.id.confirm_btn).setClickable(false);
        progressDialog.show();
    }

    /**
     * Runs before onResume, so it only records the index; onResume reloads the list and scrolls. A
     * match needs the same product id and, when "productParams" is present, matching parameter
     * values; with several matches, the last index wins.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data.hasExtra("productId")) {
                for (int index = 0; index < cartItems.size(); index++) {
                    Product product = (Product) cartItems.get(index);
                    if (data.getIntExtra("productId", -1) == product.getId()) {
                        if (data.hasExtra("productParams")) {
                            if (product.matchesParameterValues(data.getStringArrayListExtra("productParams"))) {
                                Log.i("Cart", " scroll to " + index);
                                scrollPosition = index;
                            }
                        } else {
                            Log.i("Cart", " scroll to " + index);
                            scrollPosition = index;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_activity_layout);

        // Loaded before anything else so checkOut and onResult can rely on it.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        setupActionBar();
        actionBarTitle.setText(getString(R.string.cart_activity_title));

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Non-cancelable, so the user cannot dismiss the spinner during a request; only the
        // callbacks hide it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading));

        bindViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen, and the event still goes to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        cart = ((MyApplication)getApplication()).getDatabaseAdapter();

        Product[] products = cart.getBasket();

        // A null or empty basket closes the screen before calculateTotal or products[0] are
        // reached.
        if(products == null || products.length < 1) {
            finish();
            return;
        }

        cartItems = new ArrayList<Product>();
        for(Product product: products) {
            cartItems.add(product);
        }

        progressDialog.hide();
        valueToPayView.setText(calculateTotal());

        // The whole total is labelled with the first product's currency.
        currencyView.setText(products[0].getCurrency());

        // A new adapter on each resume picks up the rebuilt cartItems.
        productsList.setAdapter(new CartAdapter(this));
        productsList.setItemsCanFocus(true);

        // Applies the scroll recorded by onActivityResult, then clears it so it happens only once.
        if(scrollPosition > -1) {
            ((BaseAdapter) productsList.getAdapter()).notifyDataSetChanged();
            productsList.smoothScrollToPosition(scrollPosition);
            scrollPosition = -1;
        }
    }
}
