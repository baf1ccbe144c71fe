/*
 * Lists online ringtones, previews a chosen one in a player bar, and downloads it either to set as
 * the default ringtone or notification tone or to hand to a contact screen. The adapter calls
 * playFromAdapter, which shows the bar, starts playback through playRingtone and binds the bar's
 * stop/play and menu buttons to that row. The menu, opened by showStatusPopup, offers the three
 * actions. All playback goes through the static MainActivity.player, which releaseMediaPlayer
 * releases before each new clip and on stop, back or completion. The two AsyncTasks download the
 * file off the UI thread, then register it in MediaStore and set it as a system default back on
 * the UI thread.
 */
package com.fenvelin.SelenaQuintanillaRingtones.Fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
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
import com.fenvelin.SelenaQuintanillaRingtones.OguryAdvertisement;
import com.fenvelin.SelenaQuintanillaRingtones.PermissionUtils;
import com.fenvelin.SelenaQuintanillaRingtones.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Row play flags are changed on ringtoneList entries here, and the adapter is then told to redraw
 * with notifyDataSetChanged so its icons follow them.
 */
public class MoreRingtonesFragment extends Fragment {

    /**
     * musicLL is the player bar holding songNameTV and playStopBTN; popupMenuLL is the action menu
     * with its three buttons, and bgView is the backdrop shown behind it, whose tap closes the
     * menu.
     */
    LinearLayout musicLL, popupMenuLL, ringtoneBTN, alarmBTN, notificationBTN, contactBTN;
    TextView songNameTV;
    ImageView playStopBTN, dotMenuBTN;
    private RecyclerView ringtoneRV;
    ArrayList<RingtoneModel> ringtoneList;

    RingtoneListAdapter ringtoneListAdapter;

