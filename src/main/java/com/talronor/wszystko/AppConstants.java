/*
 * A final class that declares no members.
 */
package com.talronor.wszystko;

public final class AppConstants {
}
