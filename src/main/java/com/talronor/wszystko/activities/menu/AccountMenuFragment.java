/*
 * Builds the account side menu and keeps its contents in step with the login and activation state
 * stored in the default shared preferences. onCreateView inflates the header badge, the login and
 * register buttons and the menu items. refreshMenu runs on every resume and after a successful
 * activation check, and shows or hides those views according to the state resolveLoginState reads.
 * For a logged-in user who is not yet activated, resolving the state starts an ActivationChecker
 * whose reply lands in onResult, while resendActivation starts an ActivationLinkRequest whose
 * reply lands in onResponse. Menu taps go through small listener classes that pass MenuAction
 * values to the inherited listener.
 */
package com.talronor.wszystko.activities.menu;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talronor.wszystko.R;
import com.talronor.wszystko.activities.menu.item.MenuItemView;
import com.talronor.wszystko.beaconmodel.UserProfile;
import com.talronor.wszystko.net.model.BaseResponse;
import com.talronor.wszystko.net.task.ActivationChecker;
import com.talronor.wszystko.net.task.ActivationLinkListener;
import com.talronor.wszystko.net.task.ActivationLinkRequest;
import com.talronor.wszystko.net.task.ActivationListener;
import com.talronor.wszystko.session.LoggedInType;
import com.talronor.wszystko.util.ListUtils;
import com.talronor.wszystko.viewAddons.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * User menu fragment class.
 */
public class AccountMenuFragment extends BaseMenuFragment implements ActivationLinkListener, ActivationListener
{
    private LinearLayout profileBadge;
    /**
     * Package-private so AvatarLoadListener can swap the avatar image while a download runs.
     */
    ImageView avatarView;
    private TextView nameView;
    private View loginOrRegisterView;
    private Button loginButton;
    private Button registerButton;
    private MenuItemView profileItem, guidesItem, categoriesItem;
    /**
     * Package-private so LogoutClickListener can disable it on click; refreshMenu's logged-in
     * branch enables it again.
     */
    MenuItemView logoutItem;

    /**
     * bindLoginButtons must have run first, or both buttons are still null.
     */
    private void bindButtons()
    {
        loginButton.setOnClickListener( new LoginClickListener(this) );

        registerButton.setOnClickListener( new RegisterClickListener(this) );
    }

    private void bindLoginButtons( View view )
    {
        registerButton = (Button) view.findViewById( R.id.login_or_register_register_Btn );
        loginButton = (Button) view.findViewById( R.id.login_or_register_login_Btn );
    }

    /**
     * Derives the menu state from two preferences and has side effects. A logged-in type other
     * than NOT_LOGGED_IN plus user_activated true gives LoggedIn; it also loads the stored profile
     * and fires the Profile action if that profile is incomplete. Logged in but not activated
     * gives NotActivated at once, and starts an asynchronous activation check when a session token
     * is stored. A missing type key counts as not logged in. refreshMenu calls this on every
     * resume, so each resume can repeat these effects.
     */
    SessionState resolveLoginState()
    {
        SessionState result = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
        boolean userActivated = prefs.getBoolean( "user_activated", false );
        String type = prefs.getString( "session_logged_in_type_key", LoggedInType.NOT_LOGGED_IN.getValue() );
        boolean isLoggedIn = type != null && !type.equals( LoggedInType.NOT_LOGGED_IN.getValue() );

        if ( isLoggedIn )
        {
            if ( userActivated )
            {
                UserProfile.loadFromPreferences( context );

                if ( !UserProfile.isProfileComplete() )
                    listener.onMenuAction( MenuAction.Profile );

                result = SessionState.LoggedIn;
            }
            else
            {
                // check the activation state
                String activationToken = PreferenceManager.getDefaultSharedPreferences( context )
                        .getString("session_logged_in_token_key", "");
                // An empty token skips the check; the state is still reported as NotActivated.
                if (!ListUtils.isEmpty(activationToken)) {
                    List<NameValuePair> activationMapping = new ArrayList<NameValuePair>(1);
                    activationMapping.add(new BasicNameValuePair("mobileSession", activationToken));
                    // The reply to this check arrives later in onResult, which may change the
                    // stored flag and refresh the menu.
                    new ActivationChecker(context, this, activationMapping).start();
                }

                result = SessionState.NotActivated;
            }
        }
        else
            result = SessionState.NotLogged;

        return result;
    }

