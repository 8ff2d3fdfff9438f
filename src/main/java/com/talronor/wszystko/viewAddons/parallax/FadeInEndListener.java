package com.talronor.wszystko.viewAddons.parallax;

/**
 * Attached to the header fade-in in getView. Only b acts, clearing any animation left on
 * headerLayout.
 */
class FadeInEndListener implements com.a.a.b {

    final ParallaxAdapter2 adapter;
    final ParallaxViewHolder holder;

    FadeInEndListener(ParallaxAdapter2 adapter, ParallaxViewHolder holder) {
        this.adapter = adapter ;
        this.holder = holder ;
    }
    @Override
    public void a(com.a.a.a animator) {

    }

    @Override
    public void b(com.a.a.a animator) {
        holder.headerLayout.clearAnimation();
    }

    @Override
    public void c(com.a.a.a animator) {

    }

    @Override
    public void d(com.a.a.a animator) {

    }

}
