package de.torralor.app;

import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's TabHost looks for its TabWidget in an activity only; in a dialog it finds it here.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowTabHost {

  @RealObject
  private TabHost mTabHost;

  @Implementation
  @Override
  protected TabWidget getTabWidget() {
    return mTabHost.findViewById(android.R.id.tabs);
  }
}
