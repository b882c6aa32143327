package com.raltalin.lamusica.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.raltalin.lamusica.R;

/**
 * Shown over the player the first time a skip limit is reached: the playlist's limit when
 * EXTRA_PLAYLIST_SKIP_LIMIT is true, else the day's. A tap closes it.
 */
public class SkipOverlayActivity extends AppCompatActivity {

    public static final String EXTRA_PLAYLIST_SKIP_LIMIT = "extra_playlist_skip_limit";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra means false, so the day's limit text is the default.
        boolean playlistLimit = getIntent().getBooleanExtra(EXTRA_PLAYLIST_SKIP_LIMIT, false);
        TextView text = new TextView(this);
        text.setText(playlistLimit ? R.string.skip_toast_playlist : R.string.skip_toast_day);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tap on the text closes the overlay and returns to the player.
                finish();
            }
        });
        setContentView(text);
    }
}
