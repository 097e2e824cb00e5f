/*
 * Wraps one statistics event (context, module, action and value strings) in an AsyncTask whose
 * background step returns null at once. status moves from PENDING to RUNNING in onPreExecute and
 * to FINISHED in onPostExecute, both of which run on the main thread.
 */
package com.torvizo.wkremote.client.stat;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Stand-in for the app's statistics upload (module, action and values of a user action). The
 * statistics server is the maker's analytics service, whose address the code does not carry; like
 * the Umeng stand-in it records and sends nothing. It keeps the task's state in status so callers
 * can skip starting a second one while one runs.
 */
public final class AppStatTask extends AsyncTask<Void, Void, Void> {
    public AsyncTask.Status status = AsyncTask.Status.PENDING;
    final Context context;
    final String module;
    final String action;
    final String[] values;

    public AppStatTask(Context context, String module, String action, String[] values) {
        this.context = context;
        this.module = module;
        this.action = action;
        this.values = values;
    }

    public void start() {
        // An AsyncTask may be executed only once; a second start on the same object throws
        // IllegalStateException, so each event needs a new task.
        execute();
    }

    @Override
    protected void onPreExecute() {
        status = AsyncTask.Status.RUNNING;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        status = AsyncTask.Status.FINISHED;
    }
}
