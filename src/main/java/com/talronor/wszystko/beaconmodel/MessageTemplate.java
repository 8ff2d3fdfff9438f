/*
 * Parses a message's JSON into display fields and converts it to a Product. The constructor reads
 * top-level keys directly, then flattens the "messageParams" array into a map keyed by each
 * entry's templateType. From that map it pulls prices, images, attributes, cart options and button
 * data. Construction never throws: bad entries are logged and skipped, and bad casts end the map
 * step early. getJson keeps the input text so fromJson can rebuild the object.
 */
package com.talronor.wszystko.beaconmodel;

import android.util.Pair;

import com.talronor.wszystko.activities.templates.TemplateType;
import com.talronor.wszystko.data.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageTemplate {

    /**
     * Serialized after "anotherLocalization" is dropped, so a template rebuilt from it lacks that
     * key.
     */
    String json;
    private int id;
    private String title;
    private String description;
    private String logoUrl;
    private TemplateType template;
    private String prevPrice;
    private String currency;
    private long price = -1;
    private int placeId = -1;
    private String button1Url;
    private String button1Title;
    private boolean showCart = false;
    private ArrayList productImages = new ArrayList();
    private String text1;
    private String text2;
    private String stopId;
    private List attributes = new ArrayList();
    private String html;
    private ArrayList cartAttributes = new ArrayList();

    public MessageTemplate(JSONObject jsonObject) {
        // remove changes the caller's JSONObject itself.
        if (jsonObject.has("anotherLocalization")) {
            jsonObject.remove("anotherLocalization");
        }
        json = jsonObject.toString();
        // optInt gives 0 when "id" is missing or not a number.
        id = jsonObject.optInt("id");

        if (jsonObject.has("title")) {
            title = jsonObject.optString("title");
        }

        if (jsonObject.has("logoUrl")) {
            logoUrl = jsonObject.optString("logoUrl");
        }

        if (jsonObject.has("description")) {
            description = jsonObject.optString("description");
        }

        if (jsonObject.has("templateType")) {
            template = TemplateType.fromValue(jsonObject.optString("templateType"));
        }

        // Holds each entry's raw "value", which is a JSONObject, a JSONArray or a primitive. A
        // later entry with the same templateType overwrites an earlier one, and
        // "applicationActions" is stored under the type plus "_actions". For example,
        // {"templateType":"price","value":1999} ends up as "price" -> 1999.
        HashMap map = new HashMap();

        // Without messageParams none of the params are read, so price and placeId stay -1,
        // showCart stays false and the lists stay empty.
        if (jsonObject.has("messageParams")) {
            try {
                JSONArray array = jsonObject.getJSONArray("messageParams");
                for (int i = 0; i < array.length(); i++) {
                    // A malformed entry is logged and skipped without stopping the loop.
                    try {
                        JSONObject obj = array.getJSONObject(i);
                        if (obj.has("templateType")) {
                            String type = obj.getString("templateType");
                            if (obj.has("value")) {
                                if (obj.get("value") instanceof JSONObject) {
                                    map.put(type, obj.getJSONObject("value"));
                                } else if (obj.get("value") instanceof JSONArray) {
                                    map.put(type, obj.getJSONArray("value"));
                                } else {
                                    map.put(type, obj.get("value"));
                                }
                            }
                            if (obj.has("applicationActions")) {
                                map.put(type + "_actions", obj.get("applicationActions"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Each cast below expects the exact JSON type. A mismatch, such as a price sent as
            // text, throws and silently stops every later assignment, while earlier ones stay in
            // place. The prices take any JSON number, including one too large for an int; a
            // fraction of a hundredth is dropped.
            try {
                if (map.containsKey("price")) {
                    Number priceValue = (Number) map.get("price");
                    if (priceValue != null) {
                        price = priceValue.longValue();
                    }
                }
                if (map.containsKey("showCart")) {
                    // Only an integer above 0 turns the cart on; 0, a negative number or a missing
                    // key leaves it off.
                    Integer show = (Integer) map.get("showCart");
                    if (show != null && show > 0) {
                        showCart = true;
                    }
                }
                if (map.containsKey("currency")) {
                    String currencyCode = (String) map.get("currency");
                    if (currencyCode != null && currencyCode.length() > 0) {
                        currency = currencyCode;
                    }
                }
                if (map.containsKey("prevPrice")) {
                    Number prevPriceValue = (Number) map.get("prevPrice");
                    if (prevPriceValue != null) {
                        // Kept as the whole-number text of the value, so 129.99 becomes "129".
                        prevPrice = String.valueOf(prevPriceValue.longValue());
                    }
                }

                if (map.containsKey("stopId")) {
                    String stopIdValue = (String) map.get("stopId");
                    if (stopIdValue != null) {
                        stopId = stopIdValue;
                    }
                }

                if (map.containsKey("html")) {
                    String htmlValue = (String) map.get("html");
                    if (htmlValue != null) {
                        html = htmlValue;
                    }
                }

                {
                    // Added first, so a single "productImage" comes before any "productImages"
                    // entries and becomes the first image that toMessage reads.
                    String imageUrl = (String) map.get("productImage");
                    if (imageUrl != null) {
                        productImages.add(imageUrl);
                    }
                }

                {
                    JSONArray array = (JSONArray) map.get("productImages");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                productImages.add(array.getString(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                {
                    JSONArray array = (JSONArray) map.get("attributes");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                JSONObject obj = array.getJSONObject(i);
                                // optString gives an empty string for a missing attribute or
                                // value, so such pairs are still added.
                                attributes.add(new Pair(obj.optString("attribute"), obj.optString("value")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                {
                    JSONArray array = (JSONArray) map.get("cartAttributes");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                JSONObject obj = array.getJSONObject(i);
                                String type = obj.optString("attribute");
                                // An entry without a "values" array throws here, and only that
                                // attribute is skipped.
                                JSONArray jsonValues = obj.getJSONArray("values");
                                ArrayList values = new ArrayList();
                                for (int m = 0; m < jsonValues.length(); m++) {
                                    String value = jsonValues.getString(m);
                                    values.add(value);
                                }
                                cartAttributes.add(new Pair(type, values));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                if (map.containsKey("placeId")) {
                    // Left at -1 when absent, and toMessage then sets no shop id.
                    placeId = (int) map.get("placeId");
                }

                // Null when the keys are absent.
                text1 = (String) map.get("text1");
                text2 = (String) map.get("text2");

                if (map.containsKey("button1Url")) {
                    button1Url = (String) map.get("button1Url");
                } else {
                    button1Url = null;
                }

                if (map.containsKey("button1Title")) {
                    button1Title = (String) map.get("button1Title");
                } else {
                    button1Title = null;
                }


            } catch (ClassCastException e) {

            } catch (Exception e) {

            }

        }
    }

    /**
     * Returns null instead of throwing when the text isn't valid JSON or construction fails.
     */
    public static MessageTemplate fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return new MessageTemplate(jsonObject);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Builds a Product with quantity 1. It sets the price only when it is 0 or more, as decimal
     * text such as "1999", and the shop id only when placeId was given. The first image URL goes
     * into the Product's description, this template's description into its product image URL, and
     * the old price into its subtitle.
     */
    public Product toMessage() {
        Product message = new Product();
        message.setId(id);
        message.setTitle(title);
        if (price >= 0) {
            message.setPrice("" + price);
        }
        message.setLogoUrl(logoUrl);
        if (productImages.size() > 0) {
            message.setDescription((String) productImages.get(0));
        }
        message.setQuantity(1);
        if (placeId > -1) {
            message.setShopId(placeId);
        }
        message.setCurrency(currency);
        message.setProductImageUrl(description);
        message.setSubtitle(prevPrice);
        return message;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public TemplateType getTemplate() {
        return template;
    }

    public long getPrice() {
        return price;
    }

    public String getOldPrice() {
        return prevPrice;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Returns the internal list itself, so changes made by a caller show up in this template; the
     * raw list is handed out under a String element type.
     */
    public ArrayList<String> getImageUrls() {
        return productImages;
    }

    public boolean isCartAvailable() {
        return showCart;
    }

    public String getText1() {
        return text1;
    }

    public String getText2() {
        return text2;
    }

    public List getAttributes() {
        return attributes;
    }

    /**
     * The live internal list, where each element is a Pair of an attribute name and an ArrayList
     * of its value strings.
     */
    public ArrayList getCartAttributes() {
        return cartAttributes;
    }

    public String getJson() {
        return json;
    }

    public String getButton1Url() {
        return button1Url;
    }

    public String getButton1Title() {
        return button1Title;
    }

    public String getStopId() {
        return stopId;
    }

    public String getHtml() {
        return html;
    }
}
