/*
 * Drives the shopping flow end to end under Robolectric. The main screen is built, a beacon in
 * range is simulated with HostApplication.run, an offer is opened from the Neighbourhood list and
 * added to the cart through UpdateCartActivity. CartActivity and ConfirmActivity are then started
 * by following the intent each screen records. The basket is read straight from the application's
 * DatabaseAdapter to check what each step stored. The shared main controller must be set, by
 * openOfferAndAddToCart or by the test itself, before openCart is used. Order barcodes are checked
 * by decoding the bitmap on screen with ZXing's EAN-13 reader.
 */
package com.talronor.wszystko.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.EAN13Reader;
import com.talronor.wszystko.HostApplication;
import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.R;
import com.talronor.wszystko.data.DatabaseAdapter;
import com.talronor.wszystko.data.Product;
import com.talronor.wszystko.viewAddons.spinnerwheel.AbstractWheel;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Adding an offer to the cart, the cart, checkout with the order's barcode, and an offer no longer valid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, qualifiers = "w360dp-h640dp")
public class CartTest {

    /**
     * Set by openOfferAndAddToCart or directly by a test. openCart pauses, resumes and reads this
     * screen, so it must be set before the cart is opened.
     */
    private ActivityController<MainActivity> main;

    @Test
    public void addsAnOfferWithQuantityAndSize() {
        UpdateCartActivity popup = openOfferAndAddToCart();
        assertEquals("Orange juice 1 l", text(popup, R.id.product_name_tv));
        assertEquals("5,99 PLN", text(popup, R.id.price_TV));
        // Size wheel item 1 is "1 l", as the stored parameter values confirm below.
        spinTo(wheel(popup.findViewById(R.id.cart_attributes_LL)), 1);
        // Quantity wheel item 2 means quantity 3: the item index plus one. This gives 3 x 5,99 =
        // 17,97 in the total and getQuantity 3 in the basket.
        spinTo(wheel(popup.findViewById(R.id.quantity_wheel)), 2);
        assertEquals("Total: 17,97 PLN", text(popup, R.id.sum_price_TV));
        popup.findViewById(R.id.confirm_btn).performClick();
        assertTrue("closes as the basket is sent", popup.isFinishing());
        // Time runs with no beacon (major -1), so the basket request is answered before the basket
        // is read.
        HostApplication.run(1000, -1, 0, 0);
        Product[] basket = basket().getBasket();
        assertEquals(1, basket.length);
        assertEquals(101, basket[0].getId());
        assertEquals(3, basket[0].getQuantity());
        assertEquals(Arrays.asList("1 l"), basket[0].getParameterValues());
    }

    @Test
    public void cartShowsEditsAndDeletesLines() {
        // The line is confirmed without turning any wheel, so it has the first size and quantity
        // 1, as the row shows.
        confirm(openOfferAndAddToCart());
        ActivityController<CartActivity> cart = openCart();
        assertEquals("1", text(main.get(), R.id.action_bar_cart_number_TV));
        View row = row(cart.get());
        assertEquals("Orange juice 1 l", text(row, R.id.cart_item_title_TV));
        assertEquals("Size\u00A00.5\u00A0l", text(row, R.id.cart_item_parameters_TV));
        assertEquals("Quantity:\u00A01", text(row, R.id.cart_item_quantity_TV));
        assertEquals("5,99", text(cart.get(), R.id.cart_activity_value_to_pay_tv));
        // Tapping the product area expands the row to show its edit and delete buttons. The row is
        // fetched again because the list may have rebuilt its child view.
        row.findViewById(R.id.cart_item_product_container).performClick();
        row = row(cart.get());
        assertEquals(View.VISIBLE, row.findViewById(R.id.cart_item_buttons).getVisibility());

        row.findViewById(R.id.cart_item_edit_btn).performClick();
        HostApplication.run(1500, -1, 0, 0);
        // The intent is peeked, not consumed, so follow can still take it and receiveResult can be
        // matched against the same intent later.
        Intent editIntent = shadowOf(cart.get()).peekNextStartedActivity();
        UpdateCartActivity edit = follow(cart.get(), UpdateCartActivity.class).get();
        // The cart is paused while the edit screen is in front. It then receives the popup's
        // result code and intent and is resumed, which reproduces an activity-result round trip.
        cart.pause();
        // Item 1 means quantity 2, so the total becomes 2 x 5,99 = 11,98. The basket still holds
        // one line, which shows that editing replaces the line rather than adding a new one.
        spinTo(wheel(edit.findViewById(R.id.quantity_wheel)), 1);
        confirm(edit);
        shadowOf(cart.get()).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        cart.resume();
        assertEquals("11,98", text(cart.get(), R.id.cart_activity_value_to_pay_tv));
        assertEquals(1, basket().getBasket().length);

        row = row(cart.get());
        row.findViewById(R.id.cart_item_product_container).performClick();
        // Deleting the only line finishes the cart and empties the basket. After a resume, the
        // main screen hides its cart icon.
        row(cart.get()).findViewById(R.id.cart_item_delete_btn).performClick();
        assertTrue(cart.get().isFinishing());
        assertTrue(basket().isBasketEmpty());
        main.pause().resume();
        assertEquals(View.GONE, main.get().findViewById(R.id.action_bar_cart_icon_RL).getVisibility());
    }

