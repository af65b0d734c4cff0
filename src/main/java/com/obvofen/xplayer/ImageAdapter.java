/*
 * Binds each Image of the list to a grid item inflated from image_grid_item. Glide loads the file
 * at the image's path into the thumbnail, and the name goes into the text. RecyclerView reuses the
 * items as the grid scrolls.
 */
package com.obvofen.xplayer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Grid items of the images screen: the picture loaded by Glide from its path, the name and the
 * options button.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ItemHolder> {

    private Context context;
    private List<Image> imageList;

    public ImageAdapter(Context context, List<Image> imageList) {
        this.context = context;
        this.imageList = imageList;
    }

    /**
     * Finds its two views once, when the item is inflated, so binding does no view lookups.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView name;

        public ItemHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            name = view.findViewById(R.id.name);
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.image_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Image image = imageList.get(position);
        // Glide loads off the main thread and replaces any earlier request aimed at the same
        // ImageView, so a recycled item does not keep the previous picture.
        Glide.with(context).load(image.getImagePath()).into(holder.thumbnail);
        holder.name.setText(image.getImageName());
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }
}
