/*
 * Stand-in for Facebook Login (com.facebook.AccessToken). The device's current token is whatever
 * the host set with setCurrentAccessToken (none at first); LoginManager logs in with it.
 */
package com.facebook;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;

    /** The real constructor's parameters; only the token and the permissions are kept here. */
    public AccessToken(String accessToken, String applicationId, String userId,
                       Collection<String> permissions, Collection<String> declinedPermissions,
                       AccessTokenSource accessTokenSource, Date expirationTime, Date lastRefreshTime) {
        // A null or empty token, application id or user id is accepted here, whereas the Facebook
        // SDK's constructor rejects them.
        this.token = accessToken;
        this.permissions = permissions == null ? new HashSet<String>() : new HashSet<String>(permissions);
        this.declinedPermissions = declinedPermissions == null ? new HashSet<String>() : new HashSet<String>(declinedPermissions);
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }
}
