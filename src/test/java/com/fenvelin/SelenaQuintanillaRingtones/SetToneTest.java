package com.fenvelin.SelenaQuintanillaRingtones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import com.fenvelin.SelenaQuintanillaRingtones.Activity.MainActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class SetToneTest extends AppHarness {

    static byte[] saved(String name) throws Exception {
        return Files.readAllBytes(new File(Environment.getExternalStorageDirectory() + "/free_ringtone", name + ".mp3").toPath());
    }

    byte[] bundled(int raw) throws Exception {
        return app.getResources().openRawResource(raw).readAllBytes();
    }

    String setting(String name) {
        return Settings.System.getString(app.getContentResolver(), name);
    }

    @Test
    public void alarmActionOnBundledTrackMakesItTheDefaultAlarm() throws Exception {
        MainActivity activity = startApp();
        tapRow(activity, 0);
        tap(activity, R.id.dotMenuBTN);
        tap(activity, R.id.alarmBTN);

        assertArrayEquals(bundled(R.raw.morning_bell), saved("Morning Bell"));
        assertTrue(media.rows.get(0).getAsBoolean(MediaStore.Audio.Media.IS_ALARM));
        assertEquals(media.inserted, setting(Settings.System.ALARM_ALERT));
    }
}
