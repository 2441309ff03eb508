/*
 * Base for JSON request tasks: execute passes this object, the URL, a method code and the
 * parameters to a new RestAPIAsyncTask and starts it, and subclasses implement onTaskComplete.
 */
package com.talrimex.india.utils;

import java.util.Map;

import org.json.JSONObject;

public abstract class JsonTaskBase 
{
	
	protected void onPreExecute() {};

	protected void onCancelled(){};
	
	public void execute(String urlString, int method, Map<String, String> nameValue)
	{
		RestAPIAsyncTask asyncTask = new RestAPIAsyncTask(this, urlString, method, nameValue);
		asyncTask.execute();
		
	}
	
	protected abstract void onTaskComplete(JSONObject result);
}
