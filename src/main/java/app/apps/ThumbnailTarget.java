package app.apps;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.belromex.haloappstore.R;

/**
 * Image target that puts the loaded bitmap into one ImageView.
 */
public final class ThumbnailTarget extends g.b.a.q.j.a {
    public final ImageView imageView;

    public ThumbnailTarget(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void g(Drawable drawable) {
        // Falls back to the launcher icon.
        this.imageView.setImageResource(R.drawable.ic_launcher);
    }

    @Override
    public void c(Object resource, g.b.a.q.k.b transition) {
        // The resource must be a Bitmap, or the cast throws ClassCastException.
        Bitmap bitmap = (Bitmap) resource;
        this.imageView.setImageBitmap(bitmap);
    }
}
