/*
 * Asks the TV to uninstall a package and posts the outcome as an UninstallResult. The first
 * parameter is the package name and the second the isclean flag, and both go straight into the
 * query. A static running flag lets tryExecute skip a request while one is in progress.
 */
package com.torvizo.wkremote.client.event.loader;

import com.torvizo.common.data.StatusCodes.UninstallStatus;
import com.torvizo.wkremote.client.Util.HttpUtils;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.event.EventBusHolder;

/**
 * 卸载某应用
 */
public final class UninstallTask extends AsyncLoader<Object, Void, Object> {
    private static boolean running;

    @Override
    protected final Object doInBackground(Object[] params) {
        String[] args = (String[]) params;
        String pkgname = args[0];
        String isClean = args[1];
        String requestUrl = "";
        RemoteClient remoteClient = RemoteClient.getInstance();
        DeviceInfo device = remoteClient.getDevice();
        if (device != null && device.address != null) {
            requestUrl = "http://" + device.address.getHostAddress() + ":" + device.port
                    + "?action=uninstall" +
                    "&pkg=" + pkgname + "&isclean=" + isClean;
        }
        String result = HttpUtils.httpGet(requestUrl);
        // A null reply maps to FAILURE; otherwise surrounding whitespace, such as a trailing
        // newline, is trimmed before parsing.
        return result != null ? UninstallStatus.parse(result.trim()) : UninstallStatus.FAILURE;
    }

    @Override
    protected final void onPostExecute(Object result) {
        UninstallStatus status = (UninstallStatus) result;
        super.onPostExecute(status);
        EventBusHolder.getBus().post(new UninstallResult(status));
    }

    @Override
    protected final boolean isRunning() {
        return running;
    }

    @Override
    protected final void setRunning(boolean running) {
        UninstallTask.running = running;
    }

    public static final class UninstallResult {
        public UninstallStatus result;

        UninstallResult(UninstallStatus result) {
            this.result = result;
        }
    }
}
