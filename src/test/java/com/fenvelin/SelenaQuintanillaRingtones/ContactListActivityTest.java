package com.fenvelin.SelenaQuintanillaRingtones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fenvelin.SelenaQuintanillaRingtones.Activity.ContactListActivity;
import com.fenvelin.SelenaQuintanillaRingtones.Activity.MainActivity;
import com.fenvelin.SelenaQuintanillaRingtones.Fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ContactListActivityTest extends AppHarness {

    /** Opens the contact screen from Home's popup for the track at position, as a user does. */
    static ContactListActivity openContacts(MainActivity activity, int position) {
        tapRow(activity, position);
        tap(activity, R.id.dotMenuBTN);
        tap(activity, R.id.contactBTN);
        return Robolectric.buildActivity(ContactListActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    static void tapContact(ContactListActivity activity, int position) {
        list(activity, R.id.contactRV).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void onlineTrackIsDownloadedAndSetOnTheContact() throws Exception {
        byte[] tone = {'I', 'D', '3', 4, 0, 0, 42};
        MainActivity activity = startApp();
        HomeFragment.ringtoneList.get(2).setUrl(serve(tone));
        ContactListActivity contactsScreen = openContacts(activity, 2);
        tapContact(contactsScreen, 1);

        assertArrayEquals(tone, SetToneTest.saved("online"));
        assertEquals(media.inserted, contacts.ringtones.get("Bob Jones"));
        assertEquals("Ringtone assigned to Bob Jones", ShadowToast.getTextOfLatestToast());
        assertTrue(contactsScreen.isFinishing());
    }
}
