/*
 * Collects the audio entries of the player's track info into two parallel lists: one of dialog
 * labels and one of the indexes MediaPlayer knows those tracks by. A tapped list position then
 * maps back to its real track.
 */
package com.obvofen.xplayer.player.trackselector;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.obvofen.xplayer.player.Player;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the audio tracks of the player named by the argument "fingerprint", with their language,
 * and switches that player to the track tapped.
 */
public class TrackSelectorFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An arguments bundle must be set. An unknown or released fingerprint yields null, and the
        // dialog then lists no tracks.
        final Player player = Player.get(getArguments().getString("fingerprint"));
        final List<Integer> trackIndexes = new ArrayList<>();
        List<String> trackNames = new ArrayList<>();
        MediaPlayer.TrackInfo[] tracks = player == null ? new MediaPlayer.TrackInfo[0] : player.getTrackInfo();
        for (int i = 0; i < tracks.length; i++) {
            if (tracks[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                trackIndexes.add(i);
                // Labels count audio tracks from one: for tracks video, audio, text, audio, the
                // list holds indexes 1 and 3, labelled Track 1 and Track 2.
                trackNames.add("Track " + trackIndexes.size() + " (" + tracks[i].getLanguage() + ")");
            }
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle("Audio track")
                .setItems(trackNames.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        player.selectTrack(trackIndexes.get(which));
                    }
                })
                .create();
    }
}
