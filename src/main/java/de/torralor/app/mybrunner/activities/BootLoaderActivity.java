/*
 * Shows a loading screen, then after about half a second starts MainActivity and closes itself.
 * onResume starts a background thread that sleeps in 100 ms steps until 500 ms have passed.
 * onPause interrupts that thread. Because the thread finishes the activity in its finally block,
 * leaving the screen early closes it without opening the menu.
 */
package de.torralor.app.mybrunner.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import de.torralor.app.mybrunner.R;

public class BootLoaderActivity extends Activity {

    private Thread mWelcomeThread;

    public final static int sMainExpansionFileVersion = 15;

    public BootLoaderActivity() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bootloader);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh thread is started on each resume, and onPause drops the reference after
        // interrupting it.
        mWelcomeThread = new Thread() {
            private final int sleepTime = 100;
            int wait = 0;

            @Override
            public void run() {
                try {
                    super.run();

                    // Five sleeps of 100 ms take wait from 0 to 500, which ends the loop. An
                    // interrupt makes sleep throw, so startActivity is skipped.
                    while (wait < 500) {
                        sleep(sleepTime);
                        wait += sleepTime;
                    }
                    Intent i = new Intent(BootLoaderActivity.this,
                            MainActivity.class);
                    startActivity(i);
                } catch (Exception e) {
                } finally {
                    finish();
                }
            }
        };
        mWelcomeThread.start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mWelcomeThread != null) {
            mWelcomeThread.interrupt();
            mWelcomeThread = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ImageView back = (ImageView) findViewById(R.id.bootloader_img);
        // Sets the splash image again after a configuration change such as rotation, taking the
        // drawable from the current resources.
        Drawable d = getResources().getDrawable(R.drawable.ladebild);
        back.setImageDrawable(d);
    }
}
