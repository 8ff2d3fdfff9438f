package com.talronor.wszystko.activities.menu;

import android.graphics.Bitmap;
import android.view.View;

import com.talronor.wszystko.R;
import com.talronor.wszystko.util.ListUtils;

/**
 * Drives the owner's avatar view. Every callback shows the default profile badge, except the one
 * that delivers a bitmap, which shows the image passed through toAvatarBitmap.
 */
class AvatarLoadListener extends com.b.a.b.f.c
{
    final AccountMenuFragment owner;

    AvatarLoadListener(AccountMenuFragment accountMenuFragment)
    {
        this.owner = accountMenuFragment;
    }

    @Override
    public void a( String imageUri, View view )
    {
        // The default badge is set before the base call here, while the other callbacks set their
        // image after it.
        owner.avatarView.setImageDrawable( owner.j().getDrawable( R.drawable.default_profile_badge ) );
        super.a( imageUri, view );
    }

    @Override
    public void a( String imageUri, View view, Bitmap loadedImage )
    {
        super.a( imageUri, view, loadedImage );
        owner.avatarView.setImageBitmap( ListUtils.toAvatarBitmap( loadedImage ) );
    }

    @Override
    public void a( String imageUri, View view, com.b.a.b.a.b failReason )
    {
        super.a( imageUri, view, failReason );
        owner.avatarView.setImageDrawable( owner.j().getDrawable( R.drawable.default_profile_badge ) );
    }

    @Override
    public void b( String imageUri, View view )
    {
        super.b( imageUri, view );
        owner.avatarView.setImageDrawable( owner.j().getDrawable( R.drawable.default_profile_badge ) );
    }
}
