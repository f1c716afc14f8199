/*
 * Reads the title tag of one raw ringtone, chosen by the intent's integer extra, through
 * MediaMetadataRetriever and puts it in the screen's text view.
 */
package com.quadevik.tiktok;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * The screen for the ringtone that the extra "number" names, an index into Ringlist.rawRingtones.
 */
public class Options extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
        // A missing extra gives 0, the first ringtone; an index beyond rawRingtones throws
        // ArrayIndexOutOfBoundsException.
        int number = getIntent().getIntExtra("number", 0);
        // Reads the title metadata of the raw file, as Ringlist's rows do.
        Uri path = Uri.parse("android.resource://" + getPackageName() + "/" + Ringlist.rawRingtones[number]);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(getApplicationContext(), path);
        TextView titleView = (TextView) findViewById(R.id.textView);
        // A file with no title tag gives null, and setText(null) leaves the view empty.
        titleView.setText(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
    }
}
