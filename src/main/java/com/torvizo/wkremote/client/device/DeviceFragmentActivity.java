/*
 * Builds and manages the list of TVs and boxes the remote can control. Devices come from four
 * sources, each kept in its own list: bus events for UDP discovery replies, moved to the main
 * thread as message 1; subnet scan and host probe hits, collected by addFoundDevice and published
 * by setScanResults; one-off DeviceProbeTask checks; and DeviceListStore. updateDeviceList merges
 * these lists by address into the adapter. active stops late task results after onDestroy, which
 * also cancels the scan, the probe and pending handler work.
 */
package com.torvizo.wkremote.client.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.DeviceListStore;
import com.torvizo.wkremote.client.activity.BaseActivity;
import com.torvizo.wkremote.client.discovery.HostProbeTask;
import com.torvizo.wkremote.client.discovery.NetUtils;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.discovery.SubnetScanner;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.install.RemoteInstaller;
import com.torvizo.wkremote.client.widget.ConfirmDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * The device list: the current device, the TVs that answer the UDP discovery, the boxes the subnet
 * scan or a typed IP finds and the devices stored before. A tap on a row connects that device
 * (DeviceItemClickListener); once a device is chosen the result is 101.
 */
public class DeviceFragmentActivity extends BaseActivity implements TextCallback, Handler.Callback {

    /** The ports the scan tries on each host, in order; the first that accepts types the box. */
    static Integer[] scanParams = {7766, 6095, 4004, 49152, 13510, 8090, 39621, 1980, 8001, 8899};

