/*
 * Tests the contact screen end to end. Each test starts the app, opens the screen through Home's
 * popup using the intent that Home fired, taps a contact row, and checks the saved file, the media
 * row, the ringtone stored on the contact, the toast and whether the screen finishes. The search
 * test types into the search box, polls until the filtered count arrives, then checks the row tags
 * and the bold match spans.
 */
package com.fenvelin.SelenaQuintanillaRingtones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvelin.SelenaQuintanillaRingtones.Activity.ContactListActivity;
import com.fenvelin.SelenaQuintanillaRingtones.Activity.MainActivity;
import com.fenvelin.SelenaQuintanillaRingtones.Fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

public class ContactListActivityTest extends AppHarness {

    /** Opens the contact screen from Home's popup for the track at position, as a user does. */
    static ContactListActivity openContacts(MainActivity activity, int position) {
        tapRow(activity, position);
        tap(activity, R.id.dotMenuBTN);
        tap(activity, R.id.contactBTN);
        // Built from the intent the popup started, so the extras are the ones Home really sends.
        return Robolectric.buildActivity(ContactListActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    static void tapContact(ContactListActivity activity, int position) {
        list(activity, R.id.contactRV).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    static RecyclerView search(ContactListActivity activity, String text, int rows) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.searchET)).setText(text);
        RecyclerView list = activity.findViewById(R.id.contactRV);
        // Filtering runs on a worker thread, so this waits up to about five seconds (500 rounds of
        // 10 ms, each with a looper idle) for the count to reach rows.
        for (int i = 0; i < 500 && list.getAdapter().getItemCount() != rows; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(rows, list.getAdapter().getItemCount());
        // Laid out again so that holders exist for the new rows.
        return list(activity, R.id.contactRV);
    }

    static TextView row(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The [start, end] of the bold span on the text, or null when it has none. */
    static List<Integer> bold(TextView view) {
        // Text with no span comes back as a non-Spanned value, which is read here as no bold.
        if (!(view.getText() instanceof Spanned)) return null;
        Spanned text = (Spanned) view.getText();
        // Takes the first StyleSpan only, so a Spanned text with no StyleSpan would throw here.
        StyleSpan span = text.getSpans(0, text.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, span.getStyle());
        return Arrays.asList(text.getSpanStart(span), text.getSpanEnd(span));
    }

    @Test
    public void bundledTrackIsCopiedAndSetOnTheContact() throws Exception {
        ContactListActivity contactsScreen = openContacts(startApp(), 1);
        tapContact(contactsScreen, 0);

        // Position 1 on Home is the bundled Soft Chime, and the file written under that title must
        // hold its raw bytes.
        assertArrayEquals(app.getResources().openRawResource(R.raw.soft_chime).readAllBytes(), SetToneTest.saved("Soft Chime"));
        assertTrue(media.rows.get(0).getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        // The contact's custom ringtone must be the exact media URI the app inserted.
        assertEquals(media.inserted, contacts.ringtones.get("Alice Smith"));
        assertEquals("Ringtone assigned to Alice Smith", ShadowToast.getTextOfLatestToast());
        assertTrue(contactsScreen.isFinishing());
    }

    @Test
    public void onlineTrackIsDownloadedAndSetOnTheContact() throws Exception {
        MainActivity activity = startApp();
        // Pointing the online track at the local server before the popup opens makes the download
        // fetch known bytes.
        HomeFragment.ringtoneList.get(2).setUrl(serve(SetToneTest.TONE));
        ContactListActivity contactsScreen = openContacts(activity, 2);
        tapContact(contactsScreen, 1);

        assertArrayEquals(SetToneTest.TONE, SetToneTest.saved("bollywood"));
        assertEquals(media.inserted, contacts.ringtones.get("Bob Jones"));
        assertEquals("Ringtone assigned to Bob Jones", ShadowToast.getTextOfLatestToast());
        assertTrue(contactsScreen.isFinishing());

        // Another online track gets its own file, so Bob's ringtone keeps its sound.
        served = new byte[]{'I', 'D', '3', 4, 0, 0, 7};
        // Built directly with extras, as a second screen for a different online track named Other.
        contactsScreen = Robolectric.buildActivity(ContactListActivity.class, new Intent(app, ContactListActivity.class)
                .putExtra("fileName", "Other").putExtra("isOnline", true).putExtra("fileUrl", HomeFragment.ringtoneList.get(2).getUrl())).setup().get();
        tapContact(contactsScreen, 0);
        assertEquals(media.inserted, contacts.ringtones.get("Alice Smith"));
        // The first media row still points at a file holding the first download's bytes, so the
        // second download did not overwrite it.
        assertArrayEquals(SetToneTest.TONE, Files.readAllBytes(Paths.get(media.rows.get(0).getAsString(MediaStore.MediaColumns.DATA))));
    }

    @Test
    public void onlineTrackThatFailsToDownloadIsNotAssigned() throws Exception {
        MainActivity activity = startApp();
        // serve(null) makes every request answer 404.
        HomeFragment.ringtoneList.get(2).setUrl(serve(null));
        ContactListActivity contactsScreen = openContacts(activity, 2);
        // First the server answers 404 Not Found, then it is gone.
        for (int attempt = 0; attempt < 2; attempt++) {
            tapContact(contactsScreen, 0);
            assertEquals("File does not exist", ShadowToast.getTextOfLatestToast());
            assertTrue(contacts.ringtones.isEmpty());
            assertTrue(media.rows.isEmpty());
            assertFalse(contactsScreen.isFinishing());
            // After the first pass the server is stopped, so the second tap fails to connect
            // instead; both passes must leave nothing stored.
            server.stop(0);
        }
    }

    @Test
    public void contactRowsAreTaggedAndTheSearchFiltersByNameOrNumberInBold() throws Exception {
        ContactListActivity contactsScreen = openContacts(startApp(), 0);
        RecyclerView list = search(contactsScreen, "", 4);
        // The filter's worker-thread step leaves the shown rows alone until the UI thread
        // publishes its result.
        Method worker = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        // The method is protected, so reflection opens it; its returned results are discarded.
        worker.setAccessible(true);
        worker.invoke(((Filterable) list.getAdapter()).getFilter(), "JON");
        assertEquals(4, list.getAdapter().getItemCount());
        // Rows stay in provider order, so positions 0, 2 and 3 are the first, third and fourth
        // people.
        assertEquals("A", row(list, 0, R.id.tagTV).getText().toString());
        assertEquals("M", row(list, 2, R.id.tagTV).getText().toString());
        assertEquals("9", row(list, 3, R.id.tagTV).getText().toString());

        // The uppercase query still matches the second name, which bolds characters 4 to 7 of it
        // and leaves its number plain.
        list = search(contactsScreen, "JON", 1);
        assertEquals("Bob Jones", row(list, 0, R.id.nameTV).getText().toString());
        assertEquals(Arrays.asList(4, 7), bold(row(list, 0, R.id.nameTV)));
        assertNull(bold(row(list, 0, R.id.numberTV)));

        // 0303 matches only the third number, 555-0303, whose digits run from index 4 to 8.
        list = search(contactsScreen, "0303", 1);
        assertEquals("Émile", row(list, 0, R.id.nameTV).getText().toString());
        assertEquals(Arrays.asList(4, 8), bold(row(list, 0, R.id.numberTV)));
        assertNull(bold(row(list, 0, R.id.nameTV)));

        // An empty query restores all four rows with no bold left over from earlier searches.
        list = search(contactsScreen, "", 4);
        assertNull(bold(row(list, 1, R.id.nameTV)));
    }
}
