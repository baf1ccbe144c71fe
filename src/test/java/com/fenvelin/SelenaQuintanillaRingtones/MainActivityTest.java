/*
 * Tests Home's list, playback through the shared static MainActivity.player, the bottom bar, menu
 * navigation, back handling, call interruption and the ad counter, all by tapping views after
 * AppHarness starts the app. Playback state is read from the Robolectric shadow of whichever
 * player is current. A test that taps twice therefore grabs the first shadow before the second tap
 * replaces the player.
 */
package com.fenvelin.SelenaQuintanillaRingtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvelin.SelenaQuintanillaRingtones.Activity.MainActivity;
import com.fenvelin.SelenaQuintanillaRingtones.Fragment.HomeFragment;
import com.fenvelin.SelenaQuintanillaRingtones.Fragment.MoreRingtonesFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends AppHarness {

    static List<String> titles(MainActivity activity) {
        RecyclerView list = list(activity, R.id.ringtoneRV);
        List<String> titles = new ArrayList<>();
        // Reads only rows attached as children, which after the 1080 by 1920 layout covers every
        // track the test expects.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.textViewHead)).getText().toString());
        }
        return titles;
    }

    static ShadowMediaPlayer player() {
        // Shadows whichever player the app assigned last, so an earlier player must be captured
        // before the next tap.
        return (ShadowMediaPlayer) shadowOf(MainActivity.player);
    }

    static int loader(MainActivity activity, int position) {
        // The tests treat the row's loader visibility as the playing marker: VISIBLE on the
        // playing row, GONE otherwise.
        return list(activity, R.id.ringtoneRV).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.loader).getVisibility();
    }

    static int bar(MainActivity activity) {
        return activity.findViewById(R.id.musicLL).getVisibility();
    }

    @Test
    public void opensOnHomeWithBundledTracksThenOnlineTracks() {
        // Two bundled raw tracks come first, then the online one, whose title stays lowercase.
        assertEquals(Arrays.asList("Morning Bell", "Soft Chime", "bollywood"), titles(startApp()));
    }

    @Test
    public void capitalizeWordMakesTitlesOfRawNames() {
        assertEquals("My Song", HomeFragment.capitalizeWord("my song"));
        assertEquals("A", HomeFragment.capitalizeWord("a"));
        // Only first letters are raised, and the rest of each word is kept as written, uppercase
        // included.
        assertEquals("Soft CHIME", HomeFragment.capitalizeWord("soft CHIME"));
    }

    @Test
    public void tapPlaysOneBundledTrackAtATimeAndTapAgainOrTheBarStopsIt() {
        MainActivity activity = startApp();
        tapRow(activity, 0);
        ShadowMediaPlayer first = player();
        tapRow(activity, 1);

        // Tapping a second row releases the first player, which Robolectric reports as END.
        assertEquals(State.END, first.getState());
        assertEquals(State.STARTED, player().getState());
        assertEquals(View.GONE, loader(activity, 0));
        assertEquals(View.VISIBLE, loader(activity, 1));
        assertEquals(View.VISIBLE, bar(activity));
        assertEquals("Soft Chime", ((TextView) activity.findViewById(R.id.songNameTV)).getText().toString());
        assertEquals(R.drawable.ic_stop, drawn(activity.findViewById(R.id.playStopBTN)));
        assertEquals(R.drawable.pink_round_bg, shadowOf(activity.findViewById(R.id.playStopBTN).getBackground()).getCreatedFromResId());

        // Tapping the playing row again releases it and hides the bar.
        tapRow(activity, 1);
        assertEquals(State.END, player().getState());
        assertEquals(View.GONE, bar(activity));

        tapRow(activity, 0);
        // The bar's button stops playback as well and puts the play icon back.
        tap(activity, R.id.playStopBTN);
        assertEquals(State.END, player().getState());
        assertEquals(R.drawable.ic_play, drawn(activity.findViewById(R.id.playStopBTN)));
        assertEquals(View.GONE, loader(activity, 0));
    }

    @Test
    public void tapOnOnlineTrackStreamsItsUrl() {
        MainActivity activity = startApp();
        tapRow(activity, 2);

        // An online track plays from its URL rather than from a raw resource.
        assertEquals(DataSource.toDataSource(HomeFragment.ringtoneList.get(2).getUrl()), player().getDataSource());
        assertEquals(State.STARTED, player().getState());
        assertEquals(View.VISIBLE, loader(activity, 2));
    }

    @Test
    public void trackEndResetsTheRowAndTheBar() {
        MainActivity activity = startApp();
        tapRow(activity, 0);
        // 1100 ms passes the 1000 ms duration the harness gives every track, so completion is
        // reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        assertEquals(State.END, player().getState());
        assertFalse(HomeFragment.ringtoneList.get(0).isPlay());
        assertEquals(View.GONE, loader(activity, 0));
        assertEquals(R.drawable.ic_play, drawn(activity.findViewById(R.id.playStopBTN)));
    }

    @Test
    public void tapOnMoreRingtonesRowPlaysItAndShowsMoreBar() {
        MainActivity activity = startApp();
        shadowOf(activity).clickMenuItem(R.id.moreRingtonesMenu);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof MoreRingtonesFragment);
        // The ad load logs under ogury_error here, which shows that opening this screen requests
        // an ad.
        assertFalse(ShadowLog.getLogsForTag("ogury_error").isEmpty());

        // The tap returns at once while the stream buffers; playback starts once it is prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 5000));
        long tapped = SystemClock.uptimeMillis();
        tapRow(activity, 0);
        // Less than 5000 ms on the clock means the tap did not wait for preparation.
        assertTrue(SystemClock.uptimeMillis() - tapped < 5000);
        // Advancing 5000 ms lets the delayed prepare finish and playback start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));

        assertEquals(State.STARTED, player().getState());
        assertEquals(View.VISIBLE, bar(activity));
        assertEquals("bollywood", ((TextView) activity.findViewById(R.id.songNameTV)).getText().toString());
    }

    @Test
    public void privacyPolicyLoadsItsPageAndHidesTheLoaderWhenFinished() {
        MainActivity activity = startApp();
        shadowOf(activity).clickMenuItem(R.id.privacyPolicyMenu);
        idle();
        WebView webView = activity.findViewById(R.id.webView);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The page URL comes from the privacy_policy string resource.
        assertEquals(activity.getString(R.string.privacy_policy), url);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loader).getVisibility());

        // onPageFinished is called by hand, since the shadow WebView loads nothing.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.GONE, activity.findViewById(R.id.loader).getVisibility());
    }

    @Test
    public void backClosesAnOpenPopupFirstThenStopsPlaybackAndFinishes() {
        MainActivity activity = startApp();
        tapRow(activity, 0);
        tap(activity, R.id.dotMenuBTN);
        assertEquals(R.drawable.ic_close, drawn(activity.findViewById(R.id.dotMenuBTN)));

        // The first back only closes the popup, and playback goes on.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.popupMenuLL).getVisibility());
        assertEquals(State.STARTED, player().getState());
        assertFalse(activity.isFinishing());

        // The second back releases the player and finishes the activity.
        activity.onBackPressed();
        assertEquals(State.END, player().getState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void incomingCallStopsThePreview() {
        MainActivity activity = startApp();
        tapRow(activity, 1);
        // The ringing state set on the telephony shadow is delivered through the main looper,
        // hence the idle.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "555-0101");
        idle();

        assertEquals(State.END, player().getState());
        assertFalse(HomeFragment.ringtoneList.get(1).isPlay());
        assertEquals(R.drawable.ic_play, drawn(activity.findViewById(R.id.playStopBTN)));
    }

    @Test
    public void everyAdOpenCountthPlayResetsTheCounterAndRequestsTheRewardedAd() throws Exception {
        MainActivity activity = startApp();
        // The threshold is a string resource parsed as an integer.
        int limit = Integer.parseInt(activity.getString(R.string.ad_open_count));
        for (int i = 1; i < limit; i++) {
            // i % 2 alternates rows 0 and 1, so each tap starts a different track, and each such
            // tap adds one to the counter.
            tapRow(activity, i % 2);
            assertEquals(i, MainActivity.adCount);
        }
        assertTrue(ShadowLog.getLogsForTag("ad_error").isEmpty());

        // The limit-th play resets the counter to 0 and requests the ad.
        tapRow(activity, limit % 2);
        assertEquals(0, MainActivity.adCount);
        // The ad request fails asynchronously, so this sleeps and advances the clock up to 100
        // times until ad_error is logged.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("ad_error").isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        assertFalse(ShadowLog.getLogsForTag("ad_error").isEmpty());
    }
}
