/*
 * Stand-in for Facebook Login (com.facebook.CallbackManager). No Facebook activity is started
 * here, so no activity result belongs to it: LoginManager reports the outcome itself.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false, even for the SDK's login request code.
                    return false;
                }
            };
        }
    }
}
