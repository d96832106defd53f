/*
 * Glide calls onLoadStarted, then either onResourceReady with the bitmap or, when the request is
 * cleared, onLoadCleared. Each of these sets the icon on the held UserChip's chip.
 */
package com.calvivo.app.views.users_chip_group;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Glide target that shows a loaded user picture as the chip's icon, cut to a circle. The
 * placeholder stands in while the picture loads and after the load is cleared.
 */
public class ChipIconTarget extends CustomTarget<Bitmap> {

    public final UsersChipGroup.UserChip userChip;

    public ChipIconTarget(UsersChipGroup.UserChip userChip) {
        this.userChip = userChip;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        userChip.chip.setChipIcon(placeholder);
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        // A new rounded drawable wraps the loaded bitmap each time, and setCircular draws it as a
        // circle.
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(userChip.chip.getResources(), resource);
        drawable.setCircular(true);
        userChip.chip.setChipIcon(drawable);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        // Glide may reuse the bitmap after clearing, so swapping in the placeholder drops the
        // chip's last reference to it.
        userChip.chip.setChipIcon(placeholder);
    }
}
