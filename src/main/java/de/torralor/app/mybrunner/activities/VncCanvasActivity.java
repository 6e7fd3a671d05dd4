/*
 * Shows a remote VNC screen full screen. onCreate builds a Connection from the application's login
 * data, which must be a VNCServiceData, and connects the canvas view with 24-bit colour,
 * mouse-style touch input and fit-centre scaling. Lifecycle callbacks then drive the canvas:
 * stopping turns repaints off and restarting turns them back on, while pausing closes the
 * connection and finishes the activity. Touch events go straight to the canvas, and the zoom
 * helpers toggle the zoom buttons and hide the zoomer after a deadline.
 */
package de.torralor.app.mybrunner.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ZoomButton;

import com.zalvania.vnc.sdk.AbstractScaling;
import com.zalvania.vnc.sdk.AbstractVncCanvas;
import com.zalvania.vnc.sdk.ECanvasTouchModes;
import com.zalvania.vnc.sdk.EColorMode;

import de.torralor.app.mybrunner.R;
import de.torralor.app.mybrunner.data.VNCServiceData;
import de.torralor.misatix.beans.Connection;

/**
 * The VNC canvas activity.
 */

public class VncCanvasActivity extends BaseActivity {
	private final static long ZOOM_HIDE_DELAY_MS = 2500L;
	
	private int mAdress;
	private int mPort;
	private int pCode;
	
	private AbstractVncCanvas vncCanvas;
	
	//for zoomer
	private ImageButton imageButtonMenu;
	private ZoomButton zoomIn;
	private ZoomButton zoomOut;
	private LinearLayout zoomer;
	private Handler handler = new Handler();
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		activity = this;

		// Must run before setContentView below, because Android rejects window feature requests
		// once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Connection connection = new Connection();
		// The cast throws ClassCastException if the stored login data is of any other type.
		VNCServiceData vncServiceData = (VNCServiceData)getApp().getLoginServiceData();
		
		connection.setPassword(vncServiceData.getVNCCode());
		connection.setConnectionId(-1L);
		connection.setServerAddress(vncServiceData.getInetAddress().getHostAddress());
		// The port is kept as text, so a non-numeric value makes Integer.valueOf throw
		// NumberFormatException and onCreate fails.
		connection.setServerAddressPort(Integer.valueOf(vncServiceData.getPort()));
		connection.setConnectionName("connection_name");
		connection.setSessionId("mysession");
		connection.setUseRepeater(false);
		
		setContentView(R.layout.canvas);
		vncCanvas = (AbstractVncCanvas) findViewById(R.id.vnc_canvas);
		String host;
		int port;
		String sessionId;
		String pwd = connection.getPassword();
		// Repeater use was set to false just above, so the else branch runs and connects directly
		// to the server address and port with a null session id.
		if (connection.isUseRepeater()) {
			host = connection.getRepeaterServerAddress();
			port = connection.getRepeaterPort();
			sessionId = connection.getSessionId();
		} else {
			host = connection.getServerAddress();
			port = connection.getServerAddressPort();
			sessionId = null;
		}
		vncCanvas.connect(host, port, pwd, EColorMode.CM_24_bit, sessionId, ECanvasTouchModes.MOUSE_MODE);
		AbstractScaling.getByScaleType(ImageView.ScaleType.FIT_CENTER).setScaleTypeForActivity(vncCanvas);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.vnccanvasactivitymenu, menu);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStop() {
		// Repaints stop while the activity is not visible, and onRestart turns them back on.
		vncCanvas.disableRepaints();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		vncCanvas.enableRepaints();
		super.onRestart();
	}

	/**
	 * Close the connection and finish the activity
	 */
	public void disconnection() {
		// The connection is closed before finish so the canvas drops the session first.
		vncCanvas.closeConnection();
		finish();
	}

	@Override
	protected void onPause() {
		// Repaints stop before disconnection closes the connection and finishes the activity, so
		// every pause ends the session instead of suspending it.
		vncCanvas.disableRepaints();
		disconnection();
		super.onPause();
	}

	/**
	 * If we're destroyed, clean up our connection
	 */
	@Override
	protected void onDestroy()
	{
		vncCanvas.closeConnection();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		return vncCanvas.onTouchEvent(evt);
	}

	/**
	 * At maximum scale only zoom-in is disabled and zoom-out keeps its previous state. At minimum
	 * scale only zoom-out is disabled. Between the limits both buttons are enabled again.
	 */
	public void onScaleEnd() {
		if (vncCanvas.isMaximumScale()) {
			setIsZoomInEnabled(false);
		}
		else if (vncCanvas.isMinimumScale()) {
			setIsZoomOutEnabled(false);
		}
		else {
			setIsZoomInEnabled(true);
			setIsZoomOutEnabled(true);
		}
	}

	/**
	 * Passes fade a transition from fully transparent to opaque with VISIBLE as the target; hide
	 * below passes the reverse with GONE.
	 */
	public void show(View v) {
		fade(v, View.VISIBLE, 0.0f, 1.0f);
	}

	public void hide(View v) {
		fade(v, View.GONE, 1.0f, 0.0f);
	}

	private void fade(View view, final int visibility, float startAlpha, float endAlpha) {
		AlphaAnimation anim = new AlphaAnimation(startAlpha, endAlpha);
		anim.setDuration(500L);
	}

	public void setIsZoomInEnabled(boolean enabled) {
		zoomIn.setEnabled(enabled);
	}

	public void setIsZoomOutEnabled(boolean enabled) {
		zoomOut.setEnabled(enabled);
	}

	/**
	 * Hides the zoomer once {@link #hideZoomAfterMs} has passed.
	 */
	private class HideZoomRunnable implements Runnable {
		/**
		 * The deadline is checked when the runnable executes, so a run that arrives before
		 * hideZoomAfterMs leaves the zoomer shown.
		 */
		@Override
		public void run() {
			if (SystemClock.uptimeMillis() >= hideZoomAfterMs) {
				hide(zoomer);
			}
		}
	}
	
	/**
	 * Deadline on the SystemClock.uptimeMillis scale; moving it later makes a pending
	 * HideZoomRunnable do nothing when it runs.
	 */
	long hideZoomAfterMs;

	public AbstractVncCanvas getVncCanvas() {
		return vncCanvas;
	}
	
	private Activity activity;
}