    View bgView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more_ringtones, container, false);
        // init runs before the view is returned, so every view field is set before the adapter can
        // call playFromAdapter.
        init(view);
        return view;
    }

    private void init(View view) {

        // A video ad is requested each time the view is created, before the list is built.
        OguryAdvertisement.showVideoAD(getActivity());

        ringtoneRV = view.findViewById(R.id.ringtoneRV);
        musicLL = view.findViewById(R.id.musicLL);
        dotMenuBTN = view.findViewById(R.id.dotMenuBTN);
        songNameTV = view.findViewById(R.id.songNameTV);
        playStopBTN = view.findViewById(R.id.playStopBTN);
        bgView = view.findViewById(R.id.bgView);
        popupMenuLL = view.findViewById(R.id.popupMenuLL);
        notificationBTN = view.findViewById(R.id.notificationBTN);
        ringtoneBTN = view.findViewById(R.id.ringtoneBTN);
        alarmBTN = view.findViewById(R.id.alarmBTN);
        contactBTN = view.findViewById(R.id.contactBTN);

        ringtoneRV.setLayoutManager(new LinearLayoutManager(getActivity()));
        ringtoneRV.setItemAnimator(new DefaultItemAnimator());

        ringtoneList = new ArrayList<>();

        // The list holds a single hard-coded online entry, so index 0 is the only position that
        // reaches playFromAdapter and the download tasks.
        ringtoneList.add(new RingtoneModel("bollywood", "https://ypvnxx00-a.akamaihd.net/downloads/ringtones/files/mp3/pagalworldmp3inphoolmeinbhejoonringtone-49300.mp3",0,false,true));

        // This fragment is passed in so the adapter can call back into playFromAdapter.
        ringtoneListAdapter = new RingtoneListAdapter(getActivity(),ringtoneList,true, MoreRingtonesFragment.this);
        ringtoneRV.setAdapter(ringtoneListAdapter);
        ringtoneListAdapter.notifyDataSetChanged();
    }

    /**
     * Called by the adapter: isPlay true shows the player bar for position and starts playback,
     * isPlay false hides it and releases the player. The stop/play listener is rebound on every
     * call, so it always acts on the latest position.
     */
    public void playFromAdapter(boolean isPlay, final int position) {
        if (isPlay) {
            musicLL.setVisibility(View.VISIBLE);
            dotMenuBTN.setVisibility(View.VISIBLE);
            songNameTV.setText(ringtoneList.get(position).getName());
            playStopBTN.setImageResource(R.drawable.ic_stop);
            // The button colour cycles through five backgrounds by row: position 7 gives 7 % 5 =
            // 2, the blue one, and position 5 wraps back to green.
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
            // playRingtone releases any earlier player first, so tapping another row switches the
            // clip instead of overlapping it.
            playRingtone(position);
            // The menu listener is rebound only when playback starts, so it captures this
            // position; one tap opens the popup and the next slides it out and restores the dot
            // icon.
            dotMenuBTN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
        // The toggle reads the row's own play flag: when it is set, the flag is cleared and the
        // player released; otherwise the flag is set and the clip restarts from the beginning in a
        // fresh player.
        playStopBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ringtoneList.get(position).isPlay()) {
                    ringtoneList.get(position).setPlay(false);
                    playStopBTN.setImageResource(R.drawable.ic_play);
                    releaseMediaPlayer();
                } else {
                    ringtoneList.get(position).setPlay(true);
                    playStopBTN.setImageResource(R.drawable.ic_stop);
                    playRingtone(position);
                }
                // The list is redrawn so the row icon follows the flag changed above.
                ringtoneListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Back first closes an open popup menu with the same steps as the menu button; only when no
     * menu is open does it stop playback and finish the host activity.
     */
    public void onBackPressed() {
        if (popupMenuLL.getVisibility() == View.VISIBLE) {
            popupMenuLL.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom));
            popupMenuLL.setVisibility(View.GONE);
            bgView.setVisibility(View.GONE);
            dotMenuBTN.setImageResource(R.drawable.ic_dot_menu);
        }else{
            releaseMediaPlayer();
            getActivity().finish();
        }
    }

    /**
     * Playback uses prepareAsync(), so the UI thread is not held while the remote URL buffers; the
     * player starts once prepared. A failure resets the row and the bar to the stopped state.
     */
    private void playRingtone(final int position) {
        try {
            // Releasing first keeps a single live player on the shared static field, even when
            // playback restarts for another row.
            releaseMediaPlayer();
            // Start playing the file with a new media player.
            MainActivity.player = new MediaPlayer();
            // The remote URL string is passed directly; a malformed URL throws here and lands in
            // the catch below.
            MainActivity.player.setDataSource(ringtoneList.get(position).getUrl());
            MainActivity.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });
            MainActivity.player.prepareAsync();
            // When the clip ends, or preparing or playing it fails (there is no error listener),
            // the row flag, the list and the bar button are reset to the stopped state and the
            // player is released.
            MainActivity.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    ringtoneList.get(position).setPlay(false);
                    ringtoneListAdapter.notifyDataSetChanged();
                    releaseMediaPlayer();
                    playStopBTN.setImageResource(R.drawable.ic_play);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ringtoneList.get(position).setPlay(false);
            ringtoneListAdapter.notifyDataSetChanged();
            playStopBTN.setImageResource(R.drawable.ic_play);
        }
    }

    /**
     * This acts on the static MainActivity.player, so it stops whatever clip that field holds at
     * the time of the call.
     */
    private void releaseMediaPlayer() {
        // If media player is not null then it may be playing and second instance playback gets failed
        if (MainActivity.player != null) {
            // Regardless of the current state of the media player its resources always get released by using the following method
            MainActivity.player.release();
        }
    }

    /**
     * Shows the menu over its backdrop and rebinds all four listeners to pos on each call, so
     * every action works on the row that was playing when the menu opened.
     */
    private void showStatusPopup(final int pos) {
        bgView.setVisibility(View.VISIBLE);
        popupMenuLL.setVisibility(View.VISIBLE);
        popupMenuLL.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom));

        // Tapping the backdrop closes the menu in the same way as the menu button.
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupMenuLL.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom));
                popupMenuLL.setVisibility(View.GONE);
                bgView.setVisibility(View.GONE);
                dotMenuBTN.setImageResource(R.drawable.ic_dot_menu);
            }
        });

        // Each action closes the menu first, then requests the storage, contacts and phone-state
        // permissions with request code 1; when that call returns false, a toast asks for
        // permissions and nothing else happens.
        ringtoneBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupMenuLL.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom));
                popupMenuLL.setVisibility(View.GONE);
                bgView.setVisibility(View.GONE);
                dotMenuBTN.setImageResource(R.drawable.ic_dot_menu);
                if (PermissionUtils.requestPermission(getActivity(),
                        1,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.READ_PHONE_STATE)) {
                    // From API 23 (M) on, changing a default tone needs the write-settings grant:
                    // with it, the download starts with the URL and the position as a string;
                    // without it, the system settings screen for this package opens and no
                    // download starts.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.System.canWrite(getActivity())) {
                            new SetRingtoneOnline().execute(ringtoneList.get(pos).getUrl(),String.valueOf(pos));
                        } else {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                                    .setData(Uri.parse("package:" + getActivity().getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    } else {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            new SetRingtoneOnline().execute(ringtoneList.get(pos).getUrl(),String.valueOf(pos));
                        } else {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                                    .setData(Uri.parse("package:" + getActivity().getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "Allow all permissions.", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        });

        // This follows the same flow as the ringtone action but runs the notification task.
        notificationBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupMenuLL.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom));
                popupMenuLL.setVisibility(View.GONE);
                bgView.setVisibility(View.GONE);
                dotMenuBTN.setImageResource(R.drawable.ic_dot_menu);
                if (PermissionUtils.requestPermission(getActivity(),
                        1,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.READ_PHONE_STATE)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.System.canWrite(getActivity())) {
                            new SetNotificationOnline().execute(ringtoneList.get(pos).getUrl(),String.valueOf(pos));
                        } else {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                                    .setData(Uri.parse("package:" + getActivity().getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    } else {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            new SetNotificationOnline().execute(ringtoneList.get(pos).getUrl(),String.valueOf(pos));
                        } else {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                                    .setData(Uri.parse("package:" + getActivity().getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "Allow all permissions.", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        });

        // The contact action skips the write-settings check and downloads nothing; it stops the
        // preview, marks the row stopped and shows the play icon before leaving for the contact
        // screen.
        contactBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupMenuLL.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom));
                popupMenuLL.setVisibility(View.GONE);
                bgView.setVisibility(View.GONE);
                dotMenuBTN.setImageResource(R.drawable.ic_dot_menu);
                if (PermissionUtils.requestPermission(getActivity(),
                        1,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.READ_PHONE_STATE)) {

                    ringtoneList.get(pos).setPlay(false);
                    releaseMediaPlayer();
                    ringtoneListAdapter.notifyDataSetChanged();
                    playStopBTN.setImageResource(R.drawable.ic_play);

                    // The contact screen gets the remote URL with the track's online flag, and
                    // receives no local file path.
                    startActivity(new Intent(getActivity(), ContactListActivity.class)
                            .putExtra("fileName",ringtoneList.get(pos).getName())
                            .putExtra("isOnline",ringtoneList.get(pos).isOnline())
                            .putExtra("fileUrl",ringtoneList.get(pos).getUrl())
                    );

                } else {
                    Toast.makeText(getActivity(), "Allow all permissions.", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        });
    }


    /**
     * Downloads the clip, registers it in MediaStore as a ringtone and makes it the default
     * ringtone. The parameters are the URL and the row position as a decimal string; the position
     * is returned from doInBackground so that onPostExecute can look up the row's name again.
     */
    class SetRingtoneOnline extends AsyncTask<String, String, String> {

        /**
         * dialog is created in onPreExecute and dismissed on every onPostExecute path; file is
         * written in the background and read afterwards, where null means the download failed.
         */
        Dialog  dialog;
        File file;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            dialog = new Dialog(getActivity());
            dialog.setCancelable(false);
            dialog.setTitle("Please wait...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                // f_url[0] holds the URL and f_url[1] the position.
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // getContentLength gives -1 when the server sends no length; the value is only
                // logged.
                Log.d("ANDRO_ASYNC", "Lenght of file: " + conection.getContentLength());

                // The file goes into a free_ringtone folder at the root of external storage and is
                // named after the row: a row named bollywood becomes free_ringtone/bollywood.mp3,
                // and a later download of the same name overwrites it.
                file = new File(Environment.getExternalStorageDirectory() + "/free_ringtone", ringtoneList.get(Integer.parseInt(f_url[1])).getName()+".mp3");
                // If mkdirs cannot create the folder, the failure shows up as an exception when
                // the output stream opens, which ends in the catch below.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }

                if (!file.exists()) {
                    try {
                        // An IOException here is only printed, because the FileOutputStream below
                        // creates or truncates the file itself.
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The URL is opened a second time for the body; the first connection is only used
                // to log the length. The copy goes in 1024-byte chunks until read returns -1, and
                // both streams are closed however it ends.
                try (InputStream input = new BufferedInputStream(url.openStream());
                     OutputStream output = new FileOutputStream(file)) {
                    byte data[] = new byte[1024];
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }

                    output.flush();
                }
            } catch (Exception e) {
                Log.e("exc", "" + e);
                // A failed download is neither registered nor set; onPostExecute sees file null.
                file = null;
            }
            // The position string is returned even on failure, since onPostExecute decides by file
            // and not by this value.
            return  f_url[1];
        }

        @Override
        protected void onPostExecute(String position) {
            if (file == null) {
                Toast.makeText(getActivity(), "Ringtone feature is not working", Toast.LENGTH_LONG).show();
                dialog.dismiss();
                return;
            }
            // The entry is described by its absolute path, the row name as title, the MIME type,
            // the downloaded byte size and the app name as artist, and it is flagged as a
            // ringtone.
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, ringtoneList.get(Integer.parseInt(position)).getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            ContentResolver contentResolver = getActivity().getContentResolver();
            // Any earlier entry with the same path is deleted first, so repeat downloads of a name
            // replace the entry instead of adding a duplicate.
            contentResolver.delete(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
            try {
                // The content URI is chosen for the volume of the path; any Throwable from the
                // insert or from setting the default, such as one caused by a missing
                // write-settings grant, leads to the failure toast.
                Uri newUri = contentResolver.insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
                RingtoneManager.setActualDefaultRingtoneUri(getActivity().getApplicationContext(), RingtoneManager.TYPE_RINGTONE, newUri);
                // Shown only once the default has been set, so a failure shows only its own toast.
                Toast.makeText(getActivity(), "Ringtone set successfully", Toast.LENGTH_LONG).show();
            }
            catch (Throwable th) {
                Toast.makeText(getActivity(), "Ringtone feature is not working", Toast.LENGTH_LONG).show();
            }
            dialog.dismiss();
        }
    }

    /**
     * Runs the same download and MediaStore steps as SetRingtoneOnline and writes to the same
     * path; only the IS_NOTIFICATION flag, the default type and the toasts differ.
     */
    class SetNotificationOnline extends AsyncTask<String, String, String>  {

        Dialog  dialog;
        File file;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // As in the ringtone task, this non-cancellable dialog stays up until onPostExecute.
            dialog = new Dialog(getActivity());
            dialog.setCancelable(false);
            dialog.setTitle("Please wait...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + conection.getContentLength());

                // The folder and naming rule match the ringtone task, so both tasks write one file
                // per row name.
                file = new File(Environment.getExternalStorageDirectory() + "/free_ringtone", ringtoneList.get(Integer.parseInt(f_url[1])).getName()+".mp3");

                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }

                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                try (InputStream input = new BufferedInputStream(url.openStream());
                     OutputStream output = new FileOutputStream(file)) {
                    byte data[] = new byte[1024];
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }

                    output.flush();
                }
            } catch (Exception e) {
                Log.e("exc", "" + e);
                // A failed download is neither registered nor set; onPostExecute sees file null.
                file = null;
            }
            return  f_url[1];
        }

        @Override
        protected void onPostExecute(String position) {
            // The failure toast differs from the ringtone task, but the dialog still has to be
            // dismissed before returning.
            if (file == null) {
                Toast.makeText(getActivity(), "Failed.", Toast.LENGTH_LONG).show();
                dialog.dismiss();
                return;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, ringtoneList.get(Integer.parseInt(position)).getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
            // Only the notification flag is set here, not IS_RINGTONE.
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            ContentResolver contentResolver = getActivity().getContentResolver();
            // This delete by path also removes an entry that SetRingtoneOnline inserted for the
            // same name, since both tasks write the same file.
            contentResolver.delete(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
            try {
                Uri newUri = contentResolver.insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
                // The new entry becomes the default notification sound; any Throwable in this
                // block falls through to the Failed toast.
                RingtoneManager.setActualDefaultRingtoneUri(getActivity().getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION, newUri);
                // As in the ringtone task, the success toast is shown only after the default has
                // been set.
                Toast.makeText(getActivity(), "Notification tone set successfully", Toast.LENGTH_LONG).show();
            }
            catch (Throwable th) {
                Toast.makeText(getActivity(), "Failed.", Toast.LENGTH_LONG).show();
            }
            dialog.dismiss();
        }
    }

}
