/*
 * Turns a product message from the intent into an editable cart entry and saves it. onCreate
 * parses the message into product and wraps its Product form in notice. confirmAddToCart fills
 * that Product from the wheels: the quantity and one value per cart attribute. Saving goes through
 * checkOtherShopAndSubmit, then submitCart, which updates the local basket held by the
 * application's DatabaseAdapter and sends the whole basket to the server. The activity also
 * listens to the application's connection state and to the basket request, and either one can
 * close it through finish.
 */
package com.talronor.wszystko.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talronor.wszystko.ConnectionState;
import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.R;
import com.talronor.wszystko.beacon.BeaconSnapshot;
import com.talronor.wszystko.beaconmodel.BeaconNotice;
import com.talronor.wszystko.beaconmodel.MessageTemplate;
import com.talronor.wszystko.data.DatabaseAdapter;
import com.talronor.wszystko.data.Product;
import com.talronor.wszystko.listeners.ConnectionStateListener;
import com.talronor.wszystko.net.model.BaseResponse;
import com.talronor.wszystko.net.task.UpdateBasketListener;
import com.talronor.wszystko.net.task.UpdateBasketRequest;
import com.talronor.wszystko.util.PriceNotation;
import com.talronor.wszystko.util.PriceUtil;
import com.talronor.wszystko.viewAddons.spinnerwheel.AbstractWheel;
import com.talronor.wszystko.viewAddons.spinnerwheel.adapters.ArrayWheelAdapter;
import com.talronor.wszystko.viewAddons.spinnerwheel.adapters.NumericWheelAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for adding a product to the cart, or for editing a cart item when the "edit" extra is
 * true. The product comes from the "json" extra, and the screen closes if that is missing or
 * cannot be parsed. Confirming sends the whole basket to the server, and the screen closes as the
 * request starts (onUpdateBasketStart is the request's start callback), so confirm cannot be tapped twice.
 */
public class UpdateCartActivity extends Activity implements ConnectionStateListener, UpdateBasketListener {

    /**
     * Parsed from the "json" extra. It stays null when the extra is missing or parsing fails
     * before assignment, and then onCreate returns early.
     */
    protected MessageTemplate product;
    /**
     * When true, showSum colours the sum blue and may show decimals.
     */
    boolean scrolling = false;
    /**
     * Values from the "selectedParameters" extra, in the same order as
     * product.getCartAttributes(). onCreate uses them to preselect each attribute wheel.
     */
    ArrayList selectedParameters;
    /**
     * Its page is the Product that gets edited and stored in the basket. It also carries the
     * beacon built from the extras.
     */
    protected BeaconNotice notice;
    private LinearLayout attributesLayout;
    private TextView priceView;
    private TextView sumPriceView;

    /**
     * Maps each attribute key to its wheel. It is null when the product has no cart attributes,
     * and then confirmAddToCart keeps the page's parameters as they are. A repeated key keeps only
     * the last wheel.
     */
    HashMap wheelsByKey;

    private TextView productNameView;

    private DatabaseAdapter cartStore;

    /**
     * Starts at 1; confirmAddToCart does nothing while it is below 1.
     */
    int quantity = 1;

    /**
     * value is the unit price times the quantity, in the same units as getPrice(). By default it
     * is shown grey with zeros stripped; scrolling switches the colour to blue.
     */
    private void showSum(long value) {
        BigDecimal bd = new BigDecimal(value);
        String sumText = PriceUtil.formatPrice(bd, PriceNotation.COMA_NOTATION_WITHOUT_ZEROS, true, false);

        int color = getResources().getColor(R.color.text_grey);

        // While scrolling, a unit price of 250 gives 250 % 100 = 50, so the full COMA_NOTATION is
        // used. A price of 300 gives 0 and keeps the form without zeros.
        if (scrolling) {
            // show the decimal part only when the unit price is not a whole amount
            if (product.getPrice() % 100 != 0) {
                sumText = PriceUtil.formatPrice(bd, PriceNotation.COMA_NOTATION, true, false);
            }
            color = getResources().getColor(R.color.text_blue);
        }
        sumPriceView.setText(getString(R.string.sum) + " " + sumText + " " + product.getCurrency());
        sumPriceView.setTextColor(color);
    }

    /**
     * Inflates one attribute row, labels it with key, fills its wheel with values and starts it at
     * index selected. It then records the wheel under key and appends the row to parent. Because
     * the row is inflated without a parent, layout attributes on its root are ignored.
     */
    private void addAttributeWheel(LinearLayout parent, String key, String[] values, int selected) {
        LinearLayout attrLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.cart_attribute_item, null);
        ((TextView) attrLayout.findViewById(R.id.cart_attribute_key_TV)).setText(key);
        AbstractWheel wheel = (AbstractWheel) attrLayout.findViewById(R.id.parameter_wheel);
        ArrayWheelAdapter adapter = new ArrayWheelAdapter(this, values);
        adapter.setItemResource(R.layout.wheel_text_centered);
        adapter.setItemTextResource(R.id.text);
        wheel.setViewAdapter(adapter);
        wheel.setCurrentItem(selected);
        wheelsByKey.put(key, wheel);
        parent.addView(attrLayout);
    }

    /**
     * Must run after setContentView, which onCreate calls first.
     */
    private void findViews() {
        attributesLayout = (LinearLayout) findViewById(R.id.cart_attributes_LL);
        productNameView = (TextView) findViewById(R.id.product_name_tv);
        priceView = (TextView) findViewById(R.id.price_TV);
        sumPriceView = (TextView) findViewById(R.id.sum_price_TV);
    }

    /**
     * Recomputes the sum from the unit price and the quantity field, e.g. price 250 and quantity 4
     * give showSum(1000).
     */
    final void refreshPrice() {
        showSum(product.getPrice() * quantity);
    }

    /**
     * If the local basket already holds items from a shop other than this product's, it asks for
     * confirmation and hands this activity to the dialog's yes and no listeners. Otherwise it goes
     * straight to submitCart.
     */
    protected void checkOtherShopAndSubmit() {

        DatabaseAdapter cartStore = ((MyApplication) this.getApplication()).getDatabaseAdapter();
        if (cartStore.hasOtherShopItems(notice.getPage().getShopId())) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.confirmation);
            dialog.setMessage(R.string.cart_has_product_from_other_shop);
            dialog.setPositiveButton(R.string.yes, new DialogConfirmListener(this));
            dialog.setNegativeButton(R.string.no, new DialogDismissListener(this));
            dialog.create().show();
        } else {
            submitCart();
        }
    }

    /**
     * Any response to the basket request, whatever its content, closes the screen.
     */
    @Override
    public void onResponse(BaseResponse response) {
        finish();
    }

    @Override
    public void onConnectionStateChanged(ConnectionState state) {
        // Only CART_FINALIZED closes the screen; every other state is ignored.
        switch (state) {
            case CART_FINALIZED:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Writes the item to the local basket first, then sends the whole basket, so the request
     * always carries the item just saved.
     */
    protected void submitCart() {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove("createdId").apply();
        DatabaseAdapter cart = ((MyApplication) getApplication()).getDatabaseAdapter();
        if (getIntent().getBooleanExtra("edit", false)) {
            ArrayList<String> newParams = getIntent().getStringArrayListExtra("selectedParameters");
            // newParams are the values the item had when the screen opened, while the page holds
            // the values chosen now. If they still match, the entry is updated in place.
            if (this.notice.getPage().matchesParameterValues(newParams)) {
                cart.updateBasketItem(this.notice.getPage());
            } else {
                // Rebuilds the old entry from the message and gives it the parameters it was
                // opened with, so the remove targets that entry before the new one is added.
                Product oldItem = product.toMessage();
                oldItem.setParameterValues(newParams);
                cart.removeFromBasket(oldItem);
                cart.addToBasket(this.notice.getPage());
            }
        } else {
            cart.addToBasket(this.notice.getPage());
        }

        // The payload holds every basket product as JSON, wholeCart 1 and the device's ANDROID_ID
        // as uniqueId. placeId is taken from the first product, and only when the basket is not
        // empty.
        final Product[] products = cart.getBasket();
        JSONObject data = new JSONObject();
        try {
            JSONArray content = new JSONArray();
            for (Product product : products) {
                content.put(product.toJson());
            }

            data.put("products", content);
            data.put("wholeCart", 1);
            data.put("uniqueId", Settings.Secure.getString(getApplication().getContentResolver(), Settings.Secure.ANDROID_ID));
            if (products.length > 0)
                data.put("placeId", products[0].getShopId());
        } catch (JSONException e) {
            // On a JSONException the partly built data is still sent below.
            e.printStackTrace();
        }
        new UpdateBasketRequest(getApplicationContext(), this, data).execute();
    }

    @Override
    public void onUpdateBasketStart() {
        finish();
    }

    /**
     * Takes a View so it can serve as a click handler. Leaving through finish means edit mode
     * still returns RESULT_OK with the item's id and parameters.
     */
    public void cancelAddToCart(View v) {
        finish();
    }

    /**
     * Copies the chosen quantity onto the page product. When attribute wheels exist, it also
     * replaces the product's parameters with the value under each wheel, then moves on to the
     * other-shop check.
     */
    public void confirmAddToCart(View v) {
        if (quantity >= 1) {
            notice.getPage().setQuantity(quantity);

            if (wheelsByKey != null) {
                notice.getPage().clearParameters();
                // Parameters are added in the product's attribute order, so the stored values keep
                // the order of getCartAttributes(). A key with no wheel is left out.
                for (Pair attribute : (ArrayList<Pair>) product.getCartAttributes()) {
                    String key = (String) attribute.first;
                    if (wheelsByKey.containsKey(key)) {
                        // The wheel was built from this same list, so its current item indexes
                        // attribute.second directly.
                        String val = ((ArrayList<String>) attribute.second).get(((AbstractWheel) wheelsByKey.get(key)).getCurrentItem());
                        notice.getPage().addParameter(key, val);
                    }
                }
            }
            checkOtherShopAndSubmit();
        }
    }

    /**
     * In edit mode, returns RESULT_OK with productId and the item's parameters so CartActivity can
     * find it. Page parameters are preferred, with the original extra as a fallback. Without a
     * product there is no item to return.
     */
    @Override
    public void finish() {
        if (getIntent().getBooleanExtra("edit", false) && product != null) {
            Intent intent = new Intent(this, CartActivity.class);
            intent.putExtra("productId", product.getId());
            if (notice.getPage().getParameterValues() != null) {
                intent.putExtra("productParams", notice.getPage().getParameterValues());
            } else if (getIntent().hasExtra("selectedParameters")) {
                intent.putExtra("productParams", getIntent().getStringArrayListExtra("selectedParameters"));
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * Pairs with addListener in onCreate, so the destroyed activity gets no further connection
     * state changes.
     */
    @Override
    protected void onDestroy() {
        ((MyApplication) getApplication()).removeListener(this);
        super.onDestroy();
    }

    /**
     * Builds the screen from the intent extras. "json" holds the product message, and "major",
     * "minor" and "uuid" describe the beacon. "selectedParameters" and "quantity" preselect the
     * wheels, and "edit" relabels the confirm button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws when the window feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_to_cart_activity_layout);
        // Created first because finish() reads notice.getPage() on every exit path.
        notice = new BeaconNotice();
        ((MyApplication) getApplication()).addListener(this);

        if (getIntent().hasExtra("json")) {
            try {
                JSONObject json = new JSONObject(getIntent().getStringExtra("json"));
                product = new MessageTemplate(json.getJSONObject("message"));
                Product message = this.product.toMessage();
                notice.setPage(message);
                BeaconSnapshot beacon = new BeaconSnapshot();
                beacon.setMajor(getIntent().getIntExtra("major", 0));
                beacon.setMinor(getIntent().getIntExtra("minor", 0));
                String uuid = getIntent().getStringExtra("uuid");
                // A missing uuid extra falls back to a fixed default UUID. Missing major and minor
                // extras default to 0.
                beacon.setUuid(UUID.fromString(uuid != null ? uuid : "4D100990-0F3E-444F-8184-A840BBD1AA8C"));
                notice.setBeacon(beacon);
            } catch (JSONException e) {
                // If parsing fails before product is assigned, product stays null and the check
                // below ends onCreate.
                e.printStackTrace();
            }
        } else {
            // finish does not stop onCreate, which carries on until the null-product check
            // returns.
            finish();
        }

        if (getIntent().hasExtra("selectedParameters")) {
            selectedParameters = getIntent().getStringArrayListExtra("selectedParameters");
        }

        if (product == null) {
            finish();
            // This return keeps the view setup below from reading a null product.
            return;
        }

        {
            setTitle(getString(R.string.cart_activity_title));
            findViews();

            productNameView.setText(notice.getPage().getTitle());
            priceView.setText(PriceUtil.formatPrice(new BigDecimal(product.getPrice()), PriceNotation.COMA_NOTATION_WITHOUT_ZEROS, true, false) + " " + product.getCurrency());
            cartStore = ((MyApplication) getApplication()).getDatabaseAdapter();
            cartStore.getBasket();
            // The first sum uses the page product's own quantity, not the quantity field.
            showSum(product.getPrice() * notice.getPage().getQuantity());

            AbstractWheel quantityWheel = (AbstractWheel) findViewById(R.id.quantity_wheel);
            // Wheel items 1 to 9999 sit at indexes 0 to 9998.
            NumericWheelAdapter quantityAdapter = new NumericWheelAdapter(this, 1, 9999);
            quantityAdapter.setItemResource(R.layout.wheel_small_text_centered);
            quantityAdapter.setItemTextResource(R.id.small_text);
            quantityWheel.setViewAdapter(quantityAdapter);
            quantityWheel.addChangeListener(new QuantityWheelListener(this));
            quantityWheel.addScrollListener(new WheelScrollStateListener(this));

            if (getIntent().hasExtra("quantity")) {
                // Hence the - 1: a quantity extra of 3 selects index 2.
                quantityWheel.setCurrentItem(getIntent().getIntExtra("quantity", 1) - 1);
            }

            if (product.getCartAttributes().size() > 0) {
                attributesLayout.setVisibility(View.VISIBLE);
                wheelsByKey = new HashMap();
                for (int i = 0; i < product.getCartAttributes().size(); ++i) {
                    Pair attribute = (Pair)product.getCartAttributes().get(i);
                    int selected = 0;
                    if(selectedParameters != null) {
                        // selectedParameters is read by attribute position. With values [S, M, L]
                        // and "M" at position i, index 1 is selected. A value that is not found
                        // gives -1, which falls back to the first item.
                        selected = ((ArrayList<String>) attribute.second).indexOf(selectedParameters.get(i));
                        if (selected < 0)
                            selected = 0;
                    }
                    addAttributeWheel(attributesLayout, (String)attribute.first, ((ArrayList<String>) attribute.second).toArray(new String[((ArrayList<String>) attribute.second).size()]), selected);
                }
            }

            // In edit mode the confirm button reads Save; it still runs confirmAddToCart.
            if (getIntent().getBooleanExtra("edit", false)) {
                ((Button) findViewById(R.id.confirm_btn)).setText(getString(R.string.btn_save));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes the screen, and every item is still passed on to the superclass,
        // whose result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
