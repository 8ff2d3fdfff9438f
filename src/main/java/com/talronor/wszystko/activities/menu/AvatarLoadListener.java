/*
 * Keeps the owning menu's avatar view on the default badge while an avatar download runs and when
 * it fails or is cancelled. On success it shows the downloaded bitmap after
 * ListUtils.toAvatarBitmap has converted it.
 */
package com.talronor.wszystko.activities.menu;

import android.graphics.Bitmap;
import android.view.View;

import com.talronor.wszystko.R;
import com.talronor.wszystko.util.ListUtils;

class AvatarLoadListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
{
    final AccountMenuFragment owner;

    AvatarLoadListener(AccountMenuFragment accountMenuFragment)
    {
        this.owner = accountMenuFragment;
    }

    @Override
    public void onLoadingStarted( String imageUri, View view )
    {
        // Reset before each load so a previous avatar does not stay visible.
        owner.avatarView.setImageDrawable( owner.getResources().getDrawable( R.drawable.default_profile_badge ) );
        super.onLoadingStarted( imageUri, view );
    }

    @Override
    public void onLoadingComplete( String imageUri, View view, Bitmap loadedImage )
    {
        super.onLoadingComplete( imageUri, view, loadedImage );
        // The image is set on the fragment's avatarView field, not on the view argument the loader
        // passes in.
        owner.avatarView.setImageBitmap( ListUtils.toAvatarBitmap( loadedImage ) );
    }

    @Override
    public void onLoadingFailed( String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason )
    {
        super.onLoadingFailed( imageUri, view, failReason );
        owner.avatarView.setImageDrawable( owner.getResources().getDrawable( R.drawable.default_profile_badge ) );
    }

    @Override
    public void onLoadingCancelled( String imageUri, View view )
    {
        super.onLoadingCancelled( imageUri, view );
        owner.avatarView.setImageDrawable( owner.getResources().getDrawable( R.drawable.default_profile_badge ) );
    }
}
