package de.torralor.app.mybrunner.activities;

import android.os.Bundle;

import de.torralor.app.mybrunner.R;

/**
 * Shown when a page could not be shown.
 */
public class Error extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error);
    }
}
