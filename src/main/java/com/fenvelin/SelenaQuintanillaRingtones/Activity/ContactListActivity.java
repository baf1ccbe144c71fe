/*
 * Reads every phone-number row from the contacts provider into ContactModel entries once, in
 * onCreate. It then hands them to ContactAdapter along with the file name, URL and online flag
 * from the starting intent, and the RecyclerView shows that adapter. After that, each edit of the
 * search box passes the whole current text to the adapter's filter, so the adapter decides which
 * rows are shown.
 */
package com.fenvelin.SelenaQuintanillaRingtones.Activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvelin.SelenaQuintanillaRingtones.Adapter.ContactAdapter;
import com.fenvelin.SelenaQuintanillaRingtones.Model.ContactModel;
import com.fenvelin.SelenaQuintanillaRingtones.R;

import java.util.ArrayList;

/**
 * Lists the phone's contacts with a search box; tapping one gives it the track named by the
 * extras fileName, fileUrl and isOnline as its ringtone.
 */
public class ContactListActivity extends Activity {

    RecyclerView contactRV;
    EditText searchET;
    ContactAdapter contactAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        contactRV = findViewById(R.id.contactRV);
        searchET = findViewById(R.id.searchET);

        ArrayList<ContactModel> contactList = new ArrayList<>();
        // Only the display name and the number are projected, in that order, so getString(0) is
        // the name and getString(1) the number. With no selection, a contact with two numbers
        // gives two rows.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        // A null cursor leaves the list empty rather than failing, and the screen then shows no
        // rows.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                contactList.add(new ContactModel(cursor.getString(0), cursor.getString(1)));
            }
            // Closed once every row is copied, because the models hold plain strings and need no
            // cursor afterwards.
            cursor.close();
        }

        // isOnline falls back to false when the extra is absent, while a missing fileName or
        // fileUrl arrives as null.
        contactAdapter = new ContactAdapter(this, contactList, getIntent().getStringExtra("fileName"),
                getIntent().getStringExtra("fileUrl"), getIntent().getBooleanExtra("isOnline", false));
        contactRV.setLayoutManager(new LinearLayoutManager(this));
        contactRV.setAdapter(contactAdapter);

        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering is asynchronous: the work runs off the UI thread and the rows change
                // only when the result is published, which is why the tests idle and poll after
                // typing.
                contactAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
