package de.torralor.app.mybrunner.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import de.torralor.app.mybrunner.R;
import de.torralor.app.mybrunner.activities.BaseActivity;
import de.torralor.app.mybrunner.listener.ControlListener;

import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * This is our own version of the {@link SimpleAdapter}.<br>
 * It sets a ControlListener-Object on the show-control view if the status is online.
 * 
 *
 */
public class ControlAdapter extends SimpleAdapter{
	
	private BaseActivity mContext;

	public ControlAdapter(BaseActivity context,          // get activity
            List<? extends Map<String, ?>> data, // data to display
            int resource,                        // the ID of the layout to use
            String[] from,                       // the keys in the hashmap
            int[] to                             // the views to put data in
			) {
		super(context, data, resource, from, to);
		this.mContext = context;
	}

	@Override
	public void setViewText(TextView v, String text) {
		
		// This column expects "isOnline;installationId", for example "1;42", which gives a
		// clickable entry for installation 42.
		if(v.getId()==R.id.show_control){
			v.setVisibility(View.VISIBLE);
			
			StringTokenizer st = new StringTokenizer(text,";");
			// StringTokenizer skips empty tokens, so ";42" counts as one token, and any count
			// other than two leaves the text and state unchanged.
			if(st.countTokens()==2){
				String tIsOnline = st.nextToken();
				String tInstallationID = st.nextToken();
				
				// The raw value is never shown; the view always gets the fixed label.
				super.setViewText(v, mContext.getString(R.string.msg_dlg_show_control));
				if(tIsOnline.equalsIgnoreCase("1")){
					v.setOnClickListener(new ControlListener(tInstallationID));
					v.setEnabled(true);
					v.setTextColor(Color.DKGRAY);
				}else{
					v.setEnabled(false);
					v.setTextColor(Color.LTGRAY);
				}
			}
		}else{
			
			super.setViewText(v, text);
		}
	}
}
