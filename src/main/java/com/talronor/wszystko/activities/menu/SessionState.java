/*
 * Three session states: not logged in, logged in but not activated, and logged in.
 */
package com.talronor.wszystko.activities.menu;

enum SessionState {NotLogged, NotActivated, LoggedIn}