    @Test
    public void checkoutShowsTheOrderBarcodeAndClearsTheBasketWhenScanned() throws Exception {
        confirm(openOfferAndAddToCart());
        CartActivity cart = openCart().get();
        cart.findViewById(R.id.confirm_btn).performClick();
        HostApplication.run(1500, -1, 0, 0);
        // The cart's confirm sends the order, and the intent it starts carries the new order's id
        // as "createdId".
        Intent order = shadowOf(cart).peekNextStartedActivity();
        long createdId = order.getLongExtra("createdId", -1);
        assertTrue(createdId > 555);
        ConfirmActivity confirm = follow(cart, ConfirmActivity.class).get();
        HostApplication.run(1000, -1, 0, 0);
        String ean = scan(confirm);
        // The first 12 digits of the scanned code are the order id, zero-padded by %012d. For
        // example, id 556 gives "000000000556". The 13th digit is the check digit.
        assertEquals(String.format("%012d", createdId), ean.substring(0, 12));

        // Leaving the barcode screen asks whether the code was scanned. Answering yes finishes the
        // screen and clears the basket.
        confirm.onBackPressed();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(confirm.getString(R.string.barcode_scan_question), shadowOf(question).getMessage().toString());
        tap(question, DialogInterface.BUTTON_POSITIVE);
        assertTrue(confirm.isFinishing());
        assertTrue(basket().isBasketEmpty());
    }

