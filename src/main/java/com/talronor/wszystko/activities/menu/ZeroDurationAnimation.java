/*
 * Animation that applies no transformation of its own; it gets zero duration when animations are
 * skipped.
 */
package com.talronor.wszystko.activities.menu;

import android.view.animation.Animation;

class ZeroDurationAnimation extends Animation {
	final BaseMenuFragment owner;
	
	ZeroDurationAnimation(BaseMenuFragment owner) {
		this.owner = owner;
	}
}
