/*
 * Callback that an owner registers on a MenuEditItem to hear that its value changed.
 */
package com.talronor.wszystko.activities.menu.item;

public interface ChangeListener {

	public void onChanged(MenuEditItem item);
}
