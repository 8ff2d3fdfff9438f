package com.talronor.wszystko.viewAddons.parallax;

/**
 * Only the second callback acts: it clears the header's animation. The others stay empty.
 */
class ClearAnimationListener implements com.a.a.b {
	final ParallaxAdapter adapter;
	final ParallaxViewHolder holder;

	ClearAnimationListener(ParallaxAdapter adapter, ParallaxViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void a(com.a.a.a animation) {
	}

	@Override
	public void b(com.a.a.a animation) {
		holder.headerLayout.clearAnimation();
	}

	@Override
	public void c(com.a.a.a animation) {
	}

	@Override
	public void d(com.a.a.a animation) {
	}
}
