/*
 * Keeps the app's local data in one SQLite file: message JSON keyed by id, a history of viewed
 * message ids, a basket of product rows, a log of when each message id was last shown, and pending
 * dialog JSON. After construction, open() must run before any other instance method, since it sets
 * the database handle they all use. History is turned back into products by loading each id's
 * stored JSON through getMessage. A product's parameter lists become one text column each through
 * joinList, and splitList turns that text back into arrays.
 */
package com.talronor.wszystko.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talronor.wszystko.beaconmodel.DialogState;
import com.talronor.wszystko.beaconmodel.MessageTemplate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseAdapter {

	private SQLiteDatabase database;
	/**
	 * Static, so every instance shares the last context passed to any constructor, and open()
	 * resolves the file path through it.
	 */
	private static Context context;
	private DatabaseHelper helper;
	/**
	 * Timestamps are written as local time in this pattern and parsed back with it in
	 * isShownRecently, so rows written under another pattern would fail to parse.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public DatabaseAdapter(Context context) {
		super();
		DatabaseAdapter.context = context;
	}

	/**
	 * Joins the elements in order with "__;__" between them, so ["red", "XL"] gives "red__;__XL".
	 * A null or empty list gives "". The result is also the lookup key for basket rows, so two
	 * products match only when their values are equal and in the same order.
	 */
	public static String joinList(ArrayList list) {
		if (list == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		String prefix = "";
		// Each element is cast to String, so a list holding any other type throws
		// ClassCastException here.
		for (String s : (ArrayList<String>) list) {
			sb.append(prefix);
			prefix = "__;__";
			sb.append(s);
		}
		return sb.toString();
	}

	/**
	 * Reverses joinList: "red__;__XL" gives ["red", "XL"]. An empty string gives one empty
	 * element, and trailing empty parts are dropped, as usual for String.split.
	 */
	public static String[] splitList(String s) {
		return s.split("__;__");
	}

	/**
	 * Returns this, so a caller can chain open() onto the constructor.
	 */
	public DatabaseAdapter open() {
		// The file sits in the app's private files directory, at schema version 14.
		helper = new DatabaseHelper(context, context.getFilesDir().getAbsolutePath() + "/database.db", null,
				14);

		try {
			database = helper.getWritableDatabase();
		} catch (SQLException e) {
			// If a writable handle cannot be had, a read-only one is used, and later inserts,
			// updates and deletes go through that handle.
			database = helper.getReadableDatabase();
		}
		return this;
	}

	/**
	 * Inserts or replaces the JSON for one message id and stamps it with the current time. It
	 * returns the number of rows updated when the id exists, or else the new row id, or -1 if the
	 * insert fails.
	 */
	public long saveMessage(int id, String json) {

		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.COLUMN_MESSAGE_ID, id);
		values.put(DatabaseHelper.COLUMN_MESSAGE_JSON, json);
		Date d = new Date();
		values.put(DatabaseHelper.COLUMN_TIMESTAMP, dateFormat.format(d));
		Cursor cursor = database.query(DatabaseHelper.TABLE_MESSAGES, null,
				DatabaseHelper.COLUMN_MESSAGE_ID + "=? ", new String[] { String.valueOf(id) }, null, null, null);
		long ret = -1;
		if (cursor != null)
			if (cursor.moveToFirst()) {
				cursor.close();
				ret = database
						.update(DatabaseHelper.TABLE_MESSAGES, values, DatabaseHelper.COLUMN_MESSAGE_ID + "=? ",
								new String[] { String.valueOf(id) });
			} else {
				cursor.close();
				ret = database.insert(DatabaseHelper.TABLE_MESSAGES, null, values);
			}
		else {
			ret = database.insert(DatabaseHelper.TABLE_MESSAGES, null, values);
		}
		return ret;
	}

	public boolean deleteMessage(int id) {
		return database.delete(DatabaseHelper.TABLE_MESSAGES, DatabaseHelper.COLUMN_MESSAGE_ID + "=?",
				new String[] { String.valueOf(id) }) > 0;
	}

	/**
	 * Records that a product's message id was viewed. A repeat view only refreshes the timestamp,
	 * which moves it to the front of getHistory's newest-first order. Only the id and time are
	 * kept; the product data is read back from the messages table.
	 */
	public long saveHistory(Product product) {
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.COLUMN_MESSAGE_ID, product.getId());
		Date d = new Date();
		values.put(DatabaseHelper.COLUMN_TIMESTAMP, dateFormat.format(d));
		Cursor cursor = database.query(DatabaseHelper.TABLE_HISTORY, null,
				DatabaseHelper.COLUMN_MESSAGE_ID + "=? ", new String[] { String.valueOf(product.getId()) }, null,
				null, null);
		long ret = -1;
		if (cursor != null)
			if (cursor.moveToFirst()) {
				cursor.close();
				ret = database.update(DatabaseHelper.TABLE_HISTORY, values, DatabaseHelper.COLUMN_MESSAGE_ID + "=? ",
						new String[] { String.valueOf(product.getId()) });
			} else {
				cursor.close();
				ret = database.insert(DatabaseHelper.TABLE_HISTORY, null, values);
			}
		else {
			ret = database.insert(DatabaseHelper.TABLE_HISTORY, null, values);
		}
		return ret;
	}

	/**
	 * Adds dialog JSON for an action id only if none is stored yet. An existing entry is kept
	 * unchanged and -1 is returned; otherwise the result is the new row id.
	 */
	public long saveDialog(String jsonDialog, int messageId) {
		Cursor cursor = database.query(DatabaseHelper.TABLE_DIALOGS, null, DatabaseHelper.COLUMN_ACTION_ID + "=?",
				new String[] { String.valueOf(messageId) }, null, null, null);
		long ret = -1;
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.COLUMN_ACTION_ID, messageId);
		values.put(DatabaseHelper.COLUMN_MESSAGE_JSON, jsonDialog);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				cursor.close();
				ret = -1;
			} else {
				cursor.close();
				ret = database.insert(DatabaseHelper.TABLE_DIALOGS, null, values);
			}
		} else {
			ret = database.insert(DatabaseHelper.TABLE_DIALOGS, null, values);
		}
		return ret;
	}

	public boolean deleteHistory(int id) {
		// The stored message JSON with the same id is removed as well, but only the history
		// deletion decides the returned value.
		deleteMessage(id);
		return database.delete(DatabaseHelper.TABLE_HISTORY, DatabaseHelper.COLUMN_MESSAGE_ID + "=?",
				new String[] { String.valueOf(id) }) > 0;
	}

	/**
	 * A basket row is found by product id plus joined parameter values, so one product with
	 * different parameters takes separate rows. On a match every column is overwritten and the
	 * quantities are added: 2 stored plus 3 added stores 5. The result is the number of rows
	 * updated, or the new row id on insert.
	 */
	public long addToBasket(Product product) {
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.COLUMN_MESSAGE_ID, product.getId());

		values.put(DatabaseHelper.COLUMN_PRICE, product.getPrice());
		values.put(DatabaseHelper.COLUMN_TITLE, product.getTitle());
		values.put(DatabaseHelper.COLUMN_QUANTITY, product.getQuantity());
		values.put(DatabaseHelper.COLUMN_LOGO_URL, product.getLogoUrl());
		values.put(DatabaseHelper.COLUMN_PRODUCT_IMAGE, product.getDescription());
		values.put("Description", product.getProductImageUrl());
		values.put(DatabaseHelper.COLUMN_PARAMETER_KEYS, joinList(product.getParameterKeys()));
		values.put(DatabaseHelper.COLUMN_PARAMETER_VALUES, joinList(product.getParameterValues()));
		values.put(DatabaseHelper.COLUMN_SHOP_ID, product.getShopId());
		// the basket only holds products of one shop
		if (database.delete(DatabaseHelper.TABLE_BASKET, DatabaseHelper.COLUMN_SHOP_ID + "!=?",
				new String[] { String.valueOf(product.getShopId()) }) > 0) {
		}
		long ret = -1;
		Cursor cursor = database
				.query(DatabaseHelper.TABLE_BASKET, null, DatabaseHelper.COLUMN_MESSAGE_ID + "=? AND "
						+ DatabaseHelper.COLUMN_PARAMETER_VALUES + "=? ",
						new String[] { String.valueOf(product.getId()), joinList(product.getParameterValues()) }, null,
						null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// product is already in the basket, so just increase quantity
				int quantity = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COLUMN_QUANTITY));
				cursor.close();
				quantity += product.getQuantity();
				values.put(DatabaseHelper.COLUMN_QUANTITY, quantity);
				ret = database.update(DatabaseHelper.TABLE_BASKET, values,
						DatabaseHelper.COLUMN_MESSAGE_ID + "=? AND " + DatabaseHelper.COLUMN_PARAMETER_VALUES + "=? ",
						new String[] { String.valueOf(product.getId()), joinList(product.getParameterValues()) });
			} else {
				cursor.close();
				ret = database.insert(DatabaseHelper.TABLE_BASKET, null, values);
			}
		} else {
			ret = database.insert(DatabaseHelper.TABLE_BASKET, null, values);
		}
		return ret;
	}

	/**
	 * Answers whether any basket row belongs to a shop other than shopId; an empty basket gives
	 * false.
	 */
	public boolean hasOtherShopItems(int shopId) {
		Cursor cursor = database.query(DatabaseHelper.TABLE_BASKET, null, DatabaseHelper.COLUMN_SHOP_ID + "!=?",
				new String[] { String.valueOf(shopId) }, null, null, null);
		boolean other = (cursor != null && cursor.getCount() > 0) ? true : false;
		if (cursor != null)
			cursor.close();
		return other;
	}

	/**
	 * Returns history products newest first, and prunes as it goes: rows with an id below 1 or
	 * with missing or unparseable JSON are deleted. With 35 valid rows, the 30 newest are returned
	 * and the 5 oldest are deleted, together with their message JSON. It returns null only if the
	 * query yields no cursor.
	 */
	public Product[] getHistory() {
		Cursor cursor = database.query(DatabaseHelper.TABLE_HISTORY, null, null, null, null, null,
				DatabaseHelper.COLUMN_TIMESTAMP + " DESC");
		ArrayList<Product> products = null;
		if (cursor != null) {
			products = new ArrayList<>(cursor.getCount());
			if (cursor.moveToFirst()) {

				for (int i = 0; i < cursor.getCount(); i++) {
					int id = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COLUMN_MESSAGE_ID));
					MessageTemplate msg = getMessage(id);
					if (msg == null || id < 1)
						deleteHistory(id);
					else {
						// history keeps at most 30 entries
						if (products.size() >= 30) {
							deleteHistory(id);
						} else {
							products.add(msg.toMessage());
						}
					}
					cursor.moveToNext();
				}
			}
			cursor.close();
		}

		return products != null ? products.toArray(new Product[products.size()]) : null;
	}

	/**
	 * Gives the raw JSON stored for the id, or null when no row has it.
	 */
	public String getMessageJson(int messageId) {
		Cursor cursor = database.query(DatabaseHelper.TABLE_MESSAGES, null,
				DatabaseHelper.COLUMN_MESSAGE_ID + "=? ", new String[] { String.valueOf(messageId) }, null, null,
				null);
		if (cursor != null)
			if (cursor.moveToFirst()) {
				String json = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_MESSAGE_JSON));
				cursor.close();
				return json;
			} else
				cursor.close();
		return null;
	}

	/**
	 * Returns null when nothing is stored. If parsing throws JSONException, the stored row is
	 * deleted, so later calls also get null.
	 */
	public MessageTemplate getMessage(int messageId) {
		String json = getMessageJson(messageId);
		if (json != null)
			try {
				return new MessageTemplate(new JSONObject(json));
			} catch (JSONException e) {
				deleteMessage(messageId);
			}
		return null;
	}

	/**
	 * Rebuilds basket products sorted by title and then by joined parameter values; the array has
	 * one slot per row.
	 */
	public Product[] getBasket() {
		Cursor cursor = database.query(DatabaseHelper.TABLE_BASKET, null, null, null, null, null,
				DatabaseHelper.COLUMN_TITLE + " ASC, " + DatabaseHelper.COLUMN_PARAMETER_VALUES + " ASC");
		Product[] products = new Product[cursor.getCount()];

		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {

				for (int i = 0; i < cursor.getCount(); i++) {
					Product product = new Product();
					product.setTitle(cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_TITLE)));
					product.setId(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COLUMN_MESSAGE_ID)));
					product.setPrice(cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_PRICE)));
					product.setQuantity(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COLUMN_QUANTITY)));
					product.setLogoUrl(cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_LOGO_URL)));
					product.setDescription(cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_PRODUCT_IMAGE)));
					product.setProductImageUrl(
							cursor.getString(cursor.getColumnIndex("Description")));
					// A product saved without parameters has "" in this column, so its parameter
					// lists stay null instead of becoming a single empty element.
					if (!cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_PARAMETER_KEYS)).equals(""))
						product.setParameters(
								splitList(
										cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_PARAMETER_KEYS))),
								splitList(cursor
										.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_PARAMETER_VALUES))));
					product.setShopId(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COLUMN_SHOP_ID)));
					products[i] = product;
					cursor.moveToNext();
				}
			}
		}
		cursor.close();
		return products;
	}

	/**
	 * Overwrites the basket row that matches the product's id and joined parameter values, setting
	 * the quantity rather than adding to it as addToBasket does. It never inserts: when no row
	 * matches, it logs and returns -1, and otherwise it returns the number of rows changed.
	 */
	public long updateBasketItem(Product product) {
		long ret = -1;
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.COLUMN_MESSAGE_ID, product.getId());
		values.put(DatabaseHelper.COLUMN_PRICE, product.getPrice());
		values.put(DatabaseHelper.COLUMN_TITLE, product.getTitle());
		values.put(DatabaseHelper.COLUMN_QUANTITY, product.getQuantity());
		values.put(DatabaseHelper.COLUMN_LOGO_URL, product.getLogoUrl());
		values.put(DatabaseHelper.COLUMN_PRODUCT_IMAGE, product.getDescription());
		values.put("Description", product.getProductImageUrl());
		values.put(DatabaseHelper.COLUMN_PARAMETER_KEYS, joinList(product.getParameterKeys()));
		values.put(DatabaseHelper.COLUMN_PARAMETER_VALUES, joinList(product.getParameterValues()));
		values.put(DatabaseHelper.COLUMN_SHOP_ID, product.getShopId());
		Cursor cursor = database
				.query(DatabaseHelper.TABLE_BASKET, null, DatabaseHelper.COLUMN_MESSAGE_ID + "=? AND "
						+ DatabaseHelper.COLUMN_PARAMETER_VALUES + "=? ",
						new String[] { String.valueOf(product.getId()), joinList(product.getParameterValues()) }, null,
						null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				cursor.close();
				ret = database.update(DatabaseHelper.TABLE_BASKET, values,
						DatabaseHelper.COLUMN_MESSAGE_ID + "=? AND " + DatabaseHelper.COLUMN_PARAMETER_VALUES + "=? ",
						new String[] { String.valueOf(product.getId()), joinList(product.getParameterValues()) });
			} else {
				cursor.close();
				ret = -1;
				Log.e("DBAdapter", "No product to update in the cart with product id = [" + product.getId() + "]");
			}
		} else {
			Log.e("DBAdapter", "No product to update in the with with product id = [" + product.getId() + "]");
			ret = -1;
		}
		return ret;
	}

	public boolean clearBasket() {
		return database.delete(DatabaseHelper.TABLE_BASKET, null, null) > 0;
	}

	/**
	 * Only the row whose joined values equal the product's current values is removed, so
	 * parameters changed since adding will not match.
	 */
	public boolean removeFromBasket(Product product) {
		return database.delete(DatabaseHelper.TABLE_BASKET,
				DatabaseHelper.COLUMN_MESSAGE_ID + "=? AND " + DatabaseHelper.COLUMN_PARAMETER_VALUES + "=? ",
				new String[] { String.valueOf(product.getId()), joinList(product.getParameterValues()) }) > 0;
	}

	/**
	 * Loads the whole basket just to count it.
	 */
	public boolean isBasketEmpty() {
		Product[] b = getBasket();
		return (b != null && b.length > 0) ? false : true;

	}

	public boolean clearShownMessages() {
		return database.delete(DatabaseHelper.TABLE_ALREADY_SHOWN_MESSAGES, null, null) > 0;
	}

	/**
	 * Returns true if messageId was recorded as shown within the last 24 hours. In every other
	 * case it records a show at the current time and returns false, so one call both checks and
	 * marks. Rows older than that are deleted during the check, and a row whose timestamp fails to
	 * parse is skipped.
	 */
	public boolean isShownRecently(int messageId) {
		boolean show = false;
		Cursor cursor = database.query(DatabaseHelper.TABLE_ALREADY_SHOWN_MESSAGES, null,
				DatabaseHelper.COLUMN_ACTION_ID + "=?", new String[] { String.valueOf(messageId) }, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() == 0) {
				cursor.close();
				Date d = new Date();
				insertShownMessage(messageId, d);

			} else {
				Date d = new Date();
				if (cursor.moveToFirst()) {
					List<Integer> toDelete = new ArrayList<>();
					List<Integer> recentList = new ArrayList<>();
					for (int i = 0; i < cursor.getCount(); i++) {
						try {
							Date shownTimestamp = dateFormat
									.parse(cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_TIMESTAMP)));
							// entries older than one day are forgotten
							if ((shownTimestamp.getTime() + 86400000L) < d.getTime()) {
								toDelete.add(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COLUMN_ACTION_ID)));
							} else {
								recentList.add(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COLUMN_ACTION_ID)));
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
						cursor.moveToNext();
					}
					cursor.close();
					if (toDelete != null && !toDelete.isEmpty()) {
						for (int id : toDelete) {
							deleteShownMessage(id);
						}
					}
					if (recentList != null && !recentList.isEmpty()) {
						show = true;
					} else {
						insertShownMessage(messageId, d);
					}
				} else {
					cursor.close();
					insertShownMessage(messageId, new Date());
				}
			}
		} else {
			insertShownMessage(messageId, new Date());
		}
		return show;
	}

	/**
	 * The timestamp is written through dateFormat instead of the column default so that
	 * isShownRecently can parse it back.
	 */
	private void insertShownMessage(int id, Date d) {

		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.COLUMN_ACTION_ID, id);
		values.put(DatabaseHelper.COLUMN_TIMESTAMP, dateFormat.format(d));
		database.insert(DatabaseHelper.TABLE_ALREADY_SHOWN_MESSAGES, null, values);
	}

	/**
	 * Removes every row with this action id, not one single row.
	 */
	private boolean deleteShownMessage(int id) {
		return database.delete(DatabaseHelper.TABLE_ALREADY_SHOWN_MESSAGES, DatabaseHelper.COLUMN_ACTION_ID + "=?",
				new String[] { String.valueOf(id) }) > 0;
	}

	/**
	 * Returns one DialogState per stored row, with the action id as its position and the raw JSON
	 * as its message. The list is empty, never null, when nothing is stored.
	 */
	public List getDialogs() {
		List<DialogState> list = new ArrayList<>();
		Cursor cursor = database.query(DatabaseHelper.TABLE_DIALOGS, null, null, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i++) {
					String json = cursor.getString(cursor.getColumnIndex(DatabaseHelper.COLUMN_MESSAGE_JSON));
					int actionId = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.COLUMN_ACTION_ID));
					DialogState dialogState = new DialogState();
					dialogState.setPosition(actionId);
					dialogState.setMessage(json);
					list.add(dialogState);
					cursor.moveToNext();

				}
			}
			cursor.close();
		}
		return list;
	}

	public boolean deleteDialog(int actionId) {
		return database.delete(DatabaseHelper.TABLE_DIALOGS, DatabaseHelper.COLUMN_ACTION_ID + "=?",
				new String[] { String.valueOf(actionId) }) > 0;
	}
}
