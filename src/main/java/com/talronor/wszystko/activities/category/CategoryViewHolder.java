package com.talronor.wszystko.activities.category;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds a category row's views in the row's tag, so recycled rows skip findViewById.
 */
class CategoryViewHolder {
	TextView label;
	LinearLayout container;
	ImageView checkedIcon, uncheckedIcon;
}
