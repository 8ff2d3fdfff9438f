/*
 * Stand-in for Facebook Login (com.facebook.AccessTokenSource): where an AccessToken came from,
 * a parameter of the AccessToken constructor.
 */
package com.facebook;

public enum AccessTokenSource {
    /**
     * Only three of the SDK's sources are defined here.
     */
    NONE,
    WEB_VIEW,
    TEST_USER
}
