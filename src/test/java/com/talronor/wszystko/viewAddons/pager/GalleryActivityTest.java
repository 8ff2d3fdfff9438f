/*
 * Drives the offer screen's image gallery and GalleryActivity under Robolectric. A tap on an
 * inline image opens GalleryActivity for a result, and the page chosen there comes back to the
 * inline pager. A second test builds GalleryActivity from its own intent, using the
 * gallery_urls_array_key and gallery_start_on_page extras, and checks that the page survives a
 * pause, stop and restart cycle.
 */
package com.talronor.wszystko.viewAddons.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.talronor.wszystko.HostApplication;
import com.talronor.wszystko.R;
import com.talronor.wszystko.activities.templates.OfferTemplatesTest;
import com.talronor.wszystko.activities.templates.wszystko.WszystkoTemplateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The offer's image gallery, its page indicator and the full-screen GalleryActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class GalleryActivityTest {

    @Test
    public void tapOpensFullScreenGalleryAndItsPageComesBack() throws Exception {
        // The offer from openFromNeighbourhood has two images, so both the inline pager and the
        // full-screen gallery have two pages, and the indicator is visible.
        WszystkoTemplateActivity screen = OfferTemplatesTest.open(
                OfferTemplatesTest.openFromNeighbourhood(1, 1, -70, "Orange juice 1 l"));
        View images = screen.findViewById(R.id.productImagesLayout);
        CustomViewPager pager = (CustomViewPager) images.findViewById(R.id.gallery_fragment_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, images.findViewById(R.id.gallery_fragment_indicator).getVisibility());

        pager.getChildAt(0).performClick();
        // The tap starts GalleryActivity for a result, and that intent is reused to build the real
        // activity.
        ShadowActivity.IntentForResult open = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), open.intent.getComponent().getClassName());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open.intent).setup().get();
        assertEquals(2, gallery.getViewPager().getAdapter().getCount());
        gallery.getViewPager().setCurrentItem(1);
        // Pressing back on page 1 finishes the gallery with RESULT_OK.
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());

        // Robolectric does not deliver the result by itself, so the gallery's result code and
        // intent are handed to the offer screen, which then moves its pager to page 1.
        shadowOf(screen).receiveResult(open.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(1, pager.getCurrentItem());
    }

    /** Leaving the app for a moment keeps the full-screen gallery on the page the user swiped to. */
    @Test
    public void galleryResumesOnThePageItWasLeftOn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("gallery_urls_array_key", new String[] { "http://127.0.0.1:18080/images/offer-101.png",
                        "http://127.0.0.1:18080/images/offer-101b.png" })
                .putExtra("gallery_start_on_page", 0);
        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup();
        gallery.get().getViewPager().setCurrentItem(1);
        // A full lifecycle round trip without recreating the activity. The page stays at 1 rather
        // than returning to the start page 0 given in the intent.
        gallery.pause().stop().restart().start().resume();
        assertEquals(1, gallery.get().getViewPager().getCurrentItem());
    }
}
