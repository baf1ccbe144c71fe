package com.fenvelin.SelenaQuintanillaRingtones.Activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenvelin.SelenaQuintanillaRingtones.Fragment.HomeFragment;
import com.fenvelin.SelenaQuintanillaRingtones.Fragment.MoreRingtonesFragment;
import com.fenvelin.SelenaQuintanillaRingtones.Fragment.PrivacyPolicyFragment;
import com.fenvelin.SelenaQuintanillaRingtones.R;

/**
 * Hosts the three screens, reached through the action bar's options menu, and holds the preview
 * player and the ad counter that they share.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Static, so all screens share one player and one count that outlive any single activity
     * instance. The tests reset adCount before each run.
     */
    public static MediaPlayer player;
    public static int adCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the shown fragment itself. Showing Home here
        // would replace the restored screen.
        if (savedInstanceState == null) {
            showFragment(new HomeFragment());
        }
    }

    private void showFragment(Fragment fragment) {
        // replace keeps exactly one fragment in android.R.id.content, which onBackPressed looks
        // up. No back stack entry is added.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.homeMenu) {
            showFragment(new HomeFragment());
        } else if (item.getItemId() == R.id.moreRingtonesMenu) {
            showFragment(new MoreRingtonesFragment());
        } else if (item.getItemId() == R.id.privacyPolicyMenu) {
            showFragment(new PrivacyPolicyFragment());
        } else {
            // Items not handled here go to the platform.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Back goes to the shown fragment, which closes its popup first or else stops playback and
     * finishes.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).onBackPressed();
        } else if (fragment instanceof MoreRingtonesFragment) {
            ((MoreRingtonesFragment) fragment).onBackPressed();
        } else {
            // Other screens get the default Back, which finishes the activity.
            super.onBackPressed();
        }
    }

    /**
     * Releases the shared preview player, if there is one. It may have been released already, so
     * its state is not queried.
     */
    public static void stopRingtonePlaying() {
        if (player != null) {
            player.release();
        }
    }
}
