/*
 * Base for API callers: each execute call hands this object, the URL, type and data to a new
 * RestAPIAsyncTask and starts it, while subclasses must implement onTaskComplete.
 */
package com.talrimex.india.utils;

import java.util.Map;

import org.json.JSONObject;

public abstract class AsyncTaskExecutor {
	
	public void execute(String url, int type, Map<String, String> data) {
		RestAPIAsyncTask googleApi = new RestAPIAsyncTask(this, url, type, data);
		googleApi.execute();
	}
	
	protected void onPreExecute(){
		
	}
	
	protected abstract void onTaskComplete(JSONObject result);
	
	protected void onCancelled(){
		
	}
}
