/*
 * Mutable menu section with a title, name and subtitle plus an untyped item list. getItems hands
 * out the live list, which starts empty and is filled by callers, since no setter replaces it.
 */
package com.talronor.wszystko.beaconmodel;

import java.util.ArrayList;
import java.util.List;

public class MenuSection {
    String title;
    String name;
    String subtitle;
    List items = new ArrayList();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List getItems() {
        return items;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
