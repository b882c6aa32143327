package com.raltalin.lamusica.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.raltalin.lamusica.model.video.Related;
import com.raltalin.lamusica.model.video.VideoData;
import com.raltalin.lamusica.model.video.VideoRelatedPlaylist;

import java.util.ArrayList;
import java.util.List;

/**
 * The content related to a video: its genre and artist playlists, then its related videos. The
 * video pages open it when the user swipes up or taps (fromUser true) and when a video ends
 * (fromUser false); the screen is the same either way.
 */
public class RelatedContentActivity extends AppCompatActivity {

    private static final String EXTRA_VIDEO = "extra_video";

    public static void launch(Activity activity, VideoData videoData, boolean fromUser) {
        Intent intent = new Intent(activity, RelatedContentActivity.class);
        intent.putExtra(EXTRA_VIDEO, videoData);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoData video = getIntent().getParcelableExtra(EXTRA_VIDEO);
        List<String> titles = new ArrayList<>();
        // Without a video the list is shown empty, and the page stays open.
        if (video != null) {
            // One flat list of titles: all related playlists first, then the related videos, each
            // in the video's own order.
            for (VideoRelatedPlaylist playlist : video.getRelatedPlaylist()) {
                titles.add(playlist.getTitle());
            }
            for (Related related : video.related) {
                titles.add(related.getTitle());
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        setContentView(list);
    }
}
