/*
 * Downloads the text at one URL on a background thread and posts it as a DownloadResult. A static
 * flag lets tryExecute skip a new download while one is running.
 */
package com.torvizo.wkremote.client.event.loader;

import com.torvizo.wkremote.client.Util.HttpUtils;
import com.torvizo.wkremote.client.event.EventBusHolder;

/**
 * 下载任务，获取指定地址的内容并发布结果
 */
public final class DownloadTask extends AsyncLoader<Object, Void, Object> {
    private static boolean running;

    @Override
    protected final Object doInBackground(Object[] params) {
        String url = ((String[]) params)[0];

        return HttpUtils.httpGet(url);
    }

    @Override
    protected final void onPostExecute(Object result) {
        String content = (String) result;

        super.onPostExecute(content);

        // A result is posted even when the content is null, so subscribers have to handle a null
        // content.
        EventBusHolder.getBus().post(new DownloadResult(content));
    }

    @Override
    protected final boolean isRunning() {
        return running;
    }

    @Override
    protected final void setRunning(boolean running) {
        DownloadTask.running = running;
    }

    public static final class DownloadResult {
        public String content;

        DownloadResult(String content) {
            this.content = content;
        }
    }
}
