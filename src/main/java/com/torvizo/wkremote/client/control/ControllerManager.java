/*
 * Keeps one active RemoteController for the app and chooses which implementation talks to the
 * current TV. detectProtocol reads a protocol name saved in the "preference" SharedPreferences
 * under the device's brand and model, and connects the mapped class through switchController. With
 * no usable name it starts ProtocolDetectTask, which tries the CONTROLLERS classes in order and
 * saves the name of the first one that connects. Each AsyncTask runs connect() off the main thread
 * and swaps the controller in onPostExecute, falling back to the PacketTransport idle controller
 * when a switch fails. handleKey and sendKeyForFirmware forward keys to whatever controller is
 * installed.
 */
package com.torvizo.wkremote.client.control;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.torvizo.wkremote.client.Util.ApiUrls;
import com.torvizo.wkremote.client.launcher.AppLauncherFragment.AppInfo;
import com.torvizo.wkremote.client.control.extra.ExtraController;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.device.DeviceManager;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.event.AppListRepository;
import com.torvizo.wkremote.client.event.loader.PingRequest;
import com.torvizo.wkremote.client.event.loader.AppListLoader.AppListResult;

import java.util.regex.Pattern;

public class ControllerManager {
    static ControllerManager instance;
    /**
     * Order in which ControllerProbeTask and ProtocolDetectTask try protocols: the first class
     * whose connect() returns true wins. Each class needs an accessible no-argument constructor
     * for newInstance(). JsonRemoteClient, UpnpTransport and SkyRemoteClient, which
     * classForProtocol can return, are not listed, so these scans never try them.
     */
    @SuppressWarnings("unchecked")
    public static final Class<? extends RemoteController>[] CONTROLLERS =
            new Class[]{
                    TvController.class,                        // vendor: ali
                    HisenseTransport.class,                    // vendor: haixin
                    RemoteConnection.class,                 // vendor: xiaomi
                    SocketTransport.class,         // vendor: konka
                    HttpKeyTransport.class,          // vendor: haimeidi
                    HttpRemoteTransport.class,      // vendor: honor
                    UpnpKeyController.class,         // vendor: baidu
                    ExtraController.class,         // vendor: iqiyi
                    TcpController.class,            // vendor: changhong
                    HttpConnection.class,             // vendor: tcl
            };
    /**
     * While this is null, detectProtocol does nothing and ProtocolDetectTask saves no result.
     */
    public Context context;
    public ControllerProbeTask probeTask;
    public PacketTransport idleController;
    /**
     * When true, HOME opens a launcher app instead of reaching the controller; checkKillList sets
     * it and ControllerSwitchTask.onPreExecute clears it.
     */
    public boolean killRequested;
    ProtocolDetectTask detectTask;
    public RemoteController controller;
    /**
     * Set in onPreExecute and cleared in onPostExecute. A cancelled task skips onPostExecute, so
     * the next task's onPreExecute overwrites it.
     */
    private ControllerSwitchTask switchTask;

    private ControllerManager() {
        this.idleController = new PacketTransport();
        this.controller = this.idleController;
        this.killRequested = false;
    }

