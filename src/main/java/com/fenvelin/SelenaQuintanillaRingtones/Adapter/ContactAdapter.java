/*
 * Lists contacts with search highlighting and, on a tap, saves a ringtone as
 * free_ringtone/<fileName>.mp3 on external storage, registers it in MediaStore as a ringtone and
 * sets it as that contact's custom ringtone. getFilter narrows contactList into
 * contactListFiltered and records searchText, which onBindViewHolder uses to bold the matched part
 * of each name and number. Both tap paths find the contact in contactListFiltered by position.
 * With isOnline false, assignToContact copies from the content URI in fileUrl on the UI thread;
 * otherwise AssignContactOnline downloads fileUrl in the background and repeats the MediaStore and
 * contact steps in onPostExecute. After a successful assignment the context is cast to
 * ContactListActivity and finished, so the adapter must be built with that activity as its
 * context.
 */
package com.fenvelin.SelenaQuintanillaRingtones.Adapter;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvelin.SelenaQuintanillaRingtones.Activity.ContactListActivity;
import com.fenvelin.SelenaQuintanillaRingtones.Model.ContactModel;
import com.fenvelin.SelenaQuintanillaRingtones.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ViewHolder> implements Filterable {
    private Context context;
    /**
     * contactList holds every contact and is never replaced; contactListFiltered starts as the
     * same list object and is swapped for each published filter result.
     */
    private ArrayList<ContactModel> contactList;
    private ArrayList<ContactModel> contactListFiltered;
    /**
     * searchText is the last published filter string, and empty means no bolding; fileName names
     * both the file on disk and the MediaStore title.
     */
    String searchText = "", fileName;
    /**
     * fileUrl is read as a content URI through ContentResolver when isOnline is false, and fetched
     * as a network URL with URLConnection when it is true.
     */
    String fileUrl;
    boolean isOnline;

    public ContactAdapter(Context context, ArrayList<ContactModel> contactList, String fileName, String fileUrl, boolean isOnline) {
        this.context = context;
        this.contactList = contactList;
        this.contactListFiltered = contactList;
        this.fileName = fileName;
        this.fileUrl = fileUrl;
        this.isOnline = isOnline;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.contact_list_row, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // The tag shows the first latin letter of the name, or else its first character
        boolean isAlpha = false;
        // Scans the name left to right and stops at the first ASCII letter; for example "007 Ana"
        // gives the tag "A", and "123" has no letter, so the fallback shows "1".
        Character nameCharacter = null;
        for (int i = 0; i < contactListFiltered.get(position).getName().length(); i++) {
            nameCharacter = contactListFiltered.get(position).getName().charAt(i);
            isAlpha = (nameCharacter >= 'a' && nameCharacter <= 'z') || (nameCharacter >= 'A' && nameCharacter <= 'Z');
            if (isAlpha)
                break;
        }
        if (isAlpha)
            holder.tagTV.setText(nameCharacter.toString().toUpperCase());
        else
            holder.tagTV.setText(String.valueOf(contactListFiltered.get(position).getName().charAt(0)));
        // searchText is written by publishResults, so highlighting follows the latest filter
        // string.
        if (searchText.length() > 0) {
            // Both sides are lowercased, so matching ignores case while the span is placed on the
            // original name; for example name "Maria Lopez" with search "lop" gives startPos 6 and
            // endPos 9, bolding "Lop".
            if (contactListFiltered.get(position).getName().toLowerCase().contains(searchText.toLowerCase())) {
                int startPos = contactListFiltered.get(position).getName().toLowerCase().indexOf(searchText.toLowerCase());
                int endPos = startPos + searchText.length();
                SpannableStringBuilder spanText = new SpannableStringBuilder(contactListFiltered.get(position).getName());
                spanText.setSpan(new StyleSpan(Typeface.BOLD), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.nameTV.setText(spanText);
            } else {
                holder.nameTV.setText(contactListFiltered.get(position).getName());
            }
            // The number is matched as written, without lowercasing; for example search "555" in
            // "+1 555 0100" bolds characters 3 to 6. Because the filter keeps a row when either
            // its name or its number matches, a row may show only one bold field.
            if (contactListFiltered.get(position).getNumber().contains(searchText)) {
                int startPos = contactListFiltered.get(position).getNumber().indexOf(searchText);
                int endPos = startPos + searchText.length();
                SpannableStringBuilder spanText = new SpannableStringBuilder(contactListFiltered.get(position).getNumber());
                spanText.setSpan(new StyleSpan(Typeface.BOLD), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.numberTV.setText(spanText);
            } else {
                holder.numberTV.setText(contactListFiltered.get(position).getNumber());
            }
        } else {
            holder.nameTV.setText(contactListFiltered.get(position).getName());
            holder.numberTV.setText(contactListFiltered.get(position).getNumber());
        }
        // Setting a ringtone needs the WRITE_SETTINGS grant on API 23 and above. Without it, the
        // tap only opens this package's system settings page, and the user must tap the row again
        // after granting. FLAG_ACTIVITY_NEW_TASK lets startActivity be called from a non-activity
        // Context.
        holder.mainLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(context)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).setData(Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        if (!isOnline) {
                            assignToContact(position);
                        } else {
                            // AsyncTask parameters are Strings, so the position travels as text
                            // and is parsed back in onPostExecute.
                            new AssignContactOnline().execute(fileUrl, String.valueOf(position));
                        }
                    }
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (!isOnline) {
                        assignToContact(position);
                    } else {
                        new AssignContactOnline().execute(fileUrl, String.valueOf(position));
                    }
                } else {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).setData(Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return contactListFiltered.size();
    }

    @Override
    public Filter getFilter() {
        // An empty query restores the full contactList. Otherwise a row is kept if its name or
        // number contains the query, ignoring case, and rows with a null name are dropped; for
        // example "an" keeps "Ana" and "Dan" but not "Bob".
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Runs on a worker thread, so the result only goes into filterResults; searchText
                // and contactListFiltered are set by publishResults on the UI thread.
                String charString = charSequence.toString();
                FilterResults filterResults = new FilterResults();
                if (charString.isEmpty()) {
                    filterResults.values = contactList;
                } else {
                    ArrayList<ContactModel> filteredList = new ArrayList<>();
                    for (ContactModel row : contactList) {
                        if (row.getName() != null) {
                            if (row.getName().toLowerCase().contains(charString.toLowerCase()) || row.getNumber().toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(row);
                            }
                        }
                    }
                    filterResults.values = filteredList;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                searchText = charSequence.toString();
                // notifyDataSetChanged rebinds every row, so each tap listener is set up again
                // with a position that indexes the new filtered list.
                contactListFiltered = (ArrayList<ContactModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tagTV, numberTV, nameTV;
        LinearLayout mainLL;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tagTV = itemView.findViewById(R.id.tagTV);
            numberTV = itemView.findViewById(R.id.numberTV);
            nameTV = itemView.findViewById(R.id.nameTV);
            mainLL = itemView.findViewById(R.id.mainLL);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type gives every row its own type, so RecyclerView
        // never reuses a holder made for one position at another and inflates a view per row.
        return position;
    }

    /**
     * Creates the folder and an empty file if needed, then overwrites the file with the bytes read
     * from fileUrl. It then registers the file and assigns it to the contact whose number is at
     * this filtered position. All of this runs on the UI thread inside the tap.
     */
    private void assignToContact(int position) {
        ContentValues values = new ContentValues();
        ContentResolver resolver = context.getContentResolver();
        File oldfile = new File(Environment.getExternalStorageDirectory() + "/free_ringtone", fileName + ".mp3");
        if (!oldfile.getParentFile().exists()) {
            oldfile.getParentFile().mkdirs();
        }
        if (!oldfile.exists()) {
            try {
                oldfile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Uri uri = Uri.parse(fileUrl);
        ContentResolver contentResolver = context.getContentResolver();
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            assetFileDescriptor = contentResolver.openAssetFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {

        }
        try (FileInputStream fis = assetFileDescriptor.createInputStream();
             FileOutputStream fos = new FileOutputStream(oldfile)) {
            // Each write uses the byte count that read returned, so the last partial chunk is
            // written at its true size; for example a 2500-byte source is written as 1024, 1024
            // and 452 bytes.
            byte[] readData = new byte[1024];
            int i = fis.read(readData);

            while (i != -1) {
                fos.write(readData, 0, i);
                i = fis.read(readData);
            }
        } catch (IOException io) {
            io.printStackTrace();
        }

        if (oldfile.exists()) {
            // Deleting any MediaStore row whose DATA equals this path before the insert below
            // leaves a single ringtone entry for the file, even when the same track is assigned
            // again.
            resolver.delete(MediaStore.Audio.Media.getContentUriForPath(oldfile.getAbsolutePath()),
                    MediaStore.MediaColumns.DATA + "=\"" + oldfile.getAbsolutePath() + "\"", null);
            //To get the contact ID
            String phone = contactListFiltered.get(position).getNumber();
            // PhoneLookup matches the stored number against the contacts provider. Only the first
            // matching row is used, so a number shared by several contacts is assigned to one of
            // them.
            Uri phoneLookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, phone);
            String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY};
            Cursor people = context.getContentResolver().query(phoneLookupUri, projection, null, null, null);
            if (people != null && people.moveToFirst()) {
                people.moveToFirst();

                long id = people.getLong(0);
                String lookupKey = people.getString(1);

                Uri contactUri = ContactsContract.Contacts.getLookupUri(id, lookupKey);

                // The same values object is reused: after the insert, CUSTOM_RINGTONE is added to
                // it, so the contact update receives the MediaStore columns as well as the
                // ringtone URI.
                values.put(MediaStore.MediaColumns.DATA, oldfile.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                Uri ringtoneUri = resolver.insert(MediaStore.Audio.Media.getContentUriForPath(oldfile.getAbsolutePath()), values);
                if (ringtoneUri != null) {
                    final String ringUris = ringtoneUri.toString();
                    values.put(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE, ringUris);
                    Log.e("Uri String for " + ContactsContract.Contacts.CONTENT_URI, ringUris);
                    resolver.update(contactUri, values, null, null);
                    // The toast and finish happen only when a contact matched and the insert
                    // returned a URI; otherwise no message is shown and the contact list stays
                    // open.
                    Toast.makeText(context, "Ringtone assigned to " + contactListFiltered.get(position).getName(), Toast.LENGTH_LONG).show();
                    ((ContactListActivity) context).finish();
                }
            }
            // The cursor is closed whether or not a contact row was found.
            if (people != null) people.close();
        } else {
            // This branch is reached only when the target file could not be created.
            Toast.makeText(context, "File does not exist", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Downloads the ringtone from params[0] into free_ringtone/<fileName>.mp3, then assigns it to the
     * contact at the filtered position given in params[1].
     */
    class AssignContactOnline extends AsyncTask<String, String, String> {

        /**
         * Shown as non-cancelable in onPreExecute and dismissed at the end of onPostExecute, so it
         * blocks input for the whole download and assignment.
         */
        Dialog dialog;
        /**
         * Set in doInBackground and read in onPostExecute on the UI thread; null marks a failed
         * download.
         */
        File oldfile;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(context);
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
                // The content length is only logged; it is -1 when the server does not report it.
                int lenghtOfFile = conection.getContentLength();
                // download the file
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);
                // Named after the track, as assignToContact does, so another track's download does
                // not overwrite a file that an earlier contact's ringtone points at.
                oldfile = new File(Environment.getExternalStorageDirectory() + "/free_ringtone", fileName + ".mp3");
                if (!oldfile.getParentFile().exists()) {
                    oldfile.getParentFile().mkdirs();
                }
                if (!oldfile.exists()) {
                    try {
                        oldfile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // url.openStream opens a second connection for the body; the connection above is
                // used only to read the length.
                try (InputStream input = new BufferedInputStream(url.openStream());
                     OutputStream output = new FileOutputStream(oldfile)) {
                    byte data[] = new byte[1024];

                    // Copies until read returns -1, writing only the bytes read each time, so a
                    // final short chunk is not padded.
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }

                    output.flush();
                }
            } catch (Exception e) {
                Log.e("exc", "" + e);
                // A failed download is not assigned: onPostExecute then says the file does not exist.
                oldfile = null;
            }

            // The position string is returned whatever happened above, so onPostExecute always
            // receives it.
            return f_url[1];
        }

        @Override
        protected void onPostExecute(String position) {
            // Runs on the UI thread and repeats assignToContact's steps. The position indexes
            // contactListFiltered as it stands when the download ends.
            if (oldfile != null && oldfile.exists()) {
                ContentResolver resolver = context.getContentResolver();
                resolver.delete(MediaStore.Audio.Media.getContentUriForPath(oldfile.getAbsolutePath()),
                        MediaStore.MediaColumns.DATA + "=\"" + oldfile.getAbsolutePath() + "\"", null);
                //To get the contact ID
                String phone = contactListFiltered.get(Integer.parseInt(position)).getNumber();
                Uri phoneLookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, phone);
                String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY};
                Cursor people = context.getContentResolver().query(phoneLookupUri, projection, null, null, null);
                if (people != null && people.moveToFirst()) {
                    people.moveToFirst();

                    long id = people.getLong(0);
                    String lookupKey = people.getString(1);

                    Uri contactUri = ContactsContract.Contacts.getLookupUri(id, lookupKey);
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, oldfile.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, fileName);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    Uri ringtoneUri = resolver.insert(MediaStore.Audio.Media.getContentUriForPath(oldfile.getAbsolutePath()), values);
                    if (ringtoneUri != null) {
                        final String ringUris = ringtoneUri.toString();
                        values.put(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE, ringUris);
                        Log.e("Uri String for " + ContactsContract.Contacts.CONTENT_URI, ringUris);
                        resolver.update(contactUri, values, null, null);
                        Toast.makeText(context, "Ringtone assigned to " + contactListFiltered.get(Integer.parseInt(position)).getName(), Toast.LENGTH_LONG).show();
                        ((ContactListActivity) context).finish();
                    }
                }
                if (people != null) people.close();
            } else {
                Toast.makeText(context, "File does not exist", Toast.LENGTH_LONG).show();
            }
            // The dialog is dismissed in every outcome, after the toast.
            dialog.dismiss();
        }
    }
}
