package com.obvofen.xplayer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the videos screen: name, duration and size, with the options button. The rows are
 * inflated through the activity, so the button is an AppCompatImageButton.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.RowHolder> {

    private Context context;
    private List<Video> videoList;

    public VideoAdapter(Context context, List<Video> videoList) {
        this.context = context;
        this.videoList = videoList;
    }

    /**
     * One row of name, duration and size, shared with AudioAdapter.
     */
    public static class RowHolder extends RecyclerView.ViewHolder {
        TextView name, duration, size;

        public RowHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            duration = view.findViewById(R.id.duration);
            size = view.findViewById(R.id.size);
        }

        static RowHolder inflate(Context context, ViewGroup parent) {
            return new RowHolder(LayoutInflater.from(context).inflate(R.layout.media_list_row, parent, false));
        }
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return RowHolder.inflate(context, parent);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        Video video = videoList.get(position);
        holder.name.setText(video.getVideoName());
        holder.duration.setText(video.getVideoDuration());
        holder.size.setText(video.getVideoSize());
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }
}
