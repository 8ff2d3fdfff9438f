package com.talronor.wszystko.network.requests;

import com.talronor.wszystko.net.task.ProfileListener;

/**
 * MainActivity's listener for the requests it starts from the menu and the map search; it is
 * handed to ProfileRequest as a ProfileListener.
 */
public interface SearchListener extends ProfileListener {
}
