/*
 * Tests the ringtone, notification, alarm and contact actions in the track popup. Each test starts
 * the app with fresh fake providers and opens the popup for a bundled track or an online track
 * served from 127.0.0.1. It then checks three things: the track's bytes land under free_ringtone
 * in external storage, a media row with the right type flag is inserted, and the matching system
 * setting holds that row's URI. Failure cases make the server answer 404 and check that nothing
 * new is registered. The last test covers a missing permission and the write-settings grant.
 */
package com.fenvelin.SelenaQuintanillaRingtones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.fenvelin.SelenaQuintanillaRingtones.Activity.ContactListActivity;
import com.fenvelin.SelenaQuintanillaRingtones.Activity.MainActivity;
import com.fenvelin.SelenaQuintanillaRingtones.Fragment.HomeFragment;
import com.fenvelin.SelenaQuintanillaRingtones.Model.RingtoneModel;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class SetToneTest extends AppHarness {

    /**
     * Bytes the local server hands out as the online track.
     */
    static final byte[] TONE = {'I', 'D', '3', 4, 0, 0, 42};

    static byte[] saved(String name) throws Exception {
        // Files are named by track title plus .mp3 in the free_ringtone folder of external
        // storage.
        return Files.readAllBytes(new File(Environment.getExternalStorageDirectory() + "/free_ringtone", name + ".mp3").toPath());
    }

    byte[] bundled(int raw) throws Exception {
        return app.getResources().openRawResource(raw).readAllBytes();
    }

    String setting(String name) {
        // Reads the system setting through the app's resolver; it is null until the app writes it.
        return Settings.System.getString(app.getContentResolver(), name);
    }

    /** Starts the app with Home's online track served from 127.0.0.1. */
    MainActivity startWithOnlineTrack() throws Exception {
        MainActivity activity = startApp();
        // Replaced after startApp, when the static list holds the three Home tracks.
        HomeFragment.ringtoneList.get(2).setUrl(serve(TONE));
        return activity;
    }

    /** Starts the app on More Ringtones with its track served from 127.0.0.1. */
    MainActivity startOnMoreRingtones() throws Exception {
        MainActivity activity = startApp();
        shadowOf(activity).clickMenuItem(R.id.moreRingtonesMenu);
        idle();
        Fragment more = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The fragment's own list is reached by reflection, and its first track is pointed at the
        // local server.
        ReflectionHelpers.<List<RingtoneModel>>getField(more, "ringtoneList").get(0).setUrl(serve(TONE));
        // Tapping the row selects the track that the popup buttons then act on.
        tapRow(activity, 0);
        return activity;
    }

    @Test
    public void ringtoneActionOnBundledTrackMakesItTheDefaultRingtone() throws Exception {
        popup(startApp(), 1, R.id.ringtoneBTN);

        assertArrayEquals(bundled(R.raw.soft_chime), saved("Soft Chime"));
        assertTrue(media.rows.get(0).getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        // The default ringtone setting must hold the URI of the media row just inserted.
        assertEquals(media.inserted, setting(Settings.System.RINGTONE));
        assertEquals("Ringtone set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ringtoneActionOnOnlineTrackDownloadsItAndMakesItTheDefaultRingtone() throws Exception {
        MainActivity activity = startWithOnlineTrack();
        popup(activity, 2, R.id.ringtoneBTN);

        assertArrayEquals(TONE, saved("bollywood"));
        assertTrue(media.rows.get(0).getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        assertEquals(media.inserted, setting(Settings.System.RINGTONE));

        // A download that fails registers nothing and keeps the default.
        served = null;
        tap(activity, R.id.dotMenuBTN);
        tap(activity, R.id.ringtoneBTN);
        assertEquals("Ringtone feature is not working", ShadowToast.getTextOfLatestToast());
        // Still one row, because the failed download inserted nothing.
        assertEquals(1, media.rows.size());
        // The setting keeps the URI from the first, successful action.
        assertEquals(media.inserted, setting(Settings.System.RINGTONE));
    }

    @Test
    public void notificationActionOnBundledTrackMakesItTheDefaultNotification() throws Exception {
        popup(startApp(), 0, R.id.notificationBTN);

        assertArrayEquals(bundled(R.raw.morning_bell), saved("Morning Bell"));
        assertTrue(media.rows.get(0).getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));
        assertEquals(media.inserted, setting(Settings.System.NOTIFICATION_SOUND));
        assertEquals("Notification tone set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationActionOnOnlineTrackDownloadsItAndMakesItTheDefaultNotification() throws Exception {
        MainActivity activity = startWithOnlineTrack();
        popup(activity, 2, R.id.notificationBTN);

        assertArrayEquals(TONE, saved("bollywood"));
        assertEquals(media.inserted, setting(Settings.System.NOTIFICATION_SOUND));

        served = null;
        tap(activity, R.id.dotMenuBTN);
        tap(activity, R.id.notificationBTN);
        // A failed notification action shows a different toast from a failed ringtone action.
        assertEquals("Failed.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, media.rows.size());
        assertEquals(media.inserted, setting(Settings.System.NOTIFICATION_SOUND));
    }

    @Test
    public void alarmActionOnBundledTrackMakesItTheDefaultAlarm() throws Exception {
        MainActivity activity = startApp();
        tapRow(activity, 2);
        tap(activity, R.id.dotMenuBTN);
        // For the online track at row 2, the popup does not show the alarm button.
        assertFalse(activity.findViewById(R.id.alarmBTN).isShown());
        // Tapping again closes that popup before the bundled track is chosen.
        tap(activity, R.id.dotMenuBTN);

        popup(activity, 0, R.id.alarmBTN);

        assertArrayEquals(bundled(R.raw.morning_bell), saved("Morning Bell"));
        assertTrue(media.rows.get(0).getAsBoolean(MediaStore.Audio.Media.IS_ALARM));
        assertEquals(media.inserted, setting(Settings.System.ALARM_ALERT));
    }

    @Test
    public void moreRingtonesActionsSetItsOnlineTrack() throws Exception {
        MainActivity activity = startOnMoreRingtones();
        tap(activity, R.id.dotMenuBTN);
        tap(activity, R.id.ringtoneBTN);
        assertEquals(media.inserted, setting(Settings.System.RINGTONE));

        tap(activity, R.id.dotMenuBTN);
        tap(activity, R.id.notificationBTN);
        assertArrayEquals(TONE, saved("bollywood"));
        assertEquals(media.inserted, setting(Settings.System.NOTIFICATION_SOUND));
        // The second action adds a second media row, flagged as a notification.
        assertTrue(media.rows.get(1).getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));

        // Downloads that fail register nothing.
        served = null;
        tap(activity, R.id.dotMenuBTN);
        tap(activity, R.id.ringtoneBTN);
        assertEquals("Ringtone feature is not working", ShadowToast.getTextOfLatestToast());
        tap(activity, R.id.dotMenuBTN);
        tap(activity, R.id.notificationBTN);
        assertEquals("Failed.", ShadowToast.getTextOfLatestToast());
        // The two failures leave the row count at two.
        assertEquals(2, media.rows.size());

        tap(activity, R.id.dotMenuBTN);
        tap(activity, R.id.contactBTN);
        // The contact action starts ContactListActivity with the online track's name and online
        // flag.
        Intent contacts = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactListActivity.class.getName(), contacts.getComponent().getClassName());
        assertEquals("bollywood", contacts.getStringExtra("fileName"));
        assertTrue(contacts.getBooleanExtra("isOnline", false));
    }

    @Test
    public void actionsWaitForThePermissionsAndTheWriteSettingsGrant() throws Exception {
        // Only contacts writing is withheld, so the request must ask for exactly that one
        // permission.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_CONTACTS);
        MainActivity activity = startApp();
        popup(activity, 0, R.id.ringtoneBTN);
        assertEquals("Allow all permissions.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(Manifest.permission.WRITE_CONTACTS),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        // Write-settings is an app op rather than a runtime permission; MODE_ERRORED makes the app
        // send the user to the system grant screen.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        popup(activity, 0, R.id.notificationBTN);
        Intent grant = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.getAction());
        // The grant screen is opened for this package.
        assertEquals("package:" + app.getPackageName(), grant.getDataString());

        // Neither action went through: there is no media row and neither setting was written.
        assertTrue(media.rows.isEmpty());
        assertNull(setting(Settings.System.NOTIFICATION_SOUND));
        assertNull(setting(Settings.System.RINGTONE));
    }
}
