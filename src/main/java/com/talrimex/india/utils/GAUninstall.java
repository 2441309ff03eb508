/*
 * Background task that reports an uninstall-tracking event. It reads the Analytics client id
 * ("&cid") from the application's default tracker and passes it, along with the stored GCM id, to
 * an Uninstall call. The JSON reply is then parsed on the main thread.
 */
package com.talrimex.india.utils;

import android.app.Activity;
import android.os.AsyncTask;

import com.example.Uninstall;
import com.google.android.gms.analytics.Tracker;
import com.talrimex.india.Application;

import org.json.JSONObject;

public class GAUninstall extends AsyncTask<String, Void, String> {

	Activity context;
	String gcm_id;
	String appId;
	String adobe_id,googleId;

	public GAUninstall(String gcm_id,
									  Activity context) {
		this.context = context;
		this.gcm_id = gcm_id;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected String doInBackground(String... params) {
		String res = null;

		String google_cid=null;
		try {
			Tracker t = ((Application) context.getApplication()).getDefaultTracker();
			// If the tracker lookup fails, google_cid stays null and the Uninstall call still goes
			// ahead without it.
			google_cid = t.get("&cid");

		}catch (Exception e){
			e.printStackTrace();
		}

		Uninstall task=new Uninstall("YOUR_UNINSTALL_APP_ID","adobe_id",gcm_id,google_cid);
		try {
			// Any exception here leaves res null, which makes onPostExecute skip parsing entirely.
			res=task.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	protected void onPostExecute(String res) {
		super.onPostExecute(res);
		// Parsing needs both "status" and "error" keys; if either is missing, getString throws and
		// the catch below handles it.
		if (res != null) {
			try {
				JSONObject response = new JSONObject(res);
				String status = response.getString("status");
				if(status.equalsIgnoreCase("true")){
					String message = response.getString("error");
				}else{
					String message = response.getString("error");
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}


	}
}
