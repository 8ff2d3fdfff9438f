/*
 * Terms screen: inflates the shared menu frame, gives it the terms header through addHeader, and
 * returns that frame as the whole view.
 */
package com.talronor.wszystko.activities.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talronor.wszystko.R;

public class TermsFragment extends BaseMenuFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View menuView = inflater.inflate(R.layout.menu_main, container, false);
        addHeader(menuView, R.string.menu_terms);

        LinearLayout menuFrame = (LinearLayout) menuView.findViewById(R.id.main_menu_container);

        return menuView;
    }
}
