/*
 * Base class for the Robolectric tests. Before each test it grants five runtime permissions,
 * registers fake media and contacts providers, makes every media player report a 1000 ms track
 * that prepares at once, and runs async tasks inline. Tests read what the app wrote through the
 * providers' fields and serve download bodies from a local HttpServer through serve. They drive
 * screens with the static tap helpers, each of which idles the main looper so that posted work has
 * run before any assertion.
 */
package com.fenvelin.SelenaQuintanillaRingtones;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvelin.SelenaQuintanillaRingtones.Activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the tests share: stand-ins for the phone's media and contacts providers, a web server on
 * 127.0.0.1, the app started as the launcher starts it, and taps on its screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    /**
     * Granted in setUpPhone so permission checks pass by default; a test that needs one missing
     * denies it afterwards.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_PHONE_STATE};

    /** The phone's media library: keeps each inserted row and answers its mime type. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Copies of the inserted values in insert order; the nth row, counting from 1, gets id n.
         */
        final List<ContentValues> rows = new ArrayList<>();
        String inserted;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Copied so the test reads the values as they were at insert time.
            rows.add(new ContentValues(values));
            // The id is the new size, so the first insert gets id 1 and getType can index back
            // with id - 1.
            Uri row = ContentUris.withAppendedId(uri, rows.size());
            // Kept as a string so tests can compare it with what the app stored in a system
            // setting or on a contact.
            inserted = row.toString();
            return row;
        }

        @Override
        public String getType(Uri uri) {
            // For an id of 2 this reads rows.get(1)'s MIME type; an id with no row throws.
            return rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // No query is answered, and any caller gets a null cursor.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The phone's contacts: two people, found by phone number, whose ringtones can be set. */
    public static class ContactsProvider extends ContentProvider {
        /**
         * Each entry is id, display name and number, and the id is also the 1-based index into
         * this array, which update relies on.
         */
        static final String[][] PEOPLE = {{"1", "Alice Smith", "555-0101"}, {"2", "Bob Jones", "555-0202"},
                {"3", "Émile", "555-0303"}, {"4", "911", "555-0404"}};
        /**
         * Custom ringtone URI keyed by display name, filled only by update.
         */
        final Map<String, String> ringtones = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // A phone_lookup URI ends in the number looked up and yields only the matching person,
            // while any other URI, such as the phone list, yields all four.
            boolean lookup = uri.getPathSegments().get(0).equals("phone_lookup");
            // Columns follow the caller's projection, so a projected column not known here comes
            // back null.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] person : PEOPLE) {
                if (lookup && !person[2].equals(uri.getLastPathSegment())) continue;
                Map<String, String> columns = new HashMap<>();
                columns.put(ContactsContract.Contacts._ID, person[0]);
                columns.put(ContactsContract.Contacts.LOOKUP_KEY, "key" + person[0]);
                columns.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, person[1]);
                columns.put(ContactsContract.CommonDataKinds.Phone.NUMBER, person[2]);
                Object[] row = new Object[projection.length];
                // For example, a projection of display name then number gives rows of name then
                // number, matching what ContactListActivity reads by index.
                for (int i = 0; i < projection.length; i++) row[i] = columns.get(projection[i]);
                cursor.addRow(row);
            }
            return cursor;
        }

        /** Takes a lookup URI, contacts/lookup/KEY/ID, and keeps the custom ringtone by contact name. */
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // The last segment is the contact id, so id 2 maps to PEOPLE[1]; a non-numeric or
            // out-of-range id throws.
            String id = uri.getLastPathSegment();
            ringtones.put(PEOPLE[Integer.parseInt(id) - 1][1], values.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
            // Always reports one row changed.
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    Application app;
    MediaProvider media;
    ContactsProvider contacts;
    HttpServer server;
    /** What the server sends; null makes it answer 404 Not Found. */
    volatile byte[] served;

    @Before
    public void setUpPhone() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // Every data source reports a 1000 ms duration and no preparation delay; a test can swap
        // in a slower provider.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // AsyncTask work runs synchronously on the calling thread, so downloads and file copies
        // finish inside a tap.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The ad counter is static and outlives each test's activity, so it is zeroed here.
        MainActivity.adCount = 0;
    }

    @After
    public void stopServer() {
        // Stopped with no delay; only the last server started by serve is tracked.
        if (server != null) server.stop(0);
    }

    /** Serves body at a URL on 127.0.0.1. */
    String serve(byte[] body) throws IOException {
        // volatile because the handler runs on the server's thread while tests change served
        // between taps.
        served = body;
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] sent = served;
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(sent == null ? 404 : 200, sent == null ? -1 : sent.length);
            if (sent != null) exchange.getResponseBody().write(sent);
            exchange.close();
        });
        server.start();
        // The handler serves every path under /, so the file name in this URL is only what the app
        // sees.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/tone.mp3";
    }

    static MainActivity startApp() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static RecyclerView list(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // Measuring and laying out at 1080 by 1920 makes the RecyclerView bind its rows, so
        // findViewHolderForAdapterPosition can find them.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static void tapRow(Activity activity, int position) {
        // The position must be among the laid-out rows, or the holder lookup gives null.
        list(activity, R.id.ringtoneRV).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Opens the action popup of the track at position and taps one of its buttons. */
    static void popup(Activity activity, int position, int button) {
        tapRow(activity, position);
        tap(activity, R.id.dotMenuBTN);
        tap(activity, button);
    }

    static int drawn(ImageView view) {
        // Gives the drawable resource id the image was created from, so tests compare icons by id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static void idle() {
        // Runs the tasks queued on the main looper that are due now, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
