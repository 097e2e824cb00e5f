package com.torvizo.wkremote.client.video.control;

import com.loopj.android.http.AsyncHttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for player controls sent to the TV over HTTP. It maps package names to player types,
 * with "com.moretv.android" mapping to "dsm".
 */
public abstract class PlayerChangeNotifier {
    protected static Map<String, String> typeByPackage = new HashMap<>();
    protected AsyncHttpClient httpClient = new AsyncHttpClient(true, 80, 443);


    static {
        String PACKAGE_DSM = "com.moretv.android";
        typeByPackage.put(PACKAGE_DSM, "dsm");
    }

    /*
     * The player's highest volume; the volume controls stop there.
     */
    public abstract int getMaxVolume();

    /**
     * Results: 200 success, 201 the device refused, 400 the request failed, 404 no device.
     * ControlLauncher also reports 100, 300 and 301 through this listener.
     */
    public interface VolumeChangeListener {
        /*
         * 播放成功返回 200
         * 设备返回失败 201
         * 请求失败 400
         * 未连接设备,发送命令失败 404
         */
        void onResult(int result);
    }

    /**
     * 设置声音大小
     *
     * @param value 音量大小
     */
    public abstract void setVolume(int value, VolumeChangeListener listener);

    /**
     * 暂停播放
     */
    public abstract void pause(VolumeChangeListener listener);

    /**
     * 发送一条指令
     */
    public abstract void sendCommand(Object clickName, VolumeChangeListener listener);

    /**
     * 拖动播放
     *
     * @param position 拖动至的时间点
     */
    public abstract void seek(int position, VolumeChangeListener listener);

    /**
     * 继续播放
     */
    public abstract void play(VolumeChangeListener listener);

    /**
     * Configures the shared HTTP client with a 1000 ms timeout.
     */
    public PlayerChangeNotifier() {
        httpClient.setTimeout(1000);
    }
}
