/*
 * RecyclerView adapter for a pager of images given as URL strings, with one page per URL. Each
 * page is inflated from image_pager_item and filled asynchronously by Glide through an
 * ImageLoadTarget. The list is kept as passed in, so changes to it appear only after the adapter
 * is notified.
 */
package app.apps;

import com.bumptech.glide.Glide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belromex.haloappstore.R;

import java.util.ArrayList;

public final class ImagePagerAdapter extends RecyclerView.Adapter {
    public final Context context;
    public final ArrayList<String> imageUrls;

    public ImagePagerAdapter(Context context, ArrayList<String> imageList) {
        this.context = context;
        this.imageUrls = imageList;
    }

    // Loads the image as a bitmap, with the launcher icon as placeholder and on error.
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item layout has to contain image_view for the target to have a view to fill.
        ImageView imageView = holder.itemView.findViewById(R.id.image_view);
        String url = this.imageUrls.get(position);
        // Starting Glide from the adapter's context ties each load to that context's lifecycle.
        Glide.with(this.context).asBitmap().load(url).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(new ImageLoadTarget(imageView));
    }

    @Override
    public int getItemCount() {
        return this.imageUrls.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.image_pager_item, viewGroup, false);
        return new ImagePagerViewHolder(inflate);
    }
}