    public static ControllerManager getInstance() {
        if (instance == null) {
            synchronized (ControllerManager.class) {
                if (instance == null) {
                    instance = new ControllerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Closes the current controller before replacing it, so the argument should already be
     * connected or be the idle one.
     */
    public final void setController(RemoteController controller) {
        if (this.controller != null) {
            this.controller.close();
        }
        this.controller = controller;
    }

    /**
     * Matches by prefix and is case-sensitive, so "LED55" returns false while "led55" returns
     * true; a null model throws NullPointerException.
     */
    public static boolean isLedOrHisense(String model) {
        return model.startsWith("led") || model.startsWith("hisense px") || model.startsWith("hisense led")
                || model.startsWith("hisense") || model.startsWith("px");
    }

    /**
     * Uses find(), so the pattern may sit anywhere in the model: "tv b-2015x" matches through
     * "b-201". A null model makes matcher throw, and the catch turns that into false.
     */
    public static boolean isBaiduModel(String model) {
        boolean ret = false;
        try {
            ret = Pattern.compile("b-([0-9]){3}").matcher(model).find() || model.contains("baidu");
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Any unlisted name, including the empty default that detectProtocol reads, returns null,
     * while a null argument throws from the string switch. These names must stay in step with
     * those ProtocolDetectTask writes, or a saved result no longer resolves.
     */
    public static Class<? extends RemoteController> classForProtocol(String protocol) {
        Class<? extends RemoteController> cls = null;
        switch (protocol) {
            case "ali":
                cls = TvController.class;
                break;
            case "leshi":
                cls = JsonRemoteClient.class;
                break;
            case "haixin":
                cls = HisenseTransport.class;
                break;
            case "xiaomi":
                cls = RemoteConnection.class;
                break;
            case "konka":
                cls = SocketTransport.class;
                break;
            case "haimeidi":
                cls = HttpKeyTransport.class;
                break;
            case "honor":
                cls = HttpRemoteTransport.class;
                break;
            case "tcl":
                cls = HttpConnection.class;
                break;
            case "changhong":
                cls = TcpController.class;
                break;
            case "haier":
                cls = UpnpTransport.class;
                break;
            case "baidu":
                cls = UpnpKeyController.class;
                break;
            case "iqiyi":
                cls = ExtraController.class;
                break;
            case "kukai":
                cls = SkyRemoteClient.class;
                break;
        }

        return cls;
    }

    /**
     * Does nothing when the installed controller has exactly this class and needsReconnect reports
     * the same device. Otherwise the old controller is closed at once, but the field keeps
     * pointing at it until ControllerSwitchTask.onPostExecute installs the new one or the idle
     * one.
     */
    public final void switchController(Class<? extends RemoteController> cls, DeviceInfo device) {
        RemoteController ctrl;
        (new Object[1])[0] = cls.getSimpleName();
        if (!this.controller.getClass().equals(cls) || this.controller.needsReconnect(device)) {
            this.controller.close();
            try {
                ctrl = cls.newInstance();
                // Cancelling a running switch stops its onPostExecute, so it cannot overwrite what
                // this newer switch installs.
                if (this.switchTask == null) {
                    new ControllerSwitchTask().execute(new RemoteController[]{ctrl});
                } else {
                    this.switchTask.cancel(true);
                    new ControllerSwitchTask().execute(new RemoteController[]{ctrl});
                }
            } catch (InstantiationException | IllegalAccessException e) {
            }
        }
    }

    /**
     * Uses the protocol stored for the device's brand and model, or starts detecting one
     * unless detection already failed for this device.
     */
    public final void detectProtocol(DeviceInfo device) {
        // For example, brand "A" and model "B1" give "device_protocol=A,B1", so each model of a
        // brand is cached on its own.
        if (this.context != null && device.detail != null) {
            String key = String.format("device_protocol=%s,%s", device.detail.brand, device.detail.model);
            String protocol = this.context.getSharedPreferences("preference", 0).getString(key, "");
            Class<? extends RemoteController> cls = classForProtocol(protocol);
            if (!"unknown".equals(protocol) && !TextUtils.isEmpty(protocol) && cls != null) {
                switchController(cls, device);
            } else {
                // A cancelled scan never reaches onPostExecute, so only the newest one saves a
                // result or a failure.
                if (this.detectTask != null) {
                    this.detectTask.cancel(true);
                }
                String failedKey = String.format("unformat_device_protocol=%s,%s", device.detail.brand,
                        device.detail.model);
                // Reads the flag ProtocolDetectTask.onPostExecute writes when every class failed;
                // nothing in this class clears it.
                if (this.context == null
                        || !this.context.getSharedPreferences("preference", 0).getBoolean(failedKey, false)) {
                    this.detectTask = new ProtocolDetectTask(device);
                    this.detectTask.execute(new DeviceInfo[0]);
                }
            }
        }
    }

    /**
     * HOME is intercepted only while killRequested is set and the app list holds the launcher
     * package named below. In that case a request goes to the URL ApiUrls.getOpenUrl builds for
     * the device and package, and the key is dropped. Without that package, HOME reaches the
     * controller like any other key.
     */
    public final void handleKey(int keyCode) {
        boolean killed = false;
        if (this.killRequested && keyCode == KeyEvent.KEYCODE_HOME) {
            AppListResult list = AppListRepository.getInstance().getAppList();
            if (!(list == null || list.apps == null)) {
                for (AppInfo app : list.apps) {
                    if (app.packageName.equals("com.shafa.launcher")) {
                        PingRequest pingRequest = new PingRequest();
                        pingRequest.request(ApiUrls.getOpenUrl(RemoteClient.getInstance().getDevice(), app.packageName));
                        killed = true;
                        break;
                    }
                }
            }
            if (killed) {
                return;
            }
        }
        if (this.controller != null && DeviceManager.getInstance().device != null) {
            this.controller.dispatchKey(keyCode);
        }
    }

    public final void sendKeyForFirmware(int key, int keyValue) {
        DeviceInfo info = DeviceManager.getInstance().device;
        if (!(this.controller == null || info == null)) {
            // Devices reporting version 111 or later receive sendKey with the action (1 down, 2
            // up); older ones get the key once, through dispatchKey, when it goes down.
            if (info.version >= 111) {
                this.controller.sendKey(key, keyValue);
            } else if (keyValue == RemoteController.KeyAction.PRESS) {
                controller.dispatchKey(key);
            }
        }
    }

    /**
     * Both sides are lowercased and compared by substring: brand "Ab" and model "C1" give "abc1",
     * which the entry "ABC1X" contains. It only ever sets killRequested to true, and because each
     * switch clears the flag first, the list is checked afresh after each switch.
     */
    public final void checkKillList() {
        DeviceInfo device = RemoteClient.getInstance().getDevice();
        if (!(device == null || device.detail == null)) {
            String killList = com.umeng.a.f.b(this.context, "KILLPROCESS_DEVICES_MODELHOST");
            if (!TextUtils.isEmpty(killList)) {
                for (String k : killList.split(",")) {
                    if (k.toLowerCase().contains((device.detail.brand + device.detail.model).toLowerCase())) {
                        this.killRequested = true;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Tries every class in CONTROLLERS and hands the first one that connects to onPostExecute;
     * device is used only to ask the current controller whether it must reconnect.
     */
    public final class ControllerProbeTask extends AsyncTask<Object, Integer, Object> {
        private DeviceInfo device;

        @Override
        protected final Object doInBackground(Object[] params) {
            for (Class<? extends RemoteController> cls : CONTROLLERS) {
                try {
                    RemoteController ctrl = cls.newInstance();
                    // A controller that fails to connect is closed before the next is tried; an
                    // exception from construction or connect also moves on to the next class.
                    if (ctrl.connect()) {
                        return ctrl;
                    }
                    ctrl.close();
                } catch (Exception e) {
                    // try the next controller
                }
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            if (((RemoteController) result) != null) {
                // isInstance also accepts a subclass of the current class, so the result replaces
                // the controller only when its type differs or needsReconnect reports another
                // device.
                if (!controller.getClass().isInstance((RemoteController) result) || controller.needsReconnect(device)) {
                    controller.close();
                    controller = ((RemoteController) result);
                }
            }
            probeTask = null;
        }

        public ControllerProbeTask(DeviceInfo device) {
            this.device = device;
        }
    }

    /**
     * Its own controller field shadows the manager's, which is why onPostExecute names
     * ControllerManager.this explicitly.
     */
    private final class ControllerSwitchTask extends AsyncTask<RemoteController, Integer, Boolean> {
        private RemoteController controller;

        private ControllerSwitchTask() {
            this.controller = null;
        }

        @Override
        protected final Boolean doInBackground(RemoteController[] params) {
            this.controller = params[0];
            return this.controller.connect();
        }

        @Override
        protected final void onPreExecute() {
            switchTask = this;
            killRequested = false;
        }

        @Override
        protected final void onPostExecute(Boolean connected) {
            if (!connected) {
                setController(idleController);
            } else {
                ControllerManager.this.controller = this.controller;
            }
            // Runs after both outcomes, so a kill-list match applies even after falling back to
            // the idle controller.
            checkKillList();
            switchTask = null;
        }
    }

    /**
     * Saves the protocol name of the first connecting class for this brand and model, so the next
     * detectProtocol goes straight to switchController.
     */
    private final class ProtocolDetectTask extends AsyncTask<Object, Integer, Boolean> {
        private DeviceInfo device;
        private RemoteController detected;

        public ProtocolDetectTask(DeviceInfo device) {
            this.device = device;
        }

        private Boolean detect() {
            for (Class<? extends RemoteController> cls : CONTROLLERS) {
                // Checked before each class, so a cancel ends the scan between attempts; a connect
                // already under way still runs to its end.
                if (isCancelled()) {
                    return Boolean.valueOf(false);
                }
                try {
                    this.detected = cls.newInstance();
                    if (!isCancelled() && this.detected.connect()) {
                        return Boolean.valueOf(true);
                    }
                } catch (InstantiationException e) {
                    e.printStackTrace();
                    return Boolean.valueOf(false);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            return Boolean.valueOf(false);
        }

        @Override
        protected final Boolean doInBackground(Object[] param) {
            return detect();
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            if (!result || context == null) {
                if (this.detected != null) {
                    this.detected.close();
                }
                if (!(context == null || isCancelled())) {
                    context.getSharedPreferences("preference", 0)
                            .edit().putBoolean(String.format("unformat_device_protocol=%s,%s", device.detail.brand,
                            device.detail.model), true).apply();
                }
            } else {
                String protocol = null;
                // isInstance also matches subclasses, so the first check that fits decides the
                // name. If none fits, protocol stays null and neither the preference nor the
                // controller changes.
                if (TvController.class.isInstance(detected)) {
                    protocol = "ali";
                } else if (JsonRemoteClient.class.isInstance(detected)) {
                    protocol = "leshi";
                } else if (HisenseTransport.class.isInstance(detected)) {
                    protocol = "haixin";
                } else if (RemoteConnection.class.isInstance(detected)) {
                    protocol = "xiaomi";
                } else if (SocketTransport.class.isInstance(detected)) {
                    protocol = "konka";
                } else if (HttpConnection.class.isInstance(detected)) {
                    protocol = "tcl";
                } else if (HttpKeyTransport.class.isInstance(detected)) {
                    protocol = "haimeidi";
                } else if (HttpRemoteTransport.class.isInstance(detected)) {
                    protocol = "honor";
                } else if (TcpController.class.isInstance(detected)) {
                    protocol = "changhong";
                } else if (UpnpTransport.class.isInstance(detected)) {
                    protocol = "haier";
                } else if (UpnpKeyController.class.isInstance(detected)) {
                    protocol = "baidu";
                } else if (ExtraController.class.isInstance(detected)) {
                    protocol = "iqiyi";
                }
                if (!TextUtils.isEmpty(protocol)) {
                    String key = String.format("device_protocol=%s,%s", device.detail.brand, device.detail.model);
                    context.getSharedPreferences("preference", 0)
                            .edit().putString(key, protocol).apply();
                    setController(detected);
                }
            }
        }
    }
}
