/*
 * Actions a menu screen sends to its MenuListener; of these, the code here sends only Back and
 * CloseMenu.
 */
package com.talronor.wszystko.activities.menu;

public enum MenuAction {

	Main,
	RefreshMainMenu,
	Profile,
	MyCategories,
	About,
	FAQ,
	Help,
	Back,
	Terms,
	Login_Test,
	Facebook,
	Login,
	CloseMenu, ContinueRegistration, FinishRegistration, LoginOptionSelected, RegisterOptionSelected, FacebookLogin, StandardLogin, FacebookRegistration, Logout, Guidance, GuidanceList
}
