/*
 * Hosts one screen at a time in R.id.container. The quiz opens on first launch, and the menu swaps
 * between new quiz and puzzle screens. It also shows coins through the static frgmnt and toggles
 * the sound preference. Every onCreate also starts DatabaseCreator's update check. onStop passes
 * the move to the background on to the current screen.
 */
package com.ellarex.entheroento;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

public class MainActivity extends FragmentActivity
{
    // The quiz screen last shown in the container; it sets this itself.
    public static Question_Fragment frgmnt;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The bundle is null only on a fresh start; after recreation the fragment manager has
        // already restored the container's fragment, and replacing it would drop that state.
        if (savedInstanceState == null)
        {
            showFragment(new Question_Fragment());
        }
        // This runs on every onCreate, recreations included, so each one triggers another update
        // check.
        new DatabaseCreator(this).CheckForUpdate();
    }

    private void showFragment(Fragment fragment)
    {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_quiz:
                showFragment(new Question_Fragment());
                return true;
            case R.id.action_puzzle:
                showFragment(new Puzzle_Fragment());
                return true;
            case R.id.action_coins:
                // This relies on a quiz screen having set frgmnt beforehand; while it is null, the
                // call throws NullPointerException.
                frgmnt.ShowPoints();
                return true;
            case R.id.action_sound:
                SharedPreferences preferences = getSharedPreferences(Constants.SHARED_PREF_TAG, MODE_PRIVATE);
                // This flips the stored flag. A missing key reads as 0 and becomes 1 (sound off),
                // 1 becomes 0, and any other stored value also becomes 0.
                int soundDisabled = preferences.getInt(Constants.SHARED_PREF_SOUND_DISABLED, 0) == 0 ? 1 : 0;
                // commit writes synchronously, so code reading the preference right after the tap
                // sees the new value.
                preferences.edit().putInt(Constants.SHARED_PREF_SOUND_DISABLED, soundDisabled).commit();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop()
    {
        // The app goes to the background: the screen in the container stops its countdown.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Finish_Fragment does not implement ICancelTimer, so the finish screen is skipped.
        if (fragment instanceof ICancelTimer)
        {
            ((ICancelTimer) fragment).onCancelTimer();
        }
        super.onStop();
    }
}
