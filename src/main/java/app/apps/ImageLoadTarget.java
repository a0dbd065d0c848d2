/*
 * Glide target that puts a loaded bitmap into one ImageView, shows the launcher icon when loading
 * fails, and shows the placeholder when the request is cleared.
 */
package app.apps;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.belromex.haloappstore.R;

public final class ImageLoadTarget extends CustomTarget<Bitmap> {
    public final ImageView imageView;

    public ImageLoadTarget(ImageView imageView) {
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
        // Clearing must take the bitmap off the view, because Glide may recycle it once the target
        // is cleared.
        this.imageView.setImageDrawable(placeholder);
    }
}
