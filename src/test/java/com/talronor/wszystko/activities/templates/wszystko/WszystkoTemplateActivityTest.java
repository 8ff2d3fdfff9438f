/*
 * Tests of the wszystko offer screen, opened three ways: from Neighbourhood through the
 * OfferTemplatesTest helpers, from a hand-built intent whose "json" extra holds the offer, and
 * from the History tab through HistoryFragmentTest. Each test then reads the visible text of the
 * parallax scroll view, header colours, the add-to-cart button, toasts and the started intents.
 */
package com.talronor.wszystko.activities.templates.wszystko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.talronor.wszystko.HostApplication;
import com.talronor.wszystko.R;
import com.talronor.wszystko.activities.HistoryFragmentTest;
import com.talronor.wszystko.activities.MainActivity;
import com.talronor.wszystko.activities.UpdateCartActivity;
import com.talronor.wszystko.activities.templates.OfferTemplatesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The "wszystko" offer screen opened from the Neighbourhood list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class WszystkoTemplateActivityTest {

    @Test
    public void showsHeaderAttributesAndAddsToCart() throws Exception {
        // Beacon 1/1 at -70 lists "Orange juice 1 l", and tapping its row gives the intent whose
        // "json" extra the cart check reuses.
        Intent intent = OfferTemplatesTest.openFromNeighbourhood(1, 1, -70, "Orange juice 1 l");
        WszystkoTemplateActivity screen = OfferTemplatesTest.open(intent);
        String shown = OfferTemplatesTest.texts(screen.findViewById(R.id.template_wszystko_parallax_SV));
        assertTrue(shown, shown.contains("Orange juice 1 l|"));
        assertTrue(shown, shown.contains("5,99 PLN|"));
        assertTrue(shown, shown.contains("8,99 PLN|"));
        // Label and value texts follow each other in layout order, so each attribute appears as
        // "label|value|".
        assertTrue(shown, shown.contains("Volume:|1 l|Origin:|Spain|"));
        assertTrue(shown, shown.contains("Size:|"));
        View add = screen.findViewById(R.id.addToCartBtn);
        assertEquals(View.VISIBLE, add.getVisibility());
        // Adding starts UpdateCartActivity with the same offer JSON and finishes this screen.
        add.performClick();
        Intent cart = shadowOf(screen).getNextStartedActivity();
        assertEquals(UpdateCartActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals(intent.getStringExtra("json"), cart.getStringExtra("json"));
        assertTrue(screen.isFinishing());
    }

    /** An offer without images opens with its header collapsed, in the header's blue with the price in white. */
    @Test
    public void offerWithoutImagesOpensCollapsedInTheHeaderColours() throws Exception {
        // Offer 199 carries only a price of 1500 and a PLN currency, with no image parameters.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WszystkoTemplateActivity.class).putExtra("json",
                "{\"message\":{\"id\":199,\"title\":\"Winter sale\",\"templateType\":\"wszystko\",\"messageParams\":["
                        + "{\"templateType\":\"price\",\"value\":1500},{\"templateType\":\"currency\",\"value\":\"PLN\"}]}}");
        WszystkoTemplateActivity screen = OfferTemplatesTest.open(intent);
        assertEquals(screen.getResources().getColor(R.color.blue),
                ((ColorDrawable) screen.findViewById(R.id.header_LL).getBackground()).getColor());
        assertEquals(screen.getResources().getColor(R.color.text_white),
                ((TextView) screen.findViewById(R.id.price_TV)).getCurrentTextColor());
    }

    @Test
    public void openedFromHistoryShowsTheServersNewerCopyWithoutCart() throws Exception {
        // Stores offer 101 in history under the title "Orange juice", unlike the "Orange juice 1
        // l" the server returns.
        HistoryFragmentTest.seen(101, "Orange juice"); // cached under an older title
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        HistoryFragmentTest.tap(HistoryFragmentTest.historyTab(main), "Orange juice");
        WszystkoTemplateActivity screen = OfferTemplatesTest.open(shadowOf(main.get()).getNextStartedActivity());
        // The update_offer toast means the server's copy replaced the cached one; the next check
        // sees the server title and price.
        assertEquals(screen.getString(R.string.update_offer), ShadowToast.getTextOfLatestToast());
        String shown = OfferTemplatesTest.texts(screen.findViewById(R.id.template_wszystko_parallax_SV));
        assertTrue(shown, shown.contains("Orange juice 1 l|") && shown.contains("5,99 PLN|"));
        // A screen opened from history hides the add-to-cart button.
        assertEquals(View.GONE, screen.findViewById(R.id.addToCartBtn).getVisibility());
    }
}
