/*
 * A TextView that, from each of its three constructors, replaces its typeface with the one the
 * application object returns from getTextTypeface, so every such view draws text in the
 * application's shared font.
 */
package de.torralor.app.mybrunner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import de.torralor.app.MyTorralorApp;

public class FontTextView extends TextView {

    public FontTextView(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context);
    }

    private void applyCustomFont(Context context)
    {
        // Throws ClassCastException unless the application context is a MyTorralorApp.
        MyTorralorApp application = (MyTorralorApp) context.getApplicationContext();
        // Runs after the super constructor, so it overrides any typeface applied from XML
        // attributes or styles.
        setTypeface(application.getTextTypeface());
    }
}
