/*
 * Shows the bundled raw audio clips as a scrolling list in which each row can play or stop its
 * clip, or open the Options screen with the row's index. A single MediaPlayer field is shared by
 * the row listeners, the audio-focus callback, the exit dialog and onDestroy. Each play tap
 * releases the earlier player and creates a new one for the tapped row. onCreate must run before
 * any row is tapped, because it creates the interstitial ad and requests audio focus. Play and
 * info taps raise one shared counter that tries the interstitial on every third tap. A navigation
 * drawer offers share, rate and store links, and the back key closes the drawer or opens an exit
 * dialog that finishes the activity.
 */
package com.quadevik.tiktok;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The activity is its own audio-focus listener, so the same instance is passed to
 * requestAudioFocus in onCreate and to abandonAudioFocus in onDestroy.
 */
public class Ringlist extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener {
    NavigationView navigationView;
          /**
           * The one player for every row; it is null until the first play tap, and a new instance
           * replaces it on each play.
           */
          MediaPlayer mediaPlayer;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
private AudioManager audioManager;
         /**
          * Created and first loaded in onCreate; maybeShowAd calls it on every third tap, so row
          * taps rely on onCreate having run.
          */
         InterstitialAd interstitialAd;
   int playingPosition;
/**
 * Counts play and info taps together for the life of the activity; each tap raises it before
 * maybeShowAd reads it.
 */
int clickCount=0;
   /**
    * The order of this array defines the list: the item count is its length, and a row's position
    * indexes it for both the metadata title and the player. The same position is sent to Options
    * as the "number" extra.
    */
   static int[] rawRingtones = {
         R.raw.saki_saki,
           R.raw.tera_yar,
             R.raw.zameen_chalti,
           R.raw.autotune,
           R.raw.best_ringtone,
           R.raw.best_violin,
           R.raw.boy_singing,
           R.raw.coca_cola,
           R.raw.deewane_ki_chal,
           R.raw.dil_tod,
           R.raw.dj_akon,
           R.raw.dj_malam,
           R.raw.dubstep,
           R.raw.edm,
           R.raw.falling_in_love,
           R.raw.flut,
           R.raw.gucci_armani,
           R.raw.gujrat,
           R.raw.hiyonat,
           R.raw.hue_mah,
           R.raw.ishq_ka,
           R.raw.kerala,
           R.raw.kinna_sohna,
           R.raw.kul_ringtones,
           R.raw.lab_pe_aati,
           R.raw.let_the,
           R.raw.mai_chali,
           R.raw.makeup,
           R.raw.miya_bhai,
           R.raw.motor_cycle,
           R.raw.my_neck,
            R.raw.new_sad,
           R.raw.please_dont,
           R.raw.pokemon,
           R.raw.pretty_girl,
           R.raw.rolex,
           R.raw.sanju_baba,
           R.raw.tainu,
           R.raw.tera,
           R.raw.tik2,
           R.raw.tik3,
           R.raw.tik4,
           R.raw.tik5,
           R.raw.tiktok,
           R.raw.tone,
           R.raw.trending,
           R.raw.ve_maahi,
           R.raw.ve_mahi_2
    };

    /**
     * Not cancelable, so the user must pick a button; it is opened only from onBackPressed when
     * the drawer is closed.
     */
    private void showExitDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Back ?");
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage("Do you want to Exit...?");

        dialogBuilder.setNegativeButton("No", new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        dialogBuilder.setPositiveButton("Yes", new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity finishes through the superclass, not through this class's
                        // onBackPressed, which would open the dialog again. If no clip was ever
                        // played, the field is null and the exception from stop() is caught and
                        // only printed.
                        Ringlist.super.onBackPressed();
                        try {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                            mediaPlayer.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        dialogBuilder.setNeutralButton("Rate App", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                rateApp();

            }
        });
        AlertDialog alert = dialogBuilder.create();
        alert.show();
        // The colors are set after show(), because the dialog's buttons are available only once it
        // has been shown.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.positive));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.cancel));
    }

