/*
 * Declares the search and filter inputs package-visible so the clear listeners in this package can
 * reach them.
 */
package com.talronor.wszystko.activities.menu;

import android.widget.EditText;

/**
 * Menu screen with a search field and a filter field, which SearchClearClickListener and
 * FilterClearClickListener clear.
 */
public class SearchMenuFragment extends BaseMenuFragment {

    EditText searchInput;
    EditText filterInput;
}