    /**
     * True from onCreate until onDestroy; DeviceProbeTask checks it, so a late probe result never
     * touches a destroyed screen.
     */
    boolean active;
    /**
     * Set through setScanning; while it is true, accept defers the typed host by setting
     * autoConnect.
     */
    boolean scanning;
    boolean autoConnect;
    /**
     * The IP typed in the input dialog and probed by connect; when it is empty or null, connect
     * probes nothing.
     */
    String targetHost;
    int tapCount;
    long lastInstallTime;
    /**
     * Refreshed by every isWifiConnected call, and null when the phone has no Wi-Fi address.
     */
    WifiInfo wifiInfo;
    DeviceListAdapter adapter;
    /**
     * Created with this activity as its callback while the activity is being built, so its
     * messages run in handleMessage on the main thread.
     */
    final Handler handler = new Handler(this);
    // devices: UDP replies; foundDevices: the running scan; listedDevices: its published results
    final List<DeviceInfo> devices = new ArrayList<>();
    final List<DeviceInfo> foundDevices = new ArrayList<>();
    final List<DeviceInfo> listedDevices = new ArrayList<>();
    /**
     * Filled from DeviceListStore by refreshDevices; these entries come last in the merged list.
     */
    final List<DeviceInfo> savedDevices = new ArrayList<>();
    /**
     * The same listener is handed to every HostProbeTask that connect starts.
     */
    final SubnetScanner.ScanListener scanListener = new DeviceScanListener(this);
    final RemoteInstaller.InstallCallback installCallback = new InstallResultListener(this);
    RemoteInstaller installer;
    SubnetScanner subnetScanner;
    HostProbeTask refreshTask;
    private TextView scanView;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        active = true;
        adapter = new DeviceListAdapter(this);
        ((ListView) findViewById(R.id.device_list)).setAdapter(adapter);
        progress = findViewById(R.id.device_progress);
        scanView = (TextView) findViewById(R.id.device_find_status_img);
        scanView.setOnClickListener(new ScanClickListener(this));
        findViewById(R.id.device_title).setOnClickListener(new DebugClickListener(this));
        findViewById(R.id.device_input_ip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputIpDialog dialog = InputIpDialog.getInstance();
                // The dialog is one shared instance, and its shown flag stops a double tap from
                // showing it twice.
                if (!dialog.shown) {
                    dialog.shown = true;
                    dialog.show(getSupportFragmentManager(), "input_ip");
                }
            }
        });
        EventBusHolder.getBus().register(this);
        // Stored devices appear at once, before any discovery reply or scan result.
        refreshDevices();
        // Opening the list asks the TVs to announce themselves; the subnet scan waits for a tap.
        if (isWifiConnected()) {
            handler.post(new DeviceRefreshRunnable(this));
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared first, so probe tasks that finish during teardown skip their list update.
        active = false;
        EventBusHolder.getBus().unregister(this);
        // Removing every callback and message drops pending refresh runnables and queued discovery
        // replies, so none of them runs on a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        if (subnetScanner != null) {
            subnetScanner.cancel(true);
        }
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }
        super.onDestroy();
    }

    /** A TV answered the discovery: it is listed through message 1, which a new scan drops. */
    @com.squareup.otto.Subscribe
    public void onDeviceArrived(DeviceInfo device) {
        handler.obtainMessage(1, device).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            DeviceInfo device = (DeviceInfo) msg.obj;
            // Matching by address means a second reply from the same TV replaces its entry, for
            // example with a new name, instead of adding a row.
            int i = indexOf(devices, device.address);
            if (i >= 0) {
                devices.set(i, device);
            } else {
                devices.add(device);
            }
            updateDeviceList();
            return true;
        }
        // Other messages are left to the handler's default handling.
        return false;
    }

    /** The typed IP: probed on the scan ports now, or after the running scan if that misses it. */
    @Override
    public void accept(String ip) {
        targetHost = ip;
        if (scanning) {
            autoConnect = true;
        } else {
            connect(1);
        }
    }

    /** 0 is the user's reconnect, which also repeats the discovery; 1 probes the typed host only. */
    final void connect(int mode) {
        // A mode 0 reconnect refreshes discovery even when no host was typed, while mode 1 with an
        // empty targetHost does nothing.
        if (mode == 0) {
            handler.post(new DeviceRefreshRunnable(this));
        }
        if (!TextUtils.isEmpty(targetHost)) {
            // The probe is given scanParams, the same port list the scan uses, and reports through
            // scanListener.
            refreshTask = new HostProbeTask(scanListener, targetHost);
            refreshTask.execute(scanParams);
        }
    }

    final void cancelAutoConnect() {
        autoConnect = false;
    }

    final void resetTapCount() {
        tapCount = 0;
    }

    final boolean isWifiConnected() {
        // A Wi-Fi IP of 0 counts as not connected, and only in that case is the connection info
        // left null.
        wifiInfo = NetUtils.getWifiIpAddress(this) == 0 ? null
                : ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        if (wifiInfo == null) {
            // Every failed check shows the Wi-Fi dialog again, and its listener gets this
            // activity.
            ConfirmDialog dialog = ConfirmDialog.newInstance(getString(R.string.device_wifi_title),
                    getString(R.string.device_wifi_message), getString(R.string.device_wifi_settings),
                    getString(R.string.cancle));
            dialog.listener = new WifiSettingsListener(this);
            dialog.show(getSupportFragmentManager(), "wifi");
        }
        return wifiInfo != null;
    }

    final void setScanning(boolean scanning) {
        this.scanning = scanning;
        scanView.setText(scanning ? R.string.device_scanning : R.string.device_scan);
        // A finished scanner cannot run again, so the next tap gets a new one.
        if (scanning && subnetScanner != null && subnetScanner.getStatus() == AsyncTask.Status.FINISHED) {
            subnetScanner = null;
        }
    }

    final void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    final void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    final void addFoundDevice(DeviceInfo device) {
        // Entries are kept unique by address, so a host that answers on several ports is kept
        // once, as it was first found.
        if (indexOf(foundDevices, device.address) < 0) {
            foundDevices.add(device);
        }
    }

    final void setScanResults() {
        // listedDevices is rebuilt as a full copy, so it always matches foundDevices at the moment
        // of the call.
        listedDevices.clear();
        listedDevices.addAll(foundDevices);
    }

    /** Reads the stored devices again and redraws the list. */
    final void refreshDevices() {
        savedDevices.clear();
        savedDevices.addAll(DeviceListStore.getInstance(this).getDevices());
        updateDeviceList();
    }

    /** Shows the chosen device: the screen then answers 101, and a running install is over. */
    final void updateDeviceView() {
        hideProgress();
        // 101 is set only once a device is chosen; with none chosen, the result stays as it was.
        if (DeviceManager.getInstance().device != null) {
            setResult(101);
        }
        notifyListChanged();
    }

    /** One row per address: the current device first, then UDP replies, scan results, stored ones. */
    final void updateDeviceList() {
        List<DeviceInfo> items = adapter.items;
        items.clear();
        List<DeviceInfo> all = new ArrayList<>();
        // The current device may be null, and the loop below skips it then.
        all.add(DeviceManager.getInstance().device);
        all.addAll(devices);
        all.addAll(listedDevices);
        all.addAll(savedDevices);
        for (DeviceInfo device : all) {
            if (device != null && device.address != null && indexOf(items, device.address) < 0) {
                items.add(device);
            }
        }
        notifyListChanged();
    }

    final void notifyListChanged() {
        adapter.notifyDataSetChanged();
    }

    private static int indexOf(List<DeviceInfo> list, InetAddress address) {
        for (int i = 0; i < list.size(); i++) {
            // Compares with InetAddress.equals, so address must be non-null or this throws.
            if (address.equals(list.get(i).address)) {
                return i;
            }
        }
        return -1;
    }

    static final class ViewHolder {
        /**
         * Rewritten on every bind, because a recycled row view may now show another device.
         */
        int position;
        TextView name;
        TextView address;
    }

    /** The device rows, then one row with the reconnect and help buttons. */
    static final class DeviceListAdapter extends BaseAdapter {
        final DeviceFragmentActivity activity;
        final List<DeviceInfo> items = new ArrayList<>();
        private final View.OnClickListener itemClick = new DeviceItemClickListener(this);

        DeviceListAdapter(DeviceFragmentActivity activity) {
            this.activity = activity;
        }

        /**
         * Positions past the devices, that is the footer row, give null.
         */
        DeviceInfo getDeviceAt(int position) {
            return position < items.size() ? items.get(position) : null;
        }

        @Override
        public int getCount() {
            // One extra row is counted for the footer: with 3 devices the count is 4 and position
            // 3 is the footer.
            return items.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return getDeviceAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep the recycler from handing a footer view to a device row or the
            // reverse, which getView relies on when it casts the tag to ViewHolder.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position < items.size() ? 0 : 1;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (getItemViewType(position) == 1) {
                if (view == null) {
                    view = activity.getLayoutInflater().inflate(R.layout.device_list_help, parent, false);
                    // Listeners are bound only when the footer is inflated, since a recycled
                    // footer already has them.
                    view.findViewById(R.id.devices_item_reconnect).setOnClickListener(new ReconnectClickListener(this));
                    HelpClickListener help = new HelpClickListener(this);
                    view.findViewById(R.id.devices_item_help_movedevices).setOnClickListener(help);
                    view.findViewById(R.id.devices_item_wifi_permission_remove).setOnClickListener(help);
                }
                return view;
            }
            ViewHolder holder;
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.device_list_item, parent, false);
                holder = new ViewHolder();
                holder.name = (TextView) view.findViewById(R.id.device_item_name);
                holder.address = (TextView) view.findViewById(R.id.device_item_address);
                view.setTag(holder);
                // One listener serves all device rows and is bound once at inflation;
                // holder.position, kept current below, reaches it through the view's tag.
                view.setOnClickListener(itemClick);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.position = position;
            DeviceInfo device = items.get(position);
            // A device with no name shows the unknown-device text instead.
            holder.name.setText(TextUtils.isEmpty(device.name) ? activity.getString(R.string.unknow_device) : device.name);
            String address = device.address.getHostAddress();
            // The row of the device in use shows its address inside the connected-device string.
            holder.address.setText(device.address.equals(DeviceManager.getInstance().getDeviceAddress())
                    ? activity.getString(R.string.device_connected, address) : address);
            return view;
        }
    }

    /**
     * Confirms a box the scan typed by its port with one more connect, here on 7766, and lists it
     * when it answers.
     */
    class DeviceProbeTask extends AsyncTask<DeviceInfo, Void, DeviceInfo> {
        private final int port;

        DeviceProbeTask() {
            // With no port given, the probe uses 7766, the first port in scanParams.
            this(7766);
        }

        DeviceProbeTask(int port) {
            this.port = port;
        }

        @Override
        protected DeviceInfo doInBackground(DeviceInfo... params) {
            Socket socket = new Socket();
            try {
                // The connect gives up after 3000 milliseconds, and only a completed connect
                // counts as found.
                socket.connect(new InetSocketAddress(params[0].address, port), 3000);
                return params[0];
            } catch (IOException e) {
                return null;
            } finally {
                try {
                    // The socket is closed on both outcomes, because the probe only tests whether
                    // the port accepts.
                    socket.close();
                } catch (IOException ignore) {
                }
            }
        }

        @Override
        protected void onPostExecute(DeviceInfo device) {
            // Runs on the main thread; a failed probe (null) or a destroyed screen changes
            // nothing.
            if (device != null && active) {
                addFoundDevice(device);
                // A confirmed device is published straight away instead of waiting for the scan to
                // end.
                setScanResults();
                updateDeviceList();
            }
        }
    }

    final class HaierProbeTask extends DeviceProbeTask {
        HaierProbeTask() {
            super(49152);
        }
    }

    /** TCL is found on 8090 but takes its keys on 6553 (TvCommandSender), so that port is checked. */
    final class TclProbeTask extends DeviceProbeTask {
        TclProbeTask() {
            super(6553);
        }
    }

    final class HimediaProbeTask extends DeviceProbeTask {
        HimediaProbeTask() {
            super(8899);
        }
    }
}
