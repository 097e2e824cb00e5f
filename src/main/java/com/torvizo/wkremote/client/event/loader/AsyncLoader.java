/*
 * Base for AsyncTask loaders that keep a busy flag through setRunning and isRunning. onPreExecute
 * sets the flag, and onPostExecute and onCancelled clear it, so subclasses that override
 * onPostExecute must call super or the flag stays set. tryExecute starts a task only when the flag
 * is clear, while executeTask always starts one.
 */
package com.torvizo.wkremote.client.event.loader;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.torvizo.wkremote.client.api.ExecutorHolder;

/**
 * 公共异步加载任务基类
 */
public abstract class AsyncLoader<Params, Progress, Result> extends
        AsyncTask<Params, Progress, Result> {

    /**
     * 如果当前没有任务在运行，执行新的任务
     * @param params 参数
     * @return 是否执行了新任务
     */
    public final boolean tryExecute(Params... params) {
        boolean result = false;
        if (!isRunning()) {
            executeTask(params);
            result = true;
        }
        return result;
    }

    /**
     * API版本不低于HONEYCOMB时使用指定的Executor执行
     * @param params 参数
     */
    @SuppressLint("NewApi")
    public final void executeTask(Params... params) {
        // From API 11 the task runs on the executor from ExecutorHolder; older versions fall back
        // to plain execute.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            executeOnExecutor(ExecutorHolder.getExecutor(), params);
        } else {
            execute(params);
        }
    }

    @Override
    protected void onPreExecute() {
        setRunning(true);
    }

    @Override
    protected void onPostExecute(Result result) {
        setRunning(false);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        setRunning(false);
    }

    protected abstract void setRunning(boolean running);

    protected abstract boolean isRunning();
}
