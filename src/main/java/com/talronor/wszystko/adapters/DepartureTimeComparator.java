/*
 * Sorts MenuSection routes by the first Long in each route's items list, so the route whose first
 * departure is earliest comes first. compare casts both arguments to MenuSection and delegates to
 * compareByFirstDeparture.
 */
package com.talronor.wszystko.adapters;

import com.talronor.wszystko.beaconmodel.MenuSection;

import java.util.Comparator;

/**
 * Custom comparator used to sort routes by first departure
 *
 */
class DepartureTimeComparator implements Comparator {
    final TransportTimetableAdapter adapter;

    DepartureTimeComparator(TransportTimetableAdapter adapter) {
        this.adapter = adapter;
    }

    public int compareByFirstDeparture(MenuSection s1, MenuSection s2) {
        // An empty items list makes the pair compare equal, so a route with no times ties with
        // every route, whether it leaves at 08:00 or at 09:00.
        if (s1.getItems().size() == 0 || s2.getItems().size() == 0) {
            return 0;
        }
        if (((Long) s1.getItems().get(0)) < ((Long) s2.getItems().get(0))) {
            return -1;
        } else if (((Long) s1.getItems().get(0)) > ((Long) s2.getItems().get(0))) {
            return 1;
        }
        return 0;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return compareByFirstDeparture((MenuSection) obj1, (MenuSection) obj2);
    }
}
