package com.umeng.socialize.common;

/**
 * Stand-in for the Umeng Social SDK's SocializeAsyncTask (not served): the steps of a background
 * task, as the sso files override them.
 */
public abstract class SocializeAsyncTask {

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }
}
