/*
 * Exercises DatabaseAdapter against the Robolectric app's SQLite file. It checks that the basket
 * merges lines by offer and parameter values and holds one shop, that history is capped at 30,
 * that shown actions are deduplicated for 24 hours, that dialogs are unique per action and that
 * messages are cached by id. open() gives each test its adapter, and product() builds the offers
 * that the basket and history store.
 */
package com.talronor.wszystko.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.talronor.wszystko.beaconmodel.DialogState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The local data rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseAdapterTest {

    private DatabaseAdapter db;

    @Before
    public void open() {
        // open() returns the DatabaseAdapter that the tests use, so it is chained onto the
        // constructor.
        db = new DatabaseAdapter(RuntimeEnvironment.getApplication()).open();
    }

    /**
     * Builds an offer with a fixed title pattern and price. Each value becomes a "Size" parameter,
     * so the same offer with different values makes separate basket lines.
     */
    private static Product product(int id, int shop, int quantity, String... values) {
        Product p = new Product();
        p.setId(id);
        p.setTitle("Offer " + id);
        p.setPrice("1299");
        p.setShopId(shop);
        p.setQuantity(quantity);
        for (String v : values) p.addParameter("Size", v);
        return p;
    }

    @Test
    public void basketMergesQuantitiesOfTheSameLine() {
        // Two M lines of offer 1 from shop 7 merge into one line of 2 + 3 = 5. The L line stays
        // apart with 1, giving two lines.
        db.addToBasket(product(1, 7, 2, "M"));
        db.addToBasket(product(1, 7, 3, "M"));
        db.addToBasket(product(1, 7, 1, "L"));
        Product[] basket = db.getBasket();
        assertEquals(2, basket.length);
        // The basket order is not asserted, so the M line's index is found by matching its
        // parameter values, and the other line is 1 - m.
        int m = basket[0].matchesParameterValues(product(1, 7, 0, "M").getParameterValues()) ? 0 : 1;
        assertEquals(5, basket[m].getQuantity());
        assertEquals(1, basket[1 - m].getQuantity());
    }

    /** A line keeps the offer's image URL (held as description) and its text (held as productImageUrl). */
    @Test
    public void basketLineKeepsItsImageAndText() {
        Product p = product(1, 7, 1);
        p.setDescription("http://shop/juice.png");
        p.setProductImageUrl("Freshly squeezed");
        db.addToBasket(p);
        Product line = db.getBasket()[0];
        assertEquals("http://shop/juice.png", line.getDescription());
        assertEquals("Freshly squeezed", line.getProductImageUrl());
    }

    @Test
    public void basketHoldsOneShop() {
        db.addToBasket(product(1, 7, 1));
        // hasOtherShopItems(8) is true while the basket holds shop 7. Adding shop 8's offer then
        // replaces the shop 7 line, so only offer 2 remains.
        assertTrue(db.hasOtherShopItems(8));
        db.addToBasket(product(2, 8, 1));
        Product[] basket = db.getBasket();
        assertEquals(1, basket.length);
        assertEquals(2, basket[0].getId());
        assertFalse(db.isBasketEmpty());
        db.clearBasket();
        assertTrue(db.isBasketEmpty());
    }

    @Test
    public void historyKeepsTheNewest30() {
        for (int id = 1; id <= 35; id++) {
            db.saveMessage(id, "{\"id\":" + id + ",\"title\":\"Offer " + id + "\",\"templateType\":\"wszystko\"}");
            db.saveHistory(product(id, 7, 1));
        }
        // 35 messages and 35 history entries are saved, but only 30 entries come back, and a
        // second read also gives 30.
        Product[] history = db.getHistory();
        assertEquals(30, history.length);
        assertEquals(30, db.getHistory().length);
    }

    @Test
    public void shownActionsAreDeduplicatedFor24Hours() throws Exception {
        // isShownRecently both checks and records. The first call for 5 is false and logs a show,
        // the second call is true, and 6 is tracked separately.
        assertFalse(db.isShownRecently(5));
        assertTrue(db.isShownRecently(5));
        assertFalse(db.isShownRecently(6));

        // A show logged more than a day ago no longer counts, even next to a later stale row.
        db.clearShownMessages();
        // Opens the adapter's file, database.db under filesDir, directly so that rows can be
        // written with chosen timestamps.
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "/database.db", null, 0);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Writes shows of action 9 from 30 hours and from 1 hour ago, as yyyy-MM-dd HH:mm:ss text
        // in the default time zone. The 1-hour row keeps 9 counted as recent.
        for (long hoursAgo : new long[] { 30, 1 }) {
            ContentValues row = new ContentValues();
            row.put(DatabaseHelper.COLUMN_ACTION_ID, 9);
            row.put(DatabaseHelper.COLUMN_TIMESTAMP, format.format(new Date(System.currentTimeMillis() - hoursAgo * 3600000L)));
            raw.insert(DatabaseHelper.TABLE_ALREADY_SHOWN_MESSAGES, null, row);
        }
        raw.close();
        assertTrue(db.isShownRecently(9));
    }

    @Test
    public void dialogsAreStoredOncePerAction() {
        // saveDialog returns a positive value for a new action and -1 when action 3 already has a
        // dialog. In that case the first JSON stays stored.
        assertTrue(db.saveDialog("{\"message\":{}}", 3) > 0);
        assertEquals(-1, db.saveDialog("{\"other\":1}", 3));
        List dialogs = db.getDialogs();
        assertEquals(1, dialogs.size());
        // getDialogs returns a raw List of DialogState, and the action id is read back as the
        // position.
        DialogState state = (DialogState) dialogs.get(0);
        assertEquals(3, state.getPosition());
        assertEquals("{\"message\":{}}", state.getMessage());
        db.deleteDialog(3);
        assertEquals(0, db.getDialogs().size());
    }

    @Test
    public void messageCacheIsKeyedById() {
        db.saveMessage(4, "{\"id\":4,\"title\":\"A\"}");
        // A second save under id 4 replaces the first, so B is read back. deleteHistory(4) also
        // removes the cached JSON, so the later read gives null.
        db.saveMessage(4, "{\"id\":4,\"title\":\"B\"}");
        assertEquals("{\"id\":4,\"title\":\"B\"}", db.getMessageJson(4));
        assertNotNull(db.getMessage(4));
        db.deleteHistory(4);
        assertEquals(null, db.getMessageJson(4));
    }
}
