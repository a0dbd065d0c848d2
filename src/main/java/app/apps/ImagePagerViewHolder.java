/*
 * Plain holder for one image page; the adapter finds its ImageView on each bind.
 */
package app.apps;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ImagePagerViewHolder extends RecyclerView.ViewHolder {
    public ImagePagerViewHolder(View itemView) {
        super(itemView);
    }
}
