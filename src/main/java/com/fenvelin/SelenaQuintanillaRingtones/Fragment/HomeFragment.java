/*
 * Lists bundled raw tracks and online tracks named in resource arrays, and plays one at a time
 * through the shared MainActivity.player. The user can make the selected track the device
 * ringtone, notification tone or alarm tone, or pass it to a contact screen. The adapter drives
 * playback through playFromAdapter, which shows the bottom bar and binds the dot menu; the menu
 * opens showStatusPopup, whose buttons check permissions and, from Android M, the write-settings
 * grant. Bundled tracks are copied and registered in MediaStore on the UI thread, while AsyncTasks
 * stream or download online tracks. A call-state listener stops playback when a call rings.
 */
package com.fenvelin.SelenaQuintanillaRingtones.Fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvelin.SelenaQuintanillaRingtones.Activity.ContactListActivity;
import com.fenvelin.SelenaQuintanillaRingtones.Activity.MainActivity;
import com.fenvelin.SelenaQuintanillaRingtones.Adapter.RingtoneListAdapter;
import com.fenvelin.SelenaQuintanillaRingtones.Model.RingtoneModel;
import com.fenvelin.SelenaQuintanillaRingtones.PermissionUtils;
import com.fenvelin.SelenaQuintanillaRingtones.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the list, the bottom player bar and the popup menu state. Every action finds its track
 * through a list position captured when its listener was bound, so ringtoneList must keep its
 * order while those listeners exist.
 */
public class HomeFragment extends Fragment {


    private RecyclerView ringtoneRV;
    /**
     * Rebuilt by each init call: bundled raw tracks come first in field order, then one online
     * entry per link, so a single position indexes the combined list. It is public and static and
     * is replaced whenever a new view is created.
     */
    public static ArrayList<RingtoneModel> ringtoneList;
    /**
     * Dim backdrop shown behind the popup; showStatusPopup makes a click on it close the popup.
     */
    private View bgView;

    /**
     * Replaced together with ringtoneList in init, and refreshed after every change to a row's
     * play flag so the rows show the current state.
     */
    public static RingtoneListAdapter ringtoneListAdapter;
    /**
     * musicLL is the bottom bar holding the title, the play/stop button and the dot menu;
     * popupMenuLL holds the four action buttons that showStatusPopup rebinds for the current
     * track.
     */
    LinearLayout musicLL, popupMenuLL, notificationBTN, ringtoneBTN, alarmBTN, contactBTN;
    ImageView dotMenuBTN, playStopBTN;
    /**
     * Set to the fragment that most recently ran init.
     */
    public static HomeFragment homeFragment;
    TextView songNameTV;
    /**
     * Position most recently passed to playFromAdapter; the call listener clears the play flag of
     * this row when it stops playback.
     */
    int musicPos;



    /**
     * Stops playback when the phone starts ringing, but only while this app's process is in the
     * foreground and a player has been created. Any exception in the body, such as getActivity()
     * returning null after the fragment detaches, is caught and logged so the super call still
     * runs.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            try {
                // Foreground is judged by process importance, so a call arriving while the app is
                // in the background lets playback continue.
                boolean isForeground = isAppOnForeground(getActivity(), getActivity().getPackageName());
                Log.e("foreground", isForeground + "");
                if (isForeground) {

                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        if (MainActivity.player != null) {

                            // Same reset as a completed track: clear the row flag, show the play
                            // icon, release the player and redraw so the list row also shows
                            // stopped.
                            ringtoneList.get(musicPos).setPlay(false);
                            playStopBTN.setImageResource(R.drawable.ic_play);
                            releaseMediaPlayer();
                            ringtoneListAdapter.notifyDataSetChanged();
                        }
                    }
                }

            } catch (Exception e) {

                Log.e("exc", e.getMessage());
            }


            super.onCallStateChanged(state, incomingNumber);
        }
    };


    /**
     * Each new view runs init, so the list, the adapter and the listener registration are built
     * again every time a view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        init(view);
        return view;
    }

    /**
     * Finds the views, registers the call listener, builds ringtoneList from raw resources and the
     * link arrays, then attaches a new adapter. It must run before playFromAdapter or
     * onBackPressed, which use the views found here.
     */
    private void init(View view) {
        homeFragment = this;
        ringtoneRV = view.findViewById(R.id.ringtoneRV);
        bgView = view.findViewById(R.id.bgView);
        musicLL = view.findViewById(R.id.musicLL);
        dotMenuBTN = view.findViewById(R.id.dotMenuBTN);
        songNameTV = view.findViewById(R.id.songNameTV);
        playStopBTN = view.findViewById(R.id.playStopBTN);
        popupMenuLL = view.findViewById(R.id.popupMenuLL);
        notificationBTN = view.findViewById(R.id.notificationBTN);
        ringtoneBTN = view.findViewById(R.id.ringtoneBTN);
        alarmBTN = view.findViewById(R.id.alarmBTN);
        contactBTN = view.findViewById(R.id.contactBTN);

        // Registers for call-state changes; when the telephony service is unavailable the listener
        // is not registered and playback is not interrupted by calls.
        TelephonyManager telephony = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        }