    /**
     * Opens this package's store page through the market: scheme; if no app handles that scheme,
     * startActivity throws ActivityNotFoundException and the web page for the same id opens
     * instead.
     */
    private void rateApp() {
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // These flags open the store in its own new task, and NO_HISTORY drops it from the history
        // once the user leaves it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + getApplicationContext().getPackageName())));
        }
    }

    /**
     * The counter is raised before this call, so the ad is tried on clicks 3, 6, 9 and so on.
     * Nothing is shown on those clicks unless the isLoaded() check passes.
     */
    public void maybeShowAd(int clickCount) {

        // Show the interstitial ad on every third click, if it is ready
        if (clickCount % 3 == 0) {
            // If the ad has not finished loading, the tap passes with no ad, and the next try
            // comes three taps later: for example, not loaded at tap 3, next chance at tap 6.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }



    @Override
    public void onAudioFocusChange(int focusChange) {
        // Before the first play tap there is no player to pause or resume, so focus changes are
        // ignored.
        if (mediaPlayer == null) {
            return;
        }
        // Focus-loss codes are zero or negative and gains are positive, so any loss pauses playback
        // and any gain resumes it.
        if (focusChange <= 0) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
    }
    /**
     * An open start drawer takes the back press; only with the drawer closed does back lead to the
     * exit dialog, whose Yes button finishes the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            showExitDialog();
        }
    }
    /**
     * Sets up, in this order, the banner ad, the interstitial, the list, audio focus, the drawer
     * toggle and the navigation menu.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(adRequest);

        // Create the interstitial
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad));

        // Request the ad
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // Interstitial Event Listener
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();

                interstitialAd.loadAd(adRequest);
            }
        });



        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView_ring);


        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        // The item count is the fixed array length, so the adapter's contents never change the
        // RecyclerView's own size.
        recyclerView.setHasFixedSize(true);


        recyclerView.setLayoutManager(layoutManager);

        RingtoneAdapter ringtoneAdapter = new RingtoneAdapter(this, RingtoneItem.getItems());
        recyclerView.setAdapter(ringtoneAdapter);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested once, before any clip plays, and kept for the activity's lifetime
        // until onDestroy gives it up.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState matches the toolbar icon to the drawer's current state; with the home button
        // enabled, its taps reach onOptionsItemSelected, which passes them to this toggle.
        drawerToggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        navigationView = (NavigationView) findViewById(R.id.navigation_menu);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Returning false below means the tapped entry is not shown as selected; each case
                // only starts another activity.
                switch (menuItem.getItemId()) {
                    case R.id.nav_share:
                        // Shares, through a chooser, a plain-text store link built from this app's
                        // package name.
                        Intent ishare = new Intent(Intent.ACTION_SEND);
                        ishare.setType("text/plain");
                        ishare.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                        ishare.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                        String sAux = "http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
                        ishare.putExtra(Intent.EXTRA_TEXT, sAux);


                        startActivity(Intent.createChooser(ishare, "Share to Friends!"));
                        break;

                    case R.id.nav_rate:
                        rateApp();
                        break;

                    case R.id.nav_store:
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer")));
                        break;
                }


                return false;
            }
        });

    }


    /**
     * Binds one row per entry of rawRingtones and uses the activity's mediaPlayer and clickCount,
     * keeping in selectedPosition the row whose clip was last started.
     */
    private class RingtoneAdapter extends RecyclerView.Adapter {

        /**
         * -1 means no row is selected; it is set to a row's adapter position on play and reset to
         * -1 on stop, or when the info button stops playback.
         */
        int selectedPosition = -1;

        public RingtoneAdapter(Context ctx, RingtoneItem[] rings) {
        }

        @Override
        public int getItemCount() {
            return rawRingtones.length;
        }

        public RingtoneViewHolder createHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching to the parent, because RecyclerView attaches rows itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem, parent, false);
            return new RingtoneViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((RingtoneViewHolder) holder, position);
        }

        /**
         * Runs on every bind, including rebinds from notifyItemChanged, so it always resets the
         * button to the play icon and tag 1. The tag holds the row's state, 1 for idle and 2 for
         * playing, and the play listener reads it.
         */
        public void bindHolder(final RingtoneViewHolder holder, final int position) {
            // The clip is addressed by an android.resource URI made of the package name and the
            // raw resource id; its title is read from the clip's own metadata, and a clip with no
            // title tag leaves the row's text empty.
            Uri path = Uri.parse("android.resource://" + getPackageName() + "/" + rawRingtones[position]);
            holder.retriever.setDataSource(getApplicationContext(), path);
            holder.title = holder.retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            holder.playButton.setBackgroundResource(R.drawable.play);
            holder.playButton.setTag(1);

            holder.titleView.setText(holder.title);
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Ringlist.this.clickCount++;
                    maybeShowAd(clickCount);
                    int status = (Integer) holder.playButton.getTag();
                    // The previous selection is captured before it changes, so that the earlier
                    // row can be passed to notifyItemChanged() at the end.
                    int lastSelected = selectedPosition;
                    playingPosition=selectedPosition;

                    // Tag 1 means this row is idle, so the tap starts its clip; otherwise the row
                    // is playing, so the tap stops it.
                    if (status == 1) {
                        selectedPosition = holder.getAdapterPosition();

                        // Only a playing player is stopped here. After playback ends, the
                        // completion listener has already stopped and reset it. Either way the
                        // earlier player is released before it is replaced.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                        }
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                        // MediaPlayer.create returns a prepared player for the row's current
                        // adapter position, so start() can follow at once.
                        mediaPlayer = MediaPlayer.create(Ringlist.this.getApplicationContext(), rawRingtones[holder.getAdapterPosition()]);
                        mediaPlayer.start();
                        // When playback ends, the player is reset and the play icon and its tag
                        // are restored, so the next tap plays again.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                mp.stop();
                                mp.reset();

                                holder.playButton.setBackgroundResource(R.drawable.play);
                                holder.playButton.setTag(1);


                            }
                        });


                        holder.playButton.setBackgroundResource(R.drawable.pause);

                        holder.playButton.setTag(2);

                    } else {
                        // The player is not released here; the next play tap releases it before
                        // creating a new one.
                        selectedPosition=-1;
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                        }

                        holder.playButton.setBackgroundResource(R.drawable.play);

                        holder.playButton.setTag(1);
                    }
                    // For example, row 2 plays and then row 5's play is tapped: lastSelected is 2,
                    // row 5 starts, and row 2 is rebound back to its play icon. Tapping row 5
                    // again gives lastSelected 5, so row 5 itself is rebound. On the first tap
                    // ever, lastSelected is -1 and no row is rebound.
                    if(lastSelected!=-1){
                        notifyItemChanged(lastSelected);
                    }
                }
            });
            holder.infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shares the counter with the play button, so one play tap followed by two
                    // info taps reaches the third-tap ad check.
                    clickCount++;
                    maybeShowAd(clickCount);

                    // Both branches open Options with this row's position as the "number" extra;
                    // the first also stops the shared player and clears the selection before
                    // leaving.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        // The row that was playing is rebound, which restores its play icon and tag.
                        notifyItemChanged(selectedPosition);
                        selectedPosition = -1;

                        if (holder.playButton.getBackground() != getResources().getDrawable(R.drawable.pause)) {
                            holder.playButton.setBackgroundResource(R.drawable.play);

                        }
                        Intent intent = new Intent(Ringlist.this, Options.class);
                        intent.putExtra("number", position);
                        startActivity(intent);
                    } else {
                        holder.playButton.setBackgroundResource(R.drawable.play);
                        Intent intent = new Intent(Ringlist.this, Options.class);

                        intent.putExtra("number", position);
                        startActivity(intent);
                    }
                }
            });
        }

        private RecyclerView.ViewHolder lastHolder = null;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * Holds the row's views, the last title read for it, and a metadata retriever created once
         * per holder and reused on each bind.
         */
        public class RingtoneViewHolder extends RecyclerView.ViewHolder {
            Button playButton;
            Button infoButton;
            TextView titleView;
            CardView cardView;
            String title;
            MediaMetadataRetriever retriever;
            private RecyclerView.ViewHolder unusedHolder = null;

            public RingtoneViewHolder(View itemView) {
                super(itemView);
                playButton = (Button) itemView.findViewById(R.id.imagebutton);
                infoButton = (Button) itemView.findViewById(R.id.imagebutton2);
                titleView = (TextView) itemView.findViewById(R.id.textView);
                cardView = (CardView) itemView.findViewById(R.id.list_item);
                retriever = new MediaMetadataRetriever();
            }

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle takes the home-icon tap and opens or closes the drawer; any other item
        // falls through to the default handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Focus is given up with the same listener that requested it, and the player is released
        // if a clip was ever started.
        audioManager.abandonAudioFocus(this);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

}
