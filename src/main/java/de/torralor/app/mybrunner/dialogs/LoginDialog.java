/*
 * Builds a title-less login dialog with two tabs, one for the e-mail and password form and one for
 * the code form, plus three red validation text views that AccountHandler fills in. The
 * constructor inflates the layout and calls setup() on the TabHost. It then adds the two tabs
 * keyed by Constants tags and sets each tab indicator to 32dp tall. Switching tabs clears all
 * validation messages, but only once construction has finished, as guarded by mAssigned.
 */
package de.torralor.app.mybrunner.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import de.torralor.app.Constants;
import de.torralor.app.mybrunner.R;

public class LoginDialog extends Dialog implements TabHost.OnTabChangeListener {

    private TextView mLoginValidation;
    private TextView mLoginValidationVNC;
    private TextView mEMailValidation;
    /**
     * Stays false while the constructor runs, because the first addTab makes that tab current and
     * fires onTabChanged before the validation views are looked up; clearing them then would
     * dereference null fields.
     */
    private boolean mAssigned = false;

    private TabHost mTabHost;

    public LoginDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_dialog_new);

        mTabHost = (TabHost) findViewById(R.id.TabHost01);
        // The listener is attached before any tab exists, so it also sees the tab change caused by
        // the first addTab.
        mTabHost.setOnTabChangedListener(this);
        // A TabHost found by id, rather than one supplied by a TabActivity, needs setup() before
        // tabs can be added.
        mTabHost.setup();

        String strTabVNC = context.getResources().getString(R.string.menu_text_access_local);
        String strTabClassic = context.getResources().getString(R.string.menu_text_access_wide);
        String strSavePW = context.getResources().getString(R.string.menu_text_savelogin);

        ((TextView) findViewById(R.id.login_store_password)).setText(strSavePW);
        ((TextView) findViewById(R.id.login_store_code)).setText(strSavePW);

        //jetzt kommt der Trick, die Tabs auf die Inhalte zu verbinden
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(Constants.sTabClassic);
        tabSpec.setIndicator(strTabClassic, context.getResources().getDrawable(R.drawable.pixel));
        // Content is a view id inside the inflated layout, so that child becomes this tab's page.
        tabSpec.setContent(R.id.login_input_mail_new);
        mTabHost.addTab(tabSpec);

        // The tag of this second tab is what setCurrentTab and AccountHandler compare against to
        // know whether the code form is showing.
        TabHost.TabSpec tabSpec2 = mTabHost.newTabSpec(Constants.sTabVNC);
        tabSpec2.setIndicator(strTabVNC, context.getResources().getDrawable(R.drawable.pixel));
        tabSpec2.setContent(R.id.login_steuerung);
        mTabHost.addTab(tabSpec2);

        mLoginValidation = (TextView) findViewById(R.id.login_validation_data);
        mLoginValidation.setText("");
        // All three validation views share this opaque red and start empty.
        mLoginValidation.setTextColor(Color.parseColor("#FF0000"));

        mLoginValidationVNC = (TextView) findViewById(R.id.login_validation_vnc);
        mLoginValidationVNC.setText("");
        mLoginValidationVNC.setTextColor(Color.parseColor("#FF0000"));

        mEMailValidation = (TextView) findViewById(R.id.login_validation_mail);
        mEMailValidation.setText("");
        mEMailValidation.setTextColor(Color.parseColor("#FF0000"));

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        float logicalDensity = metrics.density;
        // Converts 32dp to pixels per tab, e.g. density 1.5 gives 48 px, and density 1.33 gives
        // 42.56, which the cast truncates to 42.
        for (int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++) {
            // Tab height of 32dp
            mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = (int) (32 * logicalDensity);
        }
        // From here on, tab switches clear stale validation messages.
        mAssigned = true;
    }

    /**
     * Clears all three messages whichever tab is current; AccountHandler calls it before each new
     * validation.
     */
    public void emptyValidationErrors() {
        mLoginValidation.setText("");
        mLoginValidationVNC.setText("");
        mEMailValidation.setText("");
    }

    @Override
    public void onTabChanged(String tabId) {
        if (mAssigned) {
            emptyValidationErrors();
        }
    }

    public void setCurrentTab(String tabid) {
        mTabHost.setCurrentTabByTag(tabid);
    }

    /**
     * Returns the live view, so callers set its text directly.
     */
    public TextView getLoginValidation() {
        return mLoginValidation;
    }

    public TextView getLoginValidationVNC() {
        return mLoginValidationVNC;
    }

    public TextView getEMailValidation() {
        return mEMailValidation;
    }
}
