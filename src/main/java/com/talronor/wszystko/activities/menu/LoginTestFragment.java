package com.talronor.wszystko.activities.menu;

/**
 * Test login screen for MenuAction.Login_Test: the alternative login form of EmailLoginFragment.
 */
public class LoginTestFragment extends EmailLoginFragment {
}
