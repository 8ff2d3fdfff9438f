/*
 * Callbacks the host activity implements; menu fragments cast the activity to this type on attach.
 */
package com.talronor.wszystko.activities.menu;

import android.os.Bundle;

public interface MenuListener {
	public boolean onMenuAction(MenuAction action);
	
	public boolean onMenuActionWithArgs(MenuAction action, Bundle args);
}