    @Test
    public void offerNoLongerValidAtCheckoutEmptiesTheCart() {
        main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        // The line goes into the basket directly, without the offer screen. At checkout no screen
        // is started; the not-valid dialog is shown instead.
        basket().addToBasket(line(199, 7)); // added while the offer was valid
        HostApplication.run(1000, -1, 0, 0);
        CartActivity cart = openCart().get();
        cart.findViewById(R.id.confirm_btn).performClick();
        HostApplication.run(1500, -1, 0, 0);
        assertNull(shadowOf(cart).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(cart.getString(R.string.offer_not_valid), shadowOf(dialog).getTitle().toString());
        // The dialog's neutral button closes the cart and empties the basket.
        tap(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(cart.isFinishing());
        assertTrue(basket().isBasketEmpty());
    }

    // ---- the rules the jobs rest on

    /** EAN-13 of the order id: 12 data digits, the check digit added by the writer, bars upright. */
    @Test
    public void barcodeIsTheOrderIdsEan13WithItsCheckDigitAndUprightBars() throws Exception {
        // 400638133393 has 12 digits. Its check digit is (10 - (4+0+3+1+3+9 + 3x(0+6+8+3+3+3)) mod
        // 10) mod 10 = (10 - 89 mod 10) mod 10 = 1, so the reader must return 4006381333931.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmActivity.class).putExtra("createdId", 400638133393L);
        ConfirmActivity confirm = Robolectric.buildActivity(ConfirmActivity.class, intent).setup().get();
        HostApplication.run(1000, -1, 0, 0);
        assertEquals("4006381333931", scan(confirm));
        Bitmap image = barcode(confirm);
        // Each column's top and bottom pixels must match, so every bar runs the full height. A
        // slanted or cut bar would make some column differ.
        for (int x = 0; x < image.getWidth(); x++) {
            assertEquals("column " + x, image.getPixel(x, 0), image.getPixel(x, image.getHeight() - 1));
        }
    }

    /** A deleted line drops the stored order: checkout confirms the basket again instead of reopening the old barcode. */
    @Test
    public void checkoutAfterDeletingALineConfirmsANewOrder() {
        confirm(openOfferAndAddToCart(line(105, 7)));
        CartActivity cart = openCart().get();
        cart.findViewById(R.id.confirm_btn).performClick();
        HostApplication.run(1500, -1, 0, 0);
        ConfirmActivity confirm = follow(cart, ConfirmActivity.class).get();
        confirm.onBackPressed();
        // Answering no leaves the barcode screen without clearing the basket, so the cart can
        // still be edited.
        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE); // not scanned
        row(cart).findViewById(R.id.cart_item_product_container).performClick();
        // One line remains after the delete, so the cart stays open and its confirm can be tapped
        // again.
        row(cart).findViewById(R.id.cart_item_delete_btn).performClick();
        cart.findViewById(R.id.confirm_btn).performClick();
        HostApplication.run(1500, -1, 0, 0);
        // A different createdId shows that the basket was sent again instead of the first order
        // being reused.
        assertNotEquals(confirm.createdId, follow(cart, ConfirmActivity.class).get().createdId);
    }

    /** The basket holds one shop's products: "no" keeps the other shop's basket, "yes" replaces it. */
    @Test
    public void otherShopQuestion() {
        UpdateCartActivity popup = openOfferAndAddToCart(line(106, 8));
        popup.findViewById(R.id.confirm_btn).performClick();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        tap(question, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(popup.isFinishing());
        assertEquals(106, basket().getBasket()[0].getId());

        popup.findViewById(R.id.confirm_btn).performClick();
        // Answering yes closes the popup and leaves offer 101 as the only line.
        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(popup.isFinishing());
        Product[] basket = basket().getBasket();
        assertEquals(1, basket.length);
        assertEquals(101, basket[0].getId());
    }

    /** The sum follows the quantity wheel: blue, with its decimals, while the wheel turns; grey when it rests. */
    @Test
    public void runningSumWhileTheQuantityWheelTurns() {
        UpdateCartActivity popup = openOfferAndAddToCart();
        TextView sum = popup.findViewById(R.id.sum_price_TV);
        assertEquals("Total: 5,99 PLN", sum.getText().toString());
        // Item 99 means quantity 100, and 100 x 5,99 = 599,00. While the finger holds the wheel
        // the sum shows decimals in blue; after release it reads "599" in grey.
        spinTo(wheel(popup.findViewById(R.id.quantity_wheel)), 99, () -> {
            assertEquals("Total: 599,00 PLN", sum.getText().toString());
            assertEquals(popup.getResources().getColor(R.color.text_blue), sum.getCurrentTextColor());
        });
        assertEquals("Total: 599 PLN", sum.getText().toString());
        assertEquals(popup.getResources().getColor(R.color.text_grey), sum.getCurrentTextColor());
    }

    /** Editing a line to another size replaces that line; the quantity wheel starts at the line's quantity. */
    @Test
    public void editingTheSizeReplacesTheLine() {
        UpdateCartActivity popup = openOfferAndAddToCart();
        // Item 3 means quantity 4.
        spinTo(wheel(popup.findViewById(R.id.quantity_wheel)), 3);
        confirm(popup);
        CartActivity cart = openCart().get();
        row(cart).findViewById(R.id.cart_item_product_container).performClick();
        row(cart).findViewById(R.id.cart_item_edit_btn).performClick();
        HostApplication.run(1500, -1, 0, 0);
        UpdateCartActivity edit = follow(cart, UpdateCartActivity.class).get();
        // The edit popup opens at item 3 again, the stored quantity minus one.
        assertEquals(3, wheel(edit.findViewById(R.id.quantity_wheel)).getCurrentItem());
        // Only the size changes, to "1 l". One line remains and it keeps quantity 4.
        spinTo(wheel(edit.findViewById(R.id.cart_attributes_LL)), 1);
        confirm(edit);
        Product[] basket = basket().getBasket();
        assertEquals(1, basket.length);
        assertEquals(Arrays.asList("1 l"), basket[0].getParameterValues());
        assertEquals(4, basket[0].getQuantity());
    }

    /** Deleting the line without a price shows the next line, in the recycled row, with its price. */
    @Test
    public void recycledRowShowsThePriceOfItsLine() {
        main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        Product free = line(301, 7);
        free.setTitle("Apple bag");
        free.setPrice(null);
        basket().addToBasket(free);
        basket().addToBasket(line(105, 7));
        CartActivity cart = openCart().get();
        row(cart).findViewById(R.id.cart_item_product_container).performClick();
        row(cart).findViewById(R.id.cart_item_delete_btn).performClick();
        View row = row(cart);
        assertEquals("Offer 105", text(row, R.id.cart_item_title_TV));
        assertEquals(View.VISIBLE, row.findViewById(R.id.cart_item_price_container).getVisibility());
    }

    /** Closed screens are no longer among the application's connection-state listeners. */
    @Test
    public void closedScreensStopListeningToTheConnectionState() {
        main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        basket().addToBasket(line(105, 7));
        ActivityController<CartActivity> cart = openCart();
        ActivityController<UpdateCartActivity> popup = Robolectric.buildActivity(UpdateCartActivity.class,
                new Intent().putExtra("json", "{\"message\":{\"id\":105,\"title\":\"Offer 105\"}}")).setup();
        // The application's private "listeners" list is read by reflection. The same list object
        // is checked after the screens are destroyed, so removals show up in it.
        List<?> listeners = ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "listeners");
        assertTrue(listeners.contains(cart.get()) && listeners.contains(popup.get()));
        // The destroy goes through pause and stop first, in the order Android uses.
        cart.pause().stop().destroy();
        popup.pause().stop().destroy();
        assertFalse(listeners.contains(cart.get()) || listeners.contains(popup.get()));
    }

    // ---- helpers

    /** Boots the app with the shop's beacon 1/1 far (after putting the given lines in the basket), opens offer
     *  101 from the Neighbourhood list and taps "add to cart"; returns the popup. */
    private UpdateCartActivity openOfferAndAddToCart(Product... inBasket) {
        main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        for (Product p : inBasket) basket().addToBasket(p);
        // The given lines are in the basket before time runs, so they are present when the screens
        // load. Beacon 1/1 is kept at -70 for five seconds so the list fills.
        HostApplication.run(5000, 1, 1, -70);
        main.get().onBackPressed(); // closes the side menu, open while nobody is logged in
        ListView list = main.get().findViewById(R.id.neighborhood_fragment_LV);
        // At beacon 1/1 the list's first, and only, row is offer 101.
        list.getChildAt(0).findViewById(R.id.parallax_item_content_layout_LL).performClick();
        HostApplication.run(1500, 1, 1, -70);
        // The offer screen's class depends on the offer's template, so any Activity is accepted
        // here.
        Activity offer = follow(main.get(), Activity.class).get();
        offer.findViewById(R.id.addToCartBtn).performClick();
        return follow(offer, UpdateCartActivity.class).get();
    }

    /** Back on the main screen, a tap on the action bar's cart. */
    private ActivityController<CartActivity> openCart() {
        // Pausing and resuming refreshes the cart icon and its count from the basket, as when
        // returning from another screen.
        main.pause().resume();
        main.get().findViewById(R.id.action_bar_cart_icon_RL).performClick();
        return follow(main.get(), CartActivity.class);
    }

    /**
     * Builds a minimal basket line with the given id and shop, quantity 1 and the title "Offer "
     * followed by the id.
     */
    private static Product line(int id, int shop) {
        Product p = new Product();
        p.setId(id);
        p.setTitle("Offer " + id);
        p.setPrice("1500");
        p.setQuantity(1);
        p.setShopId(shop);
        return p;
    }

    private static void confirm(UpdateCartActivity popup) {
        popup.findViewById(R.id.confirm_btn).performClick();
        // Time runs with no beacon so the basket update finishes before the caller checks it.
        HostApplication.run(800, -1, 0, 0);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so each started screen can be followed only
        // once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
        try {
            // The started class is loaded by the intent's component name and must be the requested
            // type or a subclass of it. It is built with the same intent so its extras reach it.
            Class<T> started = (Class<T>) Class.forName(next.getComponent().getClassName());
            assertTrue(type.isAssignableFrom(started));
            return Robolectric.buildActivity(started, next).setup().visible();
        } catch (ClassNotFoundException e) {
            // A class that cannot be found becomes an AssertionError, so the test fails rather
            // than throwing a checked exception.
            throw new AssertionError(e);
        }
    }

    private static void tap(AlertDialog dialog, int button) {
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        // Drains the main looper, so work posted by the click runs before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DatabaseAdapter basket() {
        return ((MyApplication) RuntimeEnvironment.getApplication()).getDatabaseAdapter();
    }

    private static View row(CartActivity cart) {
        ListView list = cart.findViewById(R.id.cart_activity_products_LV);
        // populateItems makes the ListView create its child views without a layout pass, so the
        // first child is the first line's row.
        shadowOf(list).populateItems();
        return list.getChildAt(0);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The first wheel in the view (itself or its first attribute row). */
    private static AbstractWheel wheel(View v) {
        // The search is depth-first and returns the first wheel found, or null. In the attributes
        // layout that is the first attribute's wheel, the size.
        if (v instanceof AbstractWheel) return (AbstractWheel) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AbstractWheel w = wheel(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    private static void spinTo(AbstractWheel wheel, int item) {
        spinTo(wheel, item, null);
    }

    /** A finger drags the wheel up slowly until it shows the given item, rests (while held runs), and lets go. */
    private static void spinTo(AbstractWheel wheel, int item, Runnable whileHeld) {
        // One down time is kept for the whole gesture, and each event's time advances by 50 ms.
        long down = SystemClock.uptimeMillis(), t = down;
        float y = 300;
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        // A first step of 40 px comes before the 1 px steps.
        y -= 40;
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, t += 50, MotionEvent.ACTION_MOVE, 50, y, 0));
        // The finger moves up 1 px per step until the wheel reports the wanted item. The loop
        // stops after 5000 steps, so a stuck wheel ends the loop and the final assertion fails.
        for (int i = 0; i < 5000 && wheel.getCurrentItem() < item; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(down, t += 50, MotionEvent.ACTION_MOVE, 50, --y, 0));
        }
        // A move at the same spot 1000 ms later gives the wheel time to come to rest under the
        // finger, so whileHeld sees the held state rather than the released one.
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, t += 1000, MotionEvent.ACTION_MOVE, 50, y, 0));
        if (whileHeld != null) whileHeld.run();
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_UP, 50, y, 0));
        // After release, time runs so any settling scroll ends before the item is checked.
        HostApplication.run(500, -1, 0, 0);
        assertEquals(item, wheel.getCurrentItem());
    }

    private static Bitmap barcode(ConfirmActivity confirm) {
        ImageView image = confirm.findViewById(R.id.barcode_iv);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull("no barcode drawn", image.getDrawable());
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** What a till's scanner reads from the barcode on screen. */
    private static String scan(ConfirmActivity confirm) throws Exception {
        Bitmap image = barcode(confirm);
        // getPixels copies the ARGB values row by row, with a stride of one image width, which is
        // the layout RGBLuminanceSource expects.
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
        // HybridBinarizer turns the luminance into black and white for EAN13Reader. The decoded
        // text includes the check digit. If no code is found, decode throws and the test fails.
        return new EAN13Reader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
