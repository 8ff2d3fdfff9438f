/*
 * Test helpers that drive the side menu the way a user would, all working inside whatever fragment
 * sits in menu_fragment_container. text and fields flatten that fragment's view tree with collect.
 * tap and click then act on a view and advance the host through run so the work the click posted
 * can finish. logIn chains tap, type and click in that order, so the account menu must be on top
 * when it is called. server reads the local stub backend directly over HTTP and returns the
 * response body, whether or not the request failed.
 */
package com.talronor.wszystko.activities.menu;

import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talronor.wszystko.HostApplication;
import com.talronor.wszystko.R;
import com.talronor.wszystko.activities.MainActivity;
import com.talronor.wszystko.activities.menu.widget.SideMenu;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Test-side steps of a person using the side menu (no app code). */
final class Menus {
    private Menus() {
    }

    /**
     * Lets the host run for millis, passing -1, 0, 0 where the beacon tests pass beacon values
     * such as 1, 1, -70.
     */
    static void run(long millis) {
        HostApplication.run(millis, -1, 0, 0);
    }

    /**
     * The decor view's first child is cast to SideMenu, so this throws a ClassCastException if the
     * window's layout is different.
     */
    static SideMenu side(MainActivity a) {
        return (SideMenu) ((ViewGroup) a.getWindow().getDecorView()).getChildAt(0);
    }

    /**
     * Returns null when no fragment is in the container, and callers then fail on getView.
     */
    static Fragment top(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.menu_fragment_container);
    }

    /** The shown view whose text is the given one. */
    static TextView text(View root, String text) {
        // The tree is flattened depth-first with the parent before its children, so the first
        // shown match in that order wins; hidden or unattached matches are skipped, and null means
        // none was found.
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View v : all) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return (TextView) v;
        }
        return null;
    }

    /** Taps the shown text as a person would: the tap goes to the nearest view that handles it. */
    static void tap(MainActivity a, String text) {
        View v = text(top(a).getView(), text);
        assertNotNull("no shown \"" + text + "\"", v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        // 300 ms gives the menu time to swap screens before the next step looks at top(a).
        run(300);
    }

    static void tap(MainActivity a, int textRes) {
        tap(a, a.getString(textRes));
    }

    static void click(MainActivity a, int id) {
        top(a).getView().findViewById(id).performClick();
        run(300);
    }

    /** Opens Log in from the account menu and logs in with e-mail and password. */
    static void logIn(MainActivity a, String email, String password) {
        tap(a, R.string.log_in);
        type(a, email, password);
        click(a, R.id.login_and_register_login_Btn);
        // The longer wait lets the login request to the stub server answer and the menu react
        // before the test checks anything.
        run(2500);
    }

    /** The editable fields of the top menu screen, in order. */
    static List<EditText> fields(MainActivity a) {
        List<View> all = new ArrayList<>();
        collect(top(a).getView(), all);
        List<EditText> edits = new ArrayList<>();
        // The fields come back in traversal order, which is their layout order; values passed to
        // type map onto them by index.
        for (View v : all) if (v instanceof EditText) edits.add((EditText) v);
        return edits;
    }

    static void type(MainActivity a, String... values) {
        List<EditText> edits = fields(a);
        // Fewer values than fields leave the rest untouched; more values than fields throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < values.length; i++) edits.get(i).setText(values[i]);
    }

    /** The label of the edit row holding this field (where the row shows its error). */
    static String label(EditText field) {
        View row = field;
        while (!(row instanceof com.talronor.wszystko.activities.menu.item.MenuEditItem)) row = (View) row.getParent();
        return ((TextView) row.findViewById(R.id.menu_edit_item_label)).getText().toString();
    }

    private static void collect(View v, List<View> out) {
        // The root itself is added first, so text and fields can match the root view too.
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The stub server, as a person's own account and e-mail inbox: a GET of the backend action. */
    static String server(String action, String... params) throws Exception {
        // params alternate name and value, each value is URL-encoded, and a trailing '&' is left
        // in place; for example, server("x", "email", "a b") requests
        // .../mobile/1_2_0/x?email=a+b&. An odd number of params throws on params[i + 1].
        StringBuilder url = new StringBuilder("http://127.0.0.1:" + HostApplication.PORT + "/mobile/1_2_0/" + action + "?");
        for (int i = 0; i < params.length; i += 2) {
            url.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
        // For status 400 and above the error stream is read instead, so an error response's body
        // is returned rather than thrown.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