        ringtoneRV.setLayoutManager(new LinearLayoutManager(getActivity()));
        ringtoneRV.setItemAnimator(new DefaultItemAnimator());
        int i;
        /*...block for load song list from raw folder...*/
        ringtoneList = new ArrayList<>();
        Field[] fields = R.raw.class.getFields();
        for (int count = 0; count < fields.length; count++) {
            try {
                String name = fields[count].getName();
                name = name.replace("_", " ");
                ringtoneList.add(new RingtoneModel(capitalizeWord(name), "android.resource://" + getActivity().getPackageName() + "/raw/" + fields[count].getName(), fields[count].getInt(fields[count]), false, false));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Links and names are paired by index, and each link entry gets raw id 0 and true as its
        // last argument, where the raw entries pass false. The names array must have at least as
        // many items as links; a shorter one throws ArrayIndexOutOfBoundsException here.
        String[] links = getActivity().getResources().getStringArray(R.array.mp3_links);
        String[] names = getActivity().getResources().getStringArray(R.array.mp3_name);
        for (i = 0; i < links.length; i++) {
            ringtoneList.add(new RingtoneModel(names[i], links[i], 0, false, true));
        }


        /*...setting adapter and notify...*/
        ringtoneListAdapter = new RingtoneListAdapter(getActivity(), ringtoneList, this);
        // The adapter gets this fragment as its third argument, alongside the list it displays.
        ringtoneRV.setAdapter(ringtoneListAdapter);
        ringtoneListAdapter.notifyDataSetChanged();
        MainActivity.stopRingtonePlaying();

    }



    /*[START] For making first character in uppercase*/
    public static String capitalizeWord(String str) {
        // Splits on single whitespace characters, upper-cases the first character of each word,
        // leaves the rest as is, then trims the trailing space: my song gives My Song. Each word
        // must be non-empty, since substring(0, 1) throws on an empty string; two adjacent spaces,
        // such as a name like a__b produces after underscores are replaced, give such an empty
        // word.
        String words[] = str.split("\\s");
        String capitalizeWord = "";
        for (String w : words) {
            String first = w.substring(0, 1);
            String afterfirst = w.substring(1);
            capitalizeWord += first.toUpperCase() + afterfirst + " ";
        }
        return capitalizeWord.trim();
    }
    /*[END] For making first character in uppercase*/

    public void playFromAdapter(boolean isPlay, final int position) {
        // Recorded before the branch so the call listener targets this row whether playback starts
        // or stops. When isPlay is true the bar is shown, tinted by position, and playback starts;
        // otherwise the bar is hidden and the player released.
        musicPos = position;
        if (isPlay) {
            musicLL.setVisibility(View.VISIBLE);
            dotMenuBTN.setVisibility(View.VISIBLE);
            songNameTV.setText(ringtoneList.get(position).getName());
            playStopBTN.setImageResource(R.drawable.ic_stop);
            // The button background cycles through five colours by position, so rows 0, 5 and 10
            // are green, and row 7 gives 7 % 5 = 2, which is blue.
            switch (position % 5) {
                case 0:
                    playStopBTN.setBackgroundResource(R.drawable.green_round_bg);
                    break;
                case 1:
                    playStopBTN.setBackgroundResource(R.drawable.pink_round_bg);
                    break;
                case 2:
                    playStopBTN.setBackgroundResource(R.drawable.blue_round_bg);
                    break;
                case 3:
                    playStopBTN.setBackgroundResource(R.drawable.orange_round_bg);
                    break;
                case 4:
                    playStopBTN.setBackgroundResource(R.drawable.yellow_round_bg);
                    break;

            }

            playRingtone(position);
            // Rebound on each play so the popup acts on the current position. A click closes an
            // open popup with the slide-out animation, or opens it for this track.
            dotMenuBTN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupMenuLL.getVisibility() == View.VISIBLE) {
                        popupMenuLL.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom));
                        popupMenuLL.setVisibility(View.GONE);
                        bgView.setVisibility(View.GONE);
                        dotMenuBTN.setImageResource(R.drawable.ic_dot_menu);
                    } else {
                        dotMenuBTN.setImageResource(R.drawable.ic_close);
                        showStatusPopup(position);
                    }
                }
            });

        } else {
            musicLL.setVisibility(View.GONE);
            dotMenuBTN.setVisibility(View.GONE);
            releaseMediaPlayer();
        }
        // Bound in both branches and capturing position, so the bar button toggles the row it was
        // bound for. A playing row is stopped and released, and a stopped one restarts from the
        // beginning through playRingtone. The bar stays visible either way.
        playStopBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ringtoneList.get(position).isPlay()) {
                    ringtoneList.get(position).setPlay(false);
                    playStopBTN.setImageResource(R.drawable.ic_play);
                    releaseMediaPlayer();
                } else {
                    ringtoneList.get(position).setPlay(true);
                    playStopBTN.setImageResource(R.drawable.ic_stop);
                    playRingtone(position);
                }
                ringtoneListAdapter.notifyDataSetChanged();

            }
        });


    }

    /**
     * A first press closes an open popup; otherwise the player is released and the hosting
     * activity finishes.
     */
    public void onBackPressed() {

        if (popupMenuLL.getVisibility() == View.VISIBLE) {
            popupMenuLL.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom));
            popupMenuLL.setVisibility(View.GONE);
            bgView.setVisibility(View.GONE);
            dotMenuBTN.setImageResource(R.drawable.ic_dot_menu);
        } else {
            releaseMediaPlayer();
            getActivity().finish();
        }

    }

    /**
     * Releases any current player first, so starting a track ends the previous one. Bundled tracks
     * are created and started synchronously from their raw id, and online ones are handed to
     * PlayRingtoneOnline. Any exception, including a failed create, is only printed.
     */
    private void playRingtone(final int position) {

        try {
            releaseMediaPlayer();

            if (!ringtoneList.get(position).isOnline()) {
                MainActivity.player = MediaPlayer.create(getActivity(), ringtoneList.get(position).getRaw());
                MainActivity.player.start();
                // On completion the row flag is cleared, the list redrawn, the player released and
                // the icon reset, while the bottom bar stays shown.
                MainActivity.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        ringtoneList.get(position).setPlay(false);
                        ringtoneListAdapter.notifyDataSetChanged();
                        releaseMediaPlayer();
                        playStopBTN.setImageResource(R.drawable.ic_play);
                    }
                });
            }else{
                // The position travels to the task as a string and is parsed back there each time
                // the row is needed.
                new PlayRingtoneOnline().execute(String.valueOf(position));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Releases the shared player when one exists; the static field keeps its reference afterwards.
     */
    private void releaseMediaPlayer() {
        if (MainActivity.player != null) {
            MainActivity.player.release();
        }
    }

    /**
     * Shows the backdrop and slides the popup in, then rebinds the backdrop and all four action
     * buttons to pos. Each action closes the popup the same way before acting, so the popup is
     * gone even when permissions are refused.
     */
    private void showStatusPopup(final int pos) {

        bgView.setVisibility(View.VISIBLE);
        popupMenuLL.setVisibility(View.VISIBLE);
        popupMenuLL.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom));

        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenuLL.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom));
                popupMenuLL.setVisibility(View.GONE);
                bgView.setVisibility(View.GONE);
                dotMenuBTN.setImageResource(R.drawable.ic_dot_menu);
            }
        });

        ringtoneBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenuLL.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom));
                popupMenuLL.setVisibility(View.GONE);
                bgView.setVisibility(View.GONE);
                dotMenuBTN.setImageResource(R.drawable.ic_dot_menu);
                // Continues only when PermissionUtils.requestPermission returns true for the
                // storage, contacts and phone-state set with request code 1. Otherwise a toast
                // asks for all permissions, and the user must tap again.
                if (PermissionUtils.requestPermission(getActivity(), 1, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_PHONE_STATE)) {
                    // From Android M, changing the default tone needs the write-settings grant.
                    // Without it the user is sent to the system screen for this package, and the
                    // action is not retried on return.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.System.canWrite(getActivity())) {
                            if (!ringtoneList.get(pos).isOnline()) {
                                setRingtone(pos);
                            }else{
                                // Online track: the task downloads the URL, then registers the
                                // file and sets it as the ringtone once the download ends.
                                new SetRingtoneOnline().execute(ringtoneList.get(pos).getUrl(),String.valueOf(pos));
                            }
                        } else {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                                    .setData(Uri.parse("package:" + getActivity().getPackageName()))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        if (!ringtoneList.get(pos).isOnline()) {
                            setRingtone(pos);
                        }else{
                            new SetRingtoneOnline().execute(ringtoneList.get(pos).getUrl(),String.valueOf(pos));
                        }

                    }
                    else {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                                .setData(Uri.parse("package:" + getActivity().getPackageName()))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }else{
                    Toast.makeText(getActivity(), "Allow all permissions.", Toast.LENGTH_SHORT).show();
                }
            }
        });


        notificationBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenuLL.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom));
                popupMenuLL.setVisibility(View.GONE);
                bgView.setVisibility(View.GONE);
                dotMenuBTN.setImageResource(R.drawable.ic_dot_menu);
                if (PermissionUtils.requestPermission(getActivity(), 1, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_PHONE_STATE)) {
                    // Same gating as the ringtone button, ending in the notification-tone variants
                    // of the bundled and online paths.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.System.canWrite(getActivity())) {
                            if (!ringtoneList.get(pos).isOnline()) {
                                setNotification(pos);
                            }else{
                                new SetNotificationOnline().execute(ringtoneList.get(pos).getUrl(),String.valueOf(pos));
                            }
                        } else {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                                    .setData(Uri.parse("package:" + getActivity().getPackageName()))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        if (!ringtoneList.get(pos).isOnline()) {
                            setNotification(pos);
                        }else{
                            new SetNotificationOnline().execute(ringtoneList.get(pos).getUrl(),String.valueOf(pos));
                        }

                    }
                    else {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                                .setData(Uri.parse("package:" + getActivity().getPackageName()))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }else{
                    Toast.makeText(getActivity(), "Allow all permissions.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // setAlarm copies a bundled track, so the alarm action is offered for bundled tracks only.
        alarmBTN.setVisibility(ringtoneList.get(pos).isOnline() ? View.GONE : View.VISIBLE);
        alarmBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenuLL.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom));
                popupMenuLL.setVisibility(View.GONE);
                bgView.setVisibility(View.GONE);
                dotMenuBTN.setImageResource(R.drawable.ic_dot_menu);
                if (PermissionUtils.requestPermission(getActivity(), 1, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_PHONE_STATE)) {
                    // Equivalent to the two-level check on the other buttons: older releases
                    // proceed directly, and newer ones need the write-settings grant.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(getActivity())) {
                        setAlarm(pos);
                    } else {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                                .setData(Uri.parse("package:" + getActivity().getPackageName()))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }else{
                    Toast.makeText(getActivity(), "Allow all permissions.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        contactBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenuLL.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom));
                popupMenuLL.setVisibility(View.GONE);
                bgView.setVisibility(View.GONE);
                dotMenuBTN.setImageResource(R.drawable.ic_dot_menu);
                if (PermissionUtils.requestPermission(getActivity(), 1, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_PHONE_STATE)) {
                    // Stops playback and resets the row and bar before leaving for the contact
                    // screen.
                    ringtoneList.get(pos).setPlay(false);
                    releaseMediaPlayer();
                    ringtoneListAdapter.notifyDataSetChanged();
                    playStopBTN.setImageResource(R.drawable.ic_play);
                    // The contact screen receives the title, the URL and the track's own online flag.
                    startActivity(new Intent(getActivity(), ContactListActivity.class).putExtra("fileName", ringtoneList.get(pos).getName()).putExtra("isOnline",ringtoneList.get(pos).isOnline()).putExtra("fileUrl",ringtoneList.get(pos).getUrl()));
                }else{
                    Toast.makeText(getActivity(), "Allow all permissions.", Toast.LENGTH_SHORT).show();
                }


            }
        });

    }


    @SuppressLint("NewApi")
    private void setRingtone(int i) {
        try {
            // Switch the phone to normal ringer mode
            AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            // A side effect of each set action: the device is put into normal ringer mode, leaving
            // silent or vibrate.
            am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            // The copy goes to free_ringtone/<title>.mp3 under external storage, for example
            // free_ringtone/My Song.mp3. Tracks with the same title share one file, and each set
            // overwrites it.
            File k = new File(Environment.getExternalStorageDirectory() + "/free_ringtone", ringtoneList.get(i).getName() + ".mp3");

            if (!k.getParentFile().exists()) {
                k.getParentFile().mkdirs();
            }
            if (!k.exists()) {
                try {
                    k.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // For bundled tracks the URL is the android.resource URI built in init, so the content
            // resolver opens the raw resource itself.
            Uri path = Uri.parse(ringtoneList.get(i).getUrl());
            ContentResolver cr = getActivity().getContentResolver();
            AssetFileDescriptor soundFile = null;
            try {
                soundFile = cr.openAssetFileDescriptor(path, "r");
            } catch (FileNotFoundException e) {

            }
            // Copies in 1024-byte chunks and writes only the count read, so the last partial chunk
            // is not padded. Opening FileOutputStream truncates an older copy first, and
            // try-with-resources closes both streams.
            try (FileInputStream fis = soundFile.createInputStream();
                 FileOutputStream fos = new FileOutputStream(
                         k)) {

                byte[] readData = new byte[1024];
                int i1;
                while ((i1 = fis.read(readData)) != -1) {
                    fos.write(readData, 0, i1);
                }

            } catch (IOException io) {
                io.printStackTrace();
            }

            // SIZE is read after the copy, so it reflects the bytes just written. The ringtone
            // flag is set and the other three are cleared, so the row is listed as a ringtone
            // only.
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, ringtoneList.get(i).getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.SIZE, k.length());
            values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);


            // Remove any previous entry for this file
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
            // Deleting by path first keeps a single MediaStore row per file when the same track is
            // set again.
            cr.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});

            // Insert it into the database and make it the default ringtone
            try {
                // Insert and setting the default share one try, so a failure in either leads to
                // the failure toast.
                Uri newUri = cr.insert(uri, values);
                RingtoneManager.setActualDefaultRingtoneUri(getActivity().getApplicationContext(), RingtoneManager.TYPE_RINGTONE, newUri);
                // Shown only once the default has been set, so a failure shows only its own toast.
                Toast.makeText(getActivity(), "Ringtone set successfully", Toast.LENGTH_LONG).show();

            } catch (Throwable t) {
                Toast.makeText(getActivity(), "Ringtone feature is not working", Toast.LENGTH_LONG).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*[START] set notification*/
    @SuppressLint("NewApi")
    private void setNotification(int i) {
        // Same copy and registration as setRingtone, differing in the flags written, the
        // TYPE_NOTIFICATION default and the failure text. Only IS_NOTIFICATION is put; the other
        // media flags are not written.
        try {
            // Switch the phone to normal ringer mode
            AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            File k = new File(Environment.getExternalStorageDirectory() + "/free_ringtone", ringtoneList.get(i).getName() + ".mp3");

            if (!k.getParentFile().exists()) {
                k.getParentFile().mkdirs();
            }
            if (!k.exists()) {
                try {
                    k.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            Uri path = Uri.parse(ringtoneList.get(i).getUrl());
            ContentResolver cr = getActivity().getContentResolver();
            AssetFileDescriptor soundFile = null;
            try {
                soundFile = cr.openAssetFileDescriptor(path, "r");
            } catch (FileNotFoundException e) {

            }
            try (FileInputStream fis = soundFile.createInputStream();
                 FileOutputStream fos = new FileOutputStream(
                         k)) {

                byte[] readData = new byte[1024];
                int i1;
                while ((i1 = fis.read(readData)) != -1) {
                    fos.write(readData, 0, i1);
                }

            } catch (IOException io) {
                io.printStackTrace();
            }

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, ringtoneList.get(i).getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.SIZE, k.length());
            values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);


            // Remove any previous entry for this file
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
            cr.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});

            // Insert it into the database and make it the default notification tone
            try {
                Uri newUri = cr.insert(uri, values);
                RingtoneManager.setActualDefaultRingtoneUri(getActivity().getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION, newUri);
                // Shown only after the default has been set, as on the ringtone path.
                Toast.makeText(getActivity(), "Notification tone set successfully", Toast.LENGTH_LONG).show();
            } catch (Throwable t) {
                Toast.makeText(getActivity(), "Failed.", Toast.LENGTH_LONG).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*[END] set notification*/

    class PlayRingtoneOnline extends AsyncTask<String, String, String> {
        /**
         * Created on the UI thread in onPreExecute and dismissed in onPostExecute, which runs
         * after doInBackground returns on both paths.
         */
        ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(getActivity(), R.style.AppCompatAlertDialogStyle);
            dialog.setCancelable(false);
            dialog.setTitle("Please wait...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... aurl) {
            try {
                // The player is stored in the shared field before prepare, which blocks this
                // worker thread until the stream is ready. The URL comes from the row at position
                // aurl[0].
                MainActivity.player = new MediaPlayer();
                MainActivity.player.setDataSource(ringtoneList.get(Integer.parseInt(aurl[0])).getUrl());
                MainActivity.player.prepare();
                MainActivity.player.start();
                // Same reset as the bundled completion handler, finding the row again by parsing
                // aurl[0].
                MainActivity.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        ringtoneList.get(Integer.parseInt(aurl[0])).setPlay(false);
                        ringtoneListAdapter.notifyDataSetChanged();
                        releaseMediaPlayer();
                        playStopBTN.setImageResource(R.drawable.ic_play);
                    }
                });
            } catch (Exception e) {
                // On failure the row is cleared here and onPostExecute, which always runs and
                // closes the dialog, gets null and resets the list and the bar.
                Log.e("exc", "" + e);
                ringtoneList.get(Integer.parseInt(aurl[0])).setPlay(false);
                return null;
            }

            // Success returns the position, which is non-null, so onPostExecute only closes the
            // dialog and the row keeps its playing state.
            return aurl[0];
        }

        @Override
        protected void onPostExecute(String i) {
          dialog.dismiss();
          if (i == null) {
              ringtoneListAdapter.notifyDataSetChanged();
              playStopBTN.setImageResource(R.drawable.ic_play);
          }
        }
    }


    /**
     * Downloads an online track on a worker thread into free_ringtone/<title>.mp3, then on the UI
     * thread registers it in MediaStore and makes it the default ringtone. It expects aurl[0] to
     * be the URL and aurl[1] to be the list position in string form.
     */
    class SetRingtoneOnline extends AsyncTask<String, String, String> {
        Dialog dialog;
        /**
         * Assigned in doInBackground, and null there when the download fails, then read in
         * onPostExecute, which runs only after doInBackground returns.
         */
        File k ;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the user waits until onPostExecute dismisses it on either path.
            dialog = new Dialog(getActivity());
            dialog.setCancelable(false);
            dialog.setTitle("Please wait...");
            dialog.show();
        }

        @SuppressLint("NewApi")
        @Override
        protected String doInBackground(String... aurl) {

            try {
                // The first connection only supplies the content length for the log, which is -1
                // when the server sends none. The data itself is read through url.openStream,
                // which opens a connection of its own.
                URL url = new URL(aurl[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                int fileLength = connection.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + fileLength);
                k = new File(Environment.getExternalStorageDirectory() + "/free_ringtone", ringtoneList.get(Integer.parseInt(aurl[1])).getName() + ".mp3");

                if (!k.getParentFile().exists()) {
                    k.getParentFile().mkdirs();
                }
                if (!k.exists()) {
                    try {
                        k.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // download the file
                try (InputStream input = new BufferedInputStream(url.openStream());
                     OutputStream output = new FileOutputStream(k)) {

                    // Copied in 1024-byte chunks; FileOutputStream truncates any earlier copy with
                    // the same title before writing.
                    byte data[] = new byte[1024];

                    int count = 0;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }

                    output.flush();
                }
            } catch (Exception e) {
                Log.e("exc", "" + e);
                // A failed download is neither registered nor set; onPostExecute sees k null.
                k = null;
            }
            // Returns the position on both paths; only k signals failure.
            return aurl[1];
        }



        @SuppressLint("NewApi")
        protected void onPostExecute(String position){
            if (k == null) {
                Toast.makeText(getActivity(), "Ringtone feature is not working", Toast.LENGTH_LONG).show();
                dialog.dismiss();
                return;
            }
            // Only IS_RINGTONE is written here, while the bundled path also clears the
            // notification, alarm and music flags.
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, ringtoneList.get(Integer.parseInt(position)).getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.SIZE, k.length());
            values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);


            // Remove any previous entry for this file
            ContentResolver cr = getActivity().getContentResolver();
            // Same delete-then-insert as the bundled path, so repeated sets keep one row per file.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
            cr.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});

            // Insert it into the database and make it the default ringtone
            try {
                Uri newUri = cr.insert(uri, values);
                RingtoneManager.setActualDefaultRingtoneUri(getActivity().getApplicationContext(), RingtoneManager.TYPE_RINGTONE, newUri);
                Toast.makeText(getActivity(), "Ringtone set successfully", Toast.LENGTH_LONG).show();

            } catch (Throwable t) {
                Toast.makeText(getActivity(), "Ringtone feature is not working", Toast.LENGTH_LONG).show();

            }

            // Reached after success or after a caught failure, so the dialog closes in both cases.
            dialog.dismiss();

        }
    }

    /**
     * Notification counterpart of SetRingtoneOnline: it takes the same arguments and handles the
     * download and dialog the same way, but writes only IS_NOTIFICATION and sets the
     * TYPE_NOTIFICATION default.
     */
    class SetNotificationOnline extends AsyncTask<String, String, String> {
        Dialog dialog;
        /**
         * Same contract as in SetRingtoneOnline: set or cleared in doInBackground, then read in
         * onPostExecute.
         */
        File k ;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(getActivity());
            dialog.setCancelable(false);
            dialog.setTitle("Please wait...");
            dialog.show();
        }

        @SuppressLint("NewApi")
        @Override
        protected String doInBackground(String... aurl) {

            try {
                URL url = new URL(aurl[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                int fileLength = connection.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + fileLength);
                k = new File(Environment.getExternalStorageDirectory() + "/free_ringtone", ringtoneList.get(Integer.parseInt(aurl[1])).getName() + ".mp3");

                if (!k.getParentFile().exists()) {
                    k.getParentFile().mkdirs();
                }
                if (!k.exists()) {
                    try {
                        k.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // download the file
                try (InputStream input = new BufferedInputStream(url.openStream());
                     OutputStream output = new FileOutputStream(k)) {

                    byte data[] = new byte[1024];

                    int count = 0;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }

                    output.flush();
                }
            } catch (Exception e) {
                Log.e("exc", "" + e);
                // A failed download is neither registered nor set; onPostExecute sees k null.
                k = null;
            }
            return aurl[1];
        }



        @SuppressLint("NewApi")
        protected void onPostExecute(String position){
            // A null k means the download failed, so nothing is registered.
            if (k == null) {
                Toast.makeText(getActivity(), "Failed.", Toast.LENGTH_LONG).show();
                dialog.dismiss();
                return;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, ringtoneList.get(Integer.parseInt(position)).getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.SIZE, k.length());
            values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);


            // Remove any previous entry for this file
            ContentResolver cr = getActivity().getContentResolver();
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
            cr.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});

            // Insert it into the database and make it the default notification tone
            try {
                Uri newUri = cr.insert(uri, values);
                RingtoneManager.setActualDefaultRingtoneUri(getActivity().getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION, newUri);
                Toast.makeText(getActivity(), "Notification tone set successfully", Toast.LENGTH_LONG).show();
            } catch (Throwable t) {
                Toast.makeText(getActivity(), "Failed.", Toast.LENGTH_LONG).show();

            }
            dialog.dismiss();

        }
    }

    /**
     * Returns true when the running-process list has an entry named exactly as the package with
     * foreground importance. A null list gives false, and a process whose name differs from the
     * package never counts.
     */
    private boolean isAppOnForeground(Context context, String appPackageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(appPackageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Alarm variant of the bundled copy. Only IS_ALARM is written, and the inserted URI is both
     * set as the TYPE_ALARM default and written to Settings.System.ALARM_ALERT. Unlike the other
     * two setters, insert sits outside the inner try, so a failing insert reaches the outer catch
     * and is only printed, with no toast.
     */
    private void setAlarm(int i) {
        try {
            // Switch the phone to normal ringer mode
            AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            File k = new File(Environment.getExternalStorageDirectory() + "/free_ringtone", ringtoneList.get(i).getName() + ".mp3");

            if (!k.getParentFile().exists()) {
                k.getParentFile().mkdirs();
            }
            if (!k.exists()) {
                try {
                    k.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            Uri path = Uri.parse(ringtoneList.get(i).getUrl());
            ContentResolver cr = getActivity().getContentResolver();
            AssetFileDescriptor soundFile = null;
            try {
                soundFile = cr.openAssetFileDescriptor(path, "r");
            } catch (FileNotFoundException e) {

            }
            try (FileInputStream fis = soundFile.createInputStream();
                 FileOutputStream fos = new FileOutputStream(
                         k)) {

                byte[] readData = new byte[1024];
                int i1;
                while ((i1 = fis.read(readData)) != -1) {
                    fos.write(readData, 0, i1);
                }

            } catch (IOException io) {
                io.printStackTrace();
            }

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, ringtoneList.get(i).getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.SIZE, k.length());
            values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
            values.put(MediaStore.Audio.Media.IS_ALARM, true);


            // Remove any previous entry for this file
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
            cr.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
            // Insert it into the database
            Uri newUri = cr.insert(uri, values);

            // Make it the default alarm tone
            try {
                RingtoneManager.setActualDefaultRingtoneUri(getActivity().getApplicationContext(), RingtoneManager.TYPE_ALARM, newUri);
                // Writes the same URI string straight into the system alarm setting, in addition
                // to the RingtoneManager call.
                Settings.System.putString(cr, Settings.System.ALARM_ALERT, newUri.toString());
                Toast.makeText(getActivity(), "Alarm tone set successfully", Toast.LENGTH_LONG).show();
            } catch (Throwable t) {
                Log.e("error", t.getMessage());
                Toast.makeText(getActivity(), "Failed.", Toast.LENGTH_LONG).show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
