/*
 * Builds the About menu screen: FAQ and help rows in the main container, and a footer row whose
 * label comes from the package manager. The footer's click listener feeds onVersionTapped, which
 * counts taps in tapCount. onCreateView zeroes that count, so taps from an earlier view never
 * carry over. The fourth tap reaches outside this screen, to the application's database adapter
 * and its beacon scanner.
 */
package com.talronor.wszystko.activities.menu;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talronor.wszystko.MyApplication;
import com.talronor.wszystko.R;
import com.talronor.wszystko.activities.menu.item.MenuItemView;
import com.talronor.wszystko.data.DatabaseAdapter;
import com.talronor.wszystko.viewAddons.ViewHelper;

/**
 * About menu fragment with FAQ, help and the application version.
 */
public class AboutMenuFragment extends BaseMenuFragment
{
    /**
     * Counts taps on the version line. It is reset to 0 whenever the view is created.
     */
    private int tapCount = 0;

    /**
     * Taps 1 to 3 only raise the counter. The fourth clears the shown-message store, resets the
     * beacon scanner and starts the count again from 0.
     */
    final void onVersionTapped()
    {
        if ( tapCount >= 3 )
        {
            // With no attached activity nothing is cleared, yet tapCount still drops to 0 below,
            // so that fourth tap is used up.
            if ( getActivity() != null && getActivity().getApplication() != null )
            {
                DatabaseAdapter databaseAdapter = ((MyApplication) getActivity().getApplication()).getDatabaseAdapter();
                if ( databaseAdapter != null )
                {
                    // The stored shown messages and the toast depend only on the adapter; the
                    // beacon reset below runs even when the adapter is null.
                    databaseAdapter.clearShownMessages();
                    Toast.makeText( getActivity(), getString( R.string.already_visible_notifications_cleared ), Toast.LENGTH_SHORT ).show();
                }

                MyApplication application = ((MyApplication)getActivity().getApplication());
                if ( application != null )
                {
                    if ( application.getBeaconScanner() != null )
                        application.getBeaconScanner().reset();
                }
            }

            tapCount = 0;
        }
        else
            ++tapCount;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate( R.layout.menu_main, container, false );
        addHeader( root, R.string.menu_about_app );
        // The cast needs main_menu_container in menu_main to be a LinearLayout; rows are appended
        // in code order, FAQ then help.
        LinearLayout mainContainer = (LinearLayout) root.findViewById( R.id.main_menu_container );

        // faq
        mainContainer.addView(
                new MenuItemView( context,
                        R.drawable.menu_icon_faq,
                        R.string.menu_faq,
                        new FaqClickListener( this ),
                        false,
                        true ) );


        // help
        mainContainer.addView(
                new MenuItemView( context,
                        R.drawable.menu_icon_help,
                        R.string.menu_help,
                        new HelpClickListener( this ),
                        false,
                        true ) );

        try
        {
            // The label is the version string resource, a space and versionName. If the package
            // lookup throws, the footer gets no click listener, margins or version line.
            String version = getResources().getString( R.string.version ) + " " +
                    context.getPackageManager().getPackageInfo( context.getPackageName(), 0 ).versionName;
            // The listener sits on the whole footer container, not on the version row, so a tap
            // anywhere in the footer counts toward onVersionTapped.
            LinearLayout footerContainer = (LinearLayout) root.findViewById( R.id.menu_footer_container );
            footerContainer.setGravity( Gravity.CENTER | Gravity.BOTTOM );
            footerContainer.setClickable( true );
            footerContainer.setOnClickListener(new VersionClickListener(this));
            MenuItemView versionItem = new MenuItemView( context, null, version );
            versionItem.setCentered();
            // The same pixel margin goes above and below the footer; ViewHelper.setMargins skips
            // it when the footer's layout params carry no margins.
            int margin = getResources().getDimensionPixelSize( R.dimen.menu_outer_small_margin );
            ViewHelper.setMargins( footerContainer, 0, margin, 0, margin );
            footerContainer.addView( versionItem );
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            // The exception is only printed; the screen is still returned with its FAQ and help
            // rows.
            e.printStackTrace();
        }

        tapCount = 0;
        return root;
    }
}