    /**
     * Asks the server for a new activation link for the stored session token, and the reply goes
     * to onResponse. With no token stored, it falls back to the register action.
     */
    public void resendActivation()
    {
        String activationToken = PreferenceManager.getDefaultSharedPreferences( context )
                .getString("session_logged_in_token_key", "");
        if (!ListUtils.isEmpty(activationToken)) {
            List<NameValuePair> activationMapping = new ArrayList<NameValuePair>(1);
            activationMapping.add(new BasicNameValuePair("mobileSession", activationToken));
            new ActivationLinkRequest(context, this, activationMapping).start();
        }
        else
            listener.onMenuAction( MenuAction.RegisterOptionSelected );
    }
    
    /**
     * Does nothing until onCreateView has set profileBadge. Each call sets the visibility of the
     * badge, the login and register block and the items for the resolved state, so it can run any
     * number of times. guidesItem is touched only in the not-logged-in case.
     */
    public void refreshMenu()
    {
        if ( profileBadge != null )
        {
            switch ( resolveLoginState() )
            {
                case NotLogged:
                    profileBadge.setVisibility(View.GONE);
                    loginOrRegisterView.setVisibility(View.VISIBLE);
                    profileItem.setVisibility(View.GONE);
                    categoriesItem.setVisibility(View.GONE);
                    logoutItem.setVisibility(View.GONE);
                    guidesItem.setVisibility(View.GONE);
                    break;
                case NotActivated:
                    profileBadge.setVisibility(View.VISIBLE);
                    // In the not-activated state the menu shows the inactive badge and no name. It
                    // also shows the not-activated block with its resend link wired to
                    // resendActivation, and shows profile and categories but disabled.
                    avatarView.setImageDrawable( getResources().getDrawable( R.drawable.default_profile_badge_inactive ) );
                    nameView.setVisibility( View.GONE );
                    profileBadge.findViewById( R.id.user_not_activated_LL ).setVisibility( View.VISIBLE );
                    View resendLink = profileBadge.findViewById( R.id.resend_activation_link );
                    resendLink.setClickable( true );
                    resendLink.setOnClickListener( new ResendActivationClickListener(this) );
                    loginOrRegisterView.setVisibility(View.GONE);
                    profileItem.setIsDisabled( true );
                    categoriesItem.setIsDisabled( true );
                    profileItem.setVisibility(View.VISIBLE);
                    categoriesItem.setVisibility(View.VISIBLE);
                    logoutItem.setVisibility(View.VISIBLE);
                    break;
                case LoggedIn:
                    profileBadge.setVisibility(View.VISIBLE);
                    String facebookId = PreferenceManager.getDefaultSharedPreferences( context ).getString( "facebook_id", null );

                    // With no stored facebook_id the default badge is shown. Otherwise the avatar
                    // URL is the avatar_url string with the id appended, loaded with memory and
                    // disk caching and with the default badge while loading, for an empty URI and
                    // on failure.
                    if(ListUtils.isEmpty(facebookId)){
                        avatarView.setImageDrawable( getResources().getDrawable( R.drawable.default_profile_badge ) );

                    } else {
                        String url = context.getString(R.string.avatar_url)+facebookId;
                        ImageLoader.getInstance().displayImage(url, avatarView, new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .showImageOnLoading(R.drawable.default_profile_badge)
                                .showImageForEmptyUri(R.drawable.default_profile_badge)
                                .showImageOnFail(R.drawable.default_profile_badge)
                                .build(), new AvatarLoadListener(this));

                    }

                    // set short name, otherwise hide
                    if ( ListUtils.isEmpty( UserProfile.getShortName() ) )
                        nameView.setVisibility( View.GONE );
                    else
                    {
                        nameView.setText( UserProfile.getShortName() );
                        nameView.setVisibility( View.VISIBLE );
                    }
                    // Hides the not-activated block that an earlier NotActivated pass may have
                    // shown, since the views persist between calls.
                    profileBadge.findViewById( R.id.user_not_activated_LL ).setVisibility( View.GONE );
                    loginOrRegisterView.setVisibility(View.GONE);
                    profileItem.setIsDisabled( false );
                    categoriesItem.setIsDisabled( false );
                    profileItem.setVisibility(View.VISIBLE);
                    categoriesItem.setVisibility(View.VISIBLE);
                    // Re-enables logout, which a click on it disables.
                    logoutItem.setIsDisabled( false );
                    logoutItem.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Builds the menu in display order. The profile badge goes into the header; the login and
     * register block, then the profile and categories items, go into the main container; logout
     * and then about go into the footer. Visibility is not set here; refreshMenu in onResume does
     * that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate( R.layout.menu_main, container, false );
        LinearLayout mainContainer = (LinearLayout) root.findViewById( R.id.main_menu_container );
        // inject menu badge
        ViewGroup headerContainer = (ViewGroup) root.findViewById( R.id.menu_header_container );
        // Attached directly to the header container, so the badge is looked up inside that
        // container afterwards.
        inflater.inflate( R.layout.menu_profile_badge, headerContainer, true );
        profileBadge = (LinearLayout) headerContainer.findViewById( R.id.menu_profile_badge_LL );
        avatarView =  (ImageView) profileBadge.findViewById( R.id.badge_profile_avatar );
        nameView = (TextView) profileBadge.findViewById( R.id.badge_profile_name );
        // login layout
        loginOrRegisterView = inflater.inflate( R.layout.menu_login_or_register_layout, container, false );
        bindLoginButtons( loginOrRegisterView );
        bindButtons();
        mainContainer.addView( loginOrRegisterView );
        // inject profile menu item
        profileItem = new MenuItemView( context,
                R.drawable.menu_icon_profile,
                R.string.profile,
                new ProfileClickListener(this),
                false, true );
        mainContainer.addView( profileItem );

        // inject categories menu item
        categoriesItem = new MenuItemView( context,
                R.drawable.menu_icon_categories,
                R.string.my_categories,
                new CategoriesClickListener(this),
                false, true );
        mainContainer.addView( categoriesItem );

        // guidance list menu item, hidden and not added to the menu
        guidesItem = new MenuItemView(context,
                R.drawable.guidance_ico,
                R.string.guidance_guides,
                new GuidesClickListener(this), false , true);
        guidesItem.setVisibility(View.GONE);
        // bottom container
        LinearLayout bottomContainer = (LinearLayout) root.findViewById( R.id.menu_footer_container );
        bottomContainer.setGravity( Gravity.LEFT | Gravity.BOTTOM );

        // inject logout
        logoutItem = new MenuItemView( context,
                R.drawable.menu_icon_logout,
                R.string.logout,
                new LogoutClickListener(this),
                false, false );
        bottomContainer.addView( logoutItem );

        // inject about
        MenuItemView about = new MenuItemView( context,
                R.drawable.menu_icon_about,
                R.string.menu_about_app,
                new AboutClickListener(this),
                false, false );
        // The footer gets the small outer margin on top and bottom only.
        int margin = getResources().getDimensionPixelSize( R.dimen.menu_outer_small_margin );
        ViewHelper.setMargins( bottomContainer, 0, margin, 0, margin );
        bottomContainer.addView( about );

        return root;
    }


    @Override
    public void onActivationStart()
    {
    }

    /**
     * Reply to ActivationLinkRequest. Error codes 200, 201 and 0 count as success and show the
     * link-sent toast; a null response or any other code, such as 404, shows the common error
     * toast.
     */
    @Override
    public void onResponse( BaseResponse response )
    {
        if ( response != null &&
                (response.getErrorCode() == 201 || response.getErrorCode() == 200 ||
                response.getErrorCode() == 0) )
        {
            Toast.makeText( getActivity(), getString( R.string.activation_link_sent ), Toast.LENGTH_SHORT ).show();
        }
        else
            Toast.makeText( getActivity(), getString( R.string.error_common ), Toast.LENGTH_SHORT ).show();
    }


    @Override
    public void onCheckStart()
    {
    }

    /**
     * Reply to ActivationChecker. Only a success code (200, 201 or 0) with a JSON body updates the
     * user_activated preference; anything else leaves it unchanged.
     */
    @Override
    public void onResult( BaseResponse response )
    {
        if ( response != null &&
                (response.getErrorCode() == 201 || response.getErrorCode() == 200 ||
                response.getErrorCode() == 0) && response.getJsonObject() != null )
        {
            SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences( context ).edit();

            // A missing activationStatus key reads as false. When it is true, refreshMenu resolves
            // the state again and now takes the LoggedIn branch.
            if ( response.getJsonObject().optBoolean( "activationStatus", false ) )
            {
                // Applied before the menu reads it.
                preferences.putBoolean( "user_activated", true ).apply();
                refreshMenu();
            }
            else
                preferences.putBoolean( "user_activated", false );

            preferences.apply();
        }
    }

    @Override
    public void onResume()
    {
        // Each resume re-reads the stored login state through refreshMenu before the superclass
        // runs.
        refreshMenu();
        super.onResume();
    }
}
