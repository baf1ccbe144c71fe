package com.fenvelin.SelenaQuintanillaRingtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.fenvelin.SelenaQuintanillaRingtones.Activity.MainActivity;
import com.fenvelin.SelenaQuintanillaRingtones.Fragment.MoreRingtonesFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends AppHarness {

    static List<String> titles(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list(activity, R.id.ringtoneRV).getChildCount(); i++) {
            titles.add(((TextView) list(activity, R.id.ringtoneRV).getChildAt(i).findViewById(R.id.textViewHead)).getText().toString());
        }
        return titles;
    }

    static ShadowMediaPlayer.State playerState() {
        return ((ShadowMediaPlayer) shadowOf(MainActivity.player)).getState();
    }

    @Test
    public void opensOnHomeWithBundledTracksThenOnlineTracks() {
        assertEquals(Arrays.asList("Morning Bell", "Soft Chime", "bollywood"), titles(startApp()));
    }

    @Test
    public void tapOnMoreRingtonesRowPlaysItAndShowsMoreBar() {
        MainActivity activity = startApp();
        shadowOf(activity).clickMenuItem(R.id.moreRingtonesMenu);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof MoreRingtonesFragment);

        tapRow(activity, 0);

        assertEquals(ShadowMediaPlayer.State.STARTED, playerState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.musicLL).getVisibility());
        assertEquals("bollywood", ((TextView) activity.findViewById(R.id.songNameTV)).getText().toString());
    }
}
