/*
 * Runs one REST call off the main thread and relays its lifecycle to a JsonTaskBase. onPreExecute
 * and onCancelled are forwarded unchanged, doInBackground hands the URL, method code and params to
 * the shared RestAPIService instance, and the resulting JSONObject is passed to onTaskComplete on
 * the UI thread.
 */
package com.talrimex.india.utils;

import android.os.AsyncTask;

import java.util.Map;

import org.json.JSONObject;

public class RestAPIAsyncTask extends AsyncTask<Void, Integer, JSONObject> {
    private JsonTaskBase asyncTaskExecutor;
    private int method;
    private Map<String, String> params;
    private String serviceUrl;

    private RestAPIAsyncTask() {
    }

    public RestAPIAsyncTask(JsonTaskBase jsonTaskBase, String serviceUrl, int method, Map<String, String> params) {
        this.serviceUrl = serviceUrl;
        this.method = method;
        this.params = params;
        this.asyncTaskExecutor = jsonTaskBase;
    }

    protected void onPreExecute() {
        this.asyncTaskExecutor.onPreExecute();
    }

    protected JSONObject doInBackground(Void... params) {
        // Blocks this worker thread until the request finishes; failures come back as a JSON error
        // object rather than an exception.
        return RestAPIService.getInstance().makeRestServiceCall(this.serviceUrl, this.method, this.params);
    }

    protected void onPostExecute(JSONObject response) {
        this.asyncTaskExecutor.onTaskComplete(response);
    }

    protected void onCancelled() {
        this.asyncTaskExecutor.onCancelled();
    }
}
