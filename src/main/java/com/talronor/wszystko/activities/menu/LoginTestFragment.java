package com.talronor.wszystko.activities.menu;

/**
 * Test login screen for MenuAction.Login_Test: the alternative login form of LoginFragment2.
 */
public class LoginTestFragment extends LoginFragment2 {
}
