/*
 * Stand-in for Facebook Login (com.facebook.FacebookSdk), a sign-in service that cannot be reached
 * here. sdkInitialize has nothing to set up.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
