/*
 * Binds each Audio of the given list to one row built by VideoAdapter's row factory, filling its
 * name, duration and size texts; RecyclerView creates holders, binds them by position and sizes
 * the list from the list's length.
 */
package com.obvofen.xplayer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * Rows of the audios screen, in the same row layout as the videos screen.
 */
public class AudioAdapter extends RecyclerView.Adapter<VideoAdapter.RowHolder> {

    private Context context;
    private List<Audio> audioList;

    public AudioAdapter(Context context, List<Audio> audioList) {
        this.context = context;
        this.audioList = audioList;
    }

    @Override
    public VideoAdapter.RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses VideoAdapter's shared holder and media_list_row layout, so a change to that row
        // changes this list as well.
        return VideoAdapter.RowHolder.inflate(context, parent);
    }

    @Override
    public void onBindViewHolder(VideoAdapter.RowHolder holder, int position) {
        Audio audio = audioList.get(position);
        holder.name.setText(audio.getAudioName());
        holder.duration.setText(audio.getAudioDuration());
        holder.size.setText(audio.getAudioSize());
    }

    @Override
    public int getItemCount() {
        return audioList.size();
    }
}
