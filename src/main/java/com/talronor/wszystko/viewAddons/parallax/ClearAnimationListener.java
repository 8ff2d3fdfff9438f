/*
 * Animator listener attached to the header fade that ParallaxAdapter.getView starts; it works on
 * the holder captured at bind time, so it clears the header of the row the fade began on.
 */
package com.talronor.wszystko.viewAddons.parallax;

/**
 * Only onAnimationEnd acts: it clears the header's animation. The others stay empty.
 */
class ClearAnimationListener implements com.nineoldandroids.animation.Animator.AnimatorListener {
	/**
	 * The adapter is kept alongside the holder; only the holder is read, by onAnimationEnd.
	 */
	final ParallaxAdapter adapter;
	final ParallaxViewHolder holder;

	ClearAnimationListener(ParallaxAdapter adapter, ParallaxViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
	}

	@Override
	public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
		holder.headerLayout.clearAnimation();
	}

	@Override
	public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
	}

	@Override
	public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
	}
}
