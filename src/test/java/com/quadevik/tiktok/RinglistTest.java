/*
 * Drives Ringlist under Robolectric through taps, back presses and menu actions rather than
 * internal calls. setUp gives each raw ringtone its resource name as its title and every media
 * source a playable duration, then launches the activity and keeps its list. The helpers bind a
 * row before its buttons are read, drain the looper after dialog clicks and pop started intents in
 * order. The ad test relies on the stub interstitial closing as soon as it shows.
 */
package com.quadevik.tiktok;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RinglistTest {
    /**
     * Expected both as the share text and as the data of the rate fallback, so both paths must
     * build the same store link.
     */
    private static final String STORE_PAGE = "http://play.google.com/store/apps/details?id=com.quadevik.tiktok";

    private ActivityController<Ringlist> controller;
    private Ringlist activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // The host reports each raw file's title tag, which is its resource name.
        for (int resId : Ringlist.rawRingtones) {
            // Each URI must equal the one the activity and Options build, or the shadow retriever
            // finds no metadata under that key.
            Uri path = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, path),
                    MediaMetadataRetriever.METADATA_KEY_TITLE, context.getResources().getResourceEntryName(resId));
        }
        // Every source gets a 1000 ms duration and no preparation delay, so any raw ringtone the
        // activity plays can be prepared and started at once.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // setup() takes the activity through create, start, resume and visible, so the launch-time
        // ad load and focus request have already run.
        controller = Robolectric.buildActivity(Ringlist.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.recyclerView_ring);
    }

    private RecyclerView.ViewHolder row(int position) {
        // A row is not bound until scrolled to; idling lets the layout pass run, since
        // findViewHolderForAdapterPosition gives null for rows not laid out.
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position);
    }

    private Button playButton(int position) {
        return row(position).itemView.findViewById(R.id.imagebutton);
    }

    private void clickPlay(int position) {
        playButton(position).performClick();
    }

    private void clickInfo(int position) {
        row(position).itemView.findViewById(R.id.imagebutton2).performClick();
    }

    private static int imageOf(Button button) {
        // Names the drawable resource the button's background was inflated from, which is how the
        // tests tell the play image from the pause image.
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    private static void assertShowsPlay(Button button) {
        assertEquals(R.drawable.play, imageOf(button));
    }

    private DrawerLayout settledDrawer() {
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        // 50 steps of 20 ms give the drawer one second of looper time, and computeScroll advances
        // its slide each step so it settles.
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            drawerLayout.computeScroll();
        }
        return drawerLayout;
    }

    private AlertDialog pressBackForDialog() {
        activity.onBackPressed();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idles so work the button posts, such as dismissing the dialog, has run before the
        // asserts.
        shadowOf(getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Each call pops one intent, so tests read them in the order they were started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void selectDrawerItem(int id) {
        activity.navigationView.getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void launchShowsTheDrawerToggleAndOneRowPerRingtoneByTitle() {
        ActionBar actionBar = activity.getSupportActionBar();
        assertTrue(actionBar.isShowing());
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The stub loads without a network, so the launch request is already loaded.
        assertTrue(activity.interstitialAd.isLoaded());
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The activity is its own focus listener, which the focus test relies on.
        assertSame(activity, shadowOf(audioManager).getLastAudioFocusRequest().listener);
        // 48 is the length of Ringlist.rawRingtones; row 47, the last, is bound only after row()
        // scrolls to it, and setUp's titles make rows read as resource names.
        assertEquals(48, list.getAdapter().getItemCount());
        assertEquals("saki_saki", ((TextView) row(0).itemView.findViewById(R.id.textView)).getText().toString());
        assertEquals("ve_mahi_2", ((TextView) row(47).itemView.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void playStartsTheRowAndStopsAndRebindsTheRowPlayedBefore() {
        clickPlay(0);
        MediaPlayer first = activity.mediaPlayer;
        assertEquals(Ringlist.rawRingtones[0], shadowOf(first).getSourceResId());
        assertTrue(first.isPlaying());
        // Tag 2 marks the playing row and 1 a stopped one, as the following asserts bear out.
        assertEquals(2, playButton(0).getTag());
        assertEquals(R.drawable.pause, imageOf(playButton(0)));

        clickPlay(1);
        // END means the first player was released, not just stopped, before row 1's player
        // started.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(Ringlist.rawRingtones[1], shadowOf(activity.mediaPlayer).getSourceResId());
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(2, playButton(1).getTag());
        assertEquals(1, playButton(0).getTag());
        assertShowsPlay(playButton(0));
    }

    @Test
    public void pauseStopsThePlayingRow() {
        clickPlay(3);
        clickPlay(3);
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(1, playButton(3).getTag());
        assertShowsPlay(playButton(3));
    }

    @Test
    public void completionResetsThePlayerAndRestoresThePlayImage() {
        clickPlay(0);
        MediaPlayer finished = activity.mediaPlayer;
        // Completion returns the player to IDLE; the next play then releases it to END and starts
        // a fresh player.
        shadowOf(finished).invokeCompletionListener();
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(finished).getState());
        assertShowsPlay(playButton(0));

        clickPlay(0);
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(finished).getState());
    }

    @Test
    public void infoStopsThePlayingRingtoneAndOpensOptionsWithTheRowNumber() {
        clickPlay(1);
        clickInfo(4);
        assertFalse(activity.mediaPlayer.isPlaying());
        assertShowsPlay(playButton(4));
        Intent intent = nextStarted();
        assertEquals(Options.class.getName(), intent.getComponent().getClassName());
        assertEquals(4, intent.getIntExtra("number", -1));

        // Row 1's click starts playback again, so after the info click its state no longer reads
        // as playing.
        clickPlay(1);
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void optionsShowsTheTitleOfTheRingtoneItsNumberNames() {
        // With setUp's titles, index 5 of rawRingtones reads as best_violin.
        Intent intent = new Intent(activity, Options.class).putExtra("number", 5);
        Options options = Robolectric.buildActivity(Options.class, intent).setup().get();
        assertEquals("best_violin", ((TextView) options.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void everyThirdClickShowsTheInterstitialAndClosingItRequestsAFreshOne() {
        // The spy copies the loaded state and the activity's listener; swapping the field lets the
        // activity's calls reach the spy.
        InterstitialAd ad = spy(activity.interstitialAd);
        activity.interstitialAd = ad;
        clickPlay(0);
        clickInfo(1);
        // Two counted clicks, a play and an info, show nothing yet.
        verify(ad, never()).show();
        clickPlay(0);
        // The third click shows the ad, and the stub closes it at once through the listener.
        verify(ad).show();
        // Counted once: the launch load went to the original object, so this is the reload that
        // closing asks for.
        verify(ad).loadAd(any());
        assertTrue(ad.isLoaded());
    }

    @Test
    public void backClosesAnOpenDrawerWithoutTheExitDialog() {
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        // Opened without animation so the drawer starts fully open.
        drawerLayout.openDrawer(Gravity.START, false);
        activity.onBackPressed();
        assertFalse(settledDrawer().isDrawerOpen(Gravity.START));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void exitDialogNoDismissesAndYesLeavesAndTearsThePlayerDown() {
        AlertDialog dialog = pressBackForDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Back ?", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Do you want to Exit...?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Rate App", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // A playing ringtone makes Yes also prove that leaving releases the player.
        clickPlay(0);
        dialog = pressBackForDialog();
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mediaPlayer).getState());
    }

    @Test
    public void rateOpensTheMarketAndFallsBackToTheStorePage() {
        click(pressBackForDialog(), AlertDialog.BUTTON_NEUTRAL);
        Intent market = nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.quadevik.tiktok"), market.getData());

        // Only the web page resolves; with checkActivities on, an intent no activity resolves
        // throws ActivityNotFoundException, so the market link fails and the fallback runs.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        // The drawer's rate item must also fall back to the store page.
        selectDrawerItem(R.id.nav_rate);
        assertEquals(web.getData(), nextStarted().getData());
    }

    @Test
    public void drawerMenuSharesOpensTheDeveloperPageAndHomeTogglesTheDrawer() {
        selectDrawerItem(R.id.nav_share);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(STORE_PAGE, share.getStringExtra(Intent.EXTRA_TEXT));

        selectDrawerItem(R.id.nav_store);
        assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer"), nextStarted().getData());

        // The home item is consumed and opens the drawer rather than navigating up.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(settledDrawer().isDrawerOpen(Gravity.START));
    }

    @Test
    public void audioFocusLossPausesAndGainResumesAfterTheFirstPlay() {
        // Gain before any play must be ignored, as no player exists yet.
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertNull(activity.mediaPlayer);

        clickPlay(0);
        // As on a device, a player that was stopped cannot be started again.
        shadowOf(activity.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Transient loss must pause, not stop: with EMULATE a stopped player cannot restart, so
        // the gain that follows would leave it not playing.
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(activity.mediaPlayer.isPlaying());
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(activity.mediaPlayer.isPlaying());

        // Destroy must give focus up with the same listener it requested it with.
        controller.destroy();
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertSame(activity, shadowOf(audioManager).getLastAbandonedAudioFocusListener());
    }
}
