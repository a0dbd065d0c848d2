/*
 * Glide target bound to one ImageView: a ready bitmap is shown, a failed load shows the launcher
 * icon, and clearing shows the placeholder drawable.
 */
package app.apps;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.belromex.haloappstore.R;

public final class ThumbnailTarget extends CustomTarget<Bitmap> {
    public final ImageView imageView;

    public ThumbnailTarget(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onLoadFailed(Drawable drawable) {
        this.imageView.setImageResource(R.drawable.ic_launcher);
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        this.imageView.setImageBitmap(resource);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        // Swapping in the placeholder keeps the view from holding a bitmap that Glide may reuse
        // after the request ends.
        this.imageView.setImageDrawable(placeholder);
    }
}
