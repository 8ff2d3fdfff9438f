package com.talronor.wszystko.viewAddons.parallax;

/**
 * Used by showButtons. b marks the item selected and clears expanded, which lets
 * FavouriteClickListener act again.
 */
class ShowButtonsEndListener implements com.a.a.b {

    final ParallaxAdapter2 adapter ;
    final ParallaxViewHolder holder ;
    final ParallaxItem item ;

    ShowButtonsEndListener(ParallaxAdapter2 parallaxAdapter, ParallaxViewHolder holder, ParallaxItem
            info) {
        this.adapter = parallaxAdapter ;
        this.holder = holder ;
        this.item = info ;
    }
    @Override
    public void a(com.a.a.a animator) {

    }

    @Override
    public void b(com.a.a.a animator) {
        holder.leftButton.clearAnimation();
        holder.rightButton.clearAnimation();
        holder.reloadButton.clearAnimation();

        item.setSelected(true);
        item.setExpanded(false);
    }

    @Override
    public void c(com.a.a.a animator) {

    }

    @Override
    public void d(com.a.a.a animator) {

    }

}
