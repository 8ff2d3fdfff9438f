/*
 * Builds MainActivity through its full lifecycle into a visible window and advances the app with
 * HostApplication.run while the beacon keeps advertising at -70. It then draws the decor view into
 * a bitmap and walks the view tree for its texts. Native graphics mode makes the bitmap hold real
 * pixels, and the qualifiers fix a 360 by 640 dp screen.
 */
package com.talronor.wszystko;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talronor.wszystko.activities.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): boots the app from its manifest on Robolectric with the stub server, Bluetooth LE on, a
 * location fix and the shop's beacon 1/1 in range, runs the main looper for a few seconds, closes the side menu
 * with Back, saves the window to
 * target/screen.png and prints the texts on screen. Not a test: run it on purpose with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = HostApplication.class, qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        HostApplication.run(6000, 1, 1, -70);
        activity.onBackPressed(); // closes the side menu, which opens by itself while nobody is logged in
        HostApplication.run(1000, 1, 1, -70);
        View window = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // The path is relative to the working directory; the folder must already exist, or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png; texts on screen:");
        printTexts(window);
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!view.isShown()) return;
        // Buttons and edit fields are TextViews too and are printed as well; the output follows
        // child order, depth first.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
