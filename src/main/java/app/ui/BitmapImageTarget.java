package app.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.media.loading.request.target.LoadTarget;
import app.media.loading.request.transition.ResourceTransition;
import com.belromex.haloappstore.R;

public final class BitmapImageTarget
  extends LoadTarget
{
  public final ImageView imageView;
  
  public BitmapImageTarget(ImageView imageView)
  {
    this.imageView = imageView;
  }
  
  @Override
  public final void onLoadFailed(Drawable drawable)
  {
    // On failure the launcher icon is shown; the error drawable passed in is ignored.
    imageView.setImageResource(R.drawable.ic_launcher);
  }
  
  @Override
  public final void onResourceReady(Object resource, ResourceTransition transition)
  {
    // Resource must be a Bitmap or the cast throws.
    Bitmap bitmap = (Bitmap)resource;
    imageView.setImageBitmap(bitmap);
  }
}
