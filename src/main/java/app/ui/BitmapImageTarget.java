/*
 * Glide target that shows a loaded bitmap in the held ImageView, falling back to the launcher icon
 * when loading fails.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belromex.haloappstore.R;

public final class BitmapImageTarget
  extends CustomTarget<Bitmap>
{
  public final ImageView imageView;
  
  public BitmapImageTarget(ImageView imageView)
  {
    this.imageView = imageView;
  }
  
  @Override
  public final void onLoadFailed(Drawable drawable)
  {
    imageView.setImageResource(R.drawable.ic_launcher);
  }
  
  @Override
  public final void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition)
  {
    imageView.setImageBitmap(resource);
  }

  /**
   * When Glide clears the request, swap in the placeholder so the view stops showing a bitmap
   * Glide may reuse.
   */
  @Override
  public final void onLoadCleared(Drawable placeholder)
  {
    imageView.setImageDrawable(placeholder);
  }
}
