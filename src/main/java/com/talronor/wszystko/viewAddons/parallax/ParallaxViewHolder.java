/*
 * Groups the widgets of one view (a cover image, several texts, layout rows, a progress bar and a
 * set of image buttons) so code can look them up once and then reuse them; the fields and the
 * constructor are protected, so only subclasses or classes in this package can create and fill it.
 */
package com.talronor.wszystko.viewAddons.parallax;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ParallaxViewHolder
{
	protected ImageView coverImage;
	protected TextView titleText;
	protected TextView subtitleText;
	protected TextView detailText;
	protected TextView countText;
	protected TextView statusText;
	protected LinearLayout upperRow;
	protected LinearLayout topRow;
	protected LinearLayout bottomRow;
	protected RelativeLayout headerLayout;
	protected LinearLayout middleRow;
	protected LinearLayout lowerRow;
	protected TextView messageText;
	protected ProgressBar progressBar;
	protected TextView footerText;
	protected ImageButton reloadButton;
	protected ImageButton stopButton;
	protected ImageButton homeButton;
	protected ImageButton menuButton;
	protected ImageButton zoomInButton;
	protected ImageButton zoomOutButton;
	protected ImageButton leftButton;
	protected ImageButton rightButton;

	/**
	 * Creates an empty holder whose fields all stay null until the creating code assigns them.
	 */
	protected ParallaxViewHolder()
	{
	}
}
