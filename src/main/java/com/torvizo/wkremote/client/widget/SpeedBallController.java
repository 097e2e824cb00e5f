/*
 * Drives the wave-ball widget: init binds the ball and result image, sets the fill level to the
 * free percentage from cached memory figures, and creates the handler. A tap on the ball either
 * goes to a version check, shows a one-time confirm dialog, or calls runClean. runClean sends a
 * clean request at most once per 6 seconds and starts a 16 ms handler loop that drains the ball to
 * zero and refills it to targetLevel, which updateLevel keeps current. needsAnimation and draining
 * record whether a loop is running and which phase it is in. init must come first; the other
 * instance methods use the views and handler it sets.
 */
package com.torvizo.wkremote.client.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import com.umeng.a.f;
import com.torvizo.common.data.HeartBeatData;
import com.torvizo.wkremote.client.PrefUtil;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.ClickStats;
import com.torvizo.wkremote.client.Util.ApiUrls;
import com.torvizo.wkremote.client.Util.WeakHandler;
import com.torvizo.wkremote.client.launcher.AppLauncherFragment.AppInfo;
import com.torvizo.wkremote.client.api.VersionChecker;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.event.AppListRepository;
import com.torvizo.wkremote.client.event.loader.UrlRequest;

import java.util.List;

public final class SpeedBallController implements View.OnClickListener {
    public WaveBallView waveBall;
    Context context;
    /**
     * Last used and total figures, taken from HeartBeatData in init or from the arguments to
     * updateLevel.
     */
    private int usedSpace;
    private int totalSpace;
    /**
     * Free percentage the refill phase climbs to; it stays 0 until updateLevel computes one.
     */
    private int targetLevel;
    /**
     * Level currently drawn, 45 until real figures arrive.
     */
    private int displayLevel = 45;
    /**
     * True when no drain-and-refill loop is running; runClean starts a loop only while it is true,
     * and the handler clears it for the loop's duration.
     */
    private boolean needsAnimation = true;
    /**
     * Phase of the loop: true while lowering to zero, false while rising to targetLevel; set back
     * to true when a loop ends.
     */
    private boolean draining = true;
    /**
     * Time in milliseconds of the last clean request actually sent, used for the 6-second
     * throttle; at 0 the first tap always sends.
     */
    private long lastShowTime = 0;
    ImageView resultImage;
    private Handler handler;

    public final void init(Context context, View containerView) {
        this.context = context;
        this.needsAnimation = true;
        this.resultImage = (ImageView) containerView.findViewById(R.id.img_clean_result);
        this.waveBall = (WaveBallView) containerView.findViewById(R.id.water_wave_ball);
        this.waveBall.setShowNumerical(true);
        WaveBallView ball = this.waveBall;
        // Removing the callback before posting keeps a repeated init from queuing the ball's
        // animator twice.
        ball.removeCallbacks(ball.animator);
        ViewCompat.postOnAnimation(ball, ball.animator);
        ball.animStartTime = System.currentTimeMillis();
        this.waveBall.setOnClickListener(this);

        HeartBeatData cached = AppListRepository.getInstance().cache;
        if (cached != null) {
            this.usedSpace = cached.memory;
            this.totalSpace = cached.totalMemory;
        }
        // Both figures must be non-zero, otherwise the ball shows the default 45; for example
        // totalMemory 2048 and memory 512 give (1536 * 100) / 2048 = 75.
        if (this.totalSpace != 0 && this.usedSpace != 0) {
            // Multiplying by 100 before dividing keeps integer division from rounding every
            // partial share down to 0.
            this.displayLevel = ((this.totalSpace - this.usedSpace) * 100) / this.totalSpace;
            this.waveBall.setLevel(this.displayLevel);
        } else {
            this.waveBall.setLevel(45);
        }
        this.handler = new WaveHandler(this);
    }

    /**
     * Records new figures and recomputes targetLevel; with a zero figure targetLevel falls back to
     * the drawn level, so a refill that is running ends at the current level.
     */
    public final void updateLevel(int usedSpace, int totalSpace, int state) {
        this.usedSpace = usedSpace;
        this.totalSpace = totalSpace;
        this.targetLevel = this.displayLevel;
        if (this.totalSpace != 0 && this.usedSpace != 0) {
            this.targetLevel = ((this.totalSpace - this.usedSpace) * 100) / this.totalSpace;
            // The level is drawn at once only for state 4 outside the draining phase, or for state
            // 2 when no loop is running; otherwise the new targetLevel is picked up by the refill
            // loop.
            if ((4 == state && !this.draining) || (2 == state && this.needsAnimation)) {
                this.displayLevel = this.targetLevel;
                this.waveBall.setLevel(this.displayLevel);
            }
        }
    }

    /**
     * Undoes the result display: hides the image and shows the numbers on the ball again.
     */
    public final void hideResult() {
        this.resultImage.setVisibility(View.INVISIBLE);
        this.waveBall.setShowNumerical(true);
    }

    /**
     * Fades the view from fully transparent to opaque over one second.
     */
    public static void playFadeIn(View v) {
        AnimationSet animation = new AnimationSet(true);
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(1000);
        animation.addAnimation(alpha);
        v.startAnimation(animation);
        v.startAnimation(animation);
    }

    @Override
    public final void onClick(View v) {
        RemoteClient.getInstance();
        DeviceInfo deviceInfo = RemoteClient.getDevice();
        // Taps with no connected device are ignored.
        if (deviceInfo != null) {
            switch (v.getId()) {
                case R.id.water_wave_ball:
                    f.a(this.context, "SPEEDBALL_CLICK");

                    SharedPreferences preference = this.context.getSharedPreferences("preference", this.context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preference.edit();
                    // The counter is read from the same "preference" file the editor writes,
                    // incremented, stored and then reported through ClickStats.
                    int counter = context.getSharedPreferences("preference", Context.MODE_PRIVATE).getInt("speedballcounter", 0) + 1;
                    editor.putInt("speedballcounter", counter);
                    editor.apply();

                    ClickStats.reportClickTime(this.context, counter, 0);

                    String mode = ClickStats.getConfigString(this.context, "QIHU_CLEAN_TOOL_SWITCH", "off");
                    String messageConfig = ClickStats.getCleanDialogMessage(context, deviceInfo);
                    boolean cleanWithWukong = PrefUtil.getBoolean(context, "CLEAN_WITH_WUKONG", false);

                    // Goes to the version check when the config switch is not exactly "on" (the
                    // default "off" included), the device reports a version below 144, or
                    // CLEAN_WITH_WUKONG is set, which CleanDialogListener stores on cancel.
                    if (!mode.equals("on") || deviceInfo.version < 144 || cleanWithWukong) {
                        showUpgradeDialog();
                        return;
                    }
                    // The first-use flag defaults to true, so the dialog can appear until
                    // something stores false.
                    boolean firstTime = PrefUtil.getBoolean(context, "IS_SPEEDBALL_FIRST_TIME_TO_USE",true);
                    boolean hasSafeApp = hasSafetyApp();
                    // The dialog appears only while hasSafetyApp finds nothing and the first-use
                    // flag is still true; otherwise cleaning starts directly with noConfirm true.
                    if (!hasSafeApp && firstTime) {
                        ConfirmDialog confirmDialog = ConfirmDialog.newInstance(context.getString(R.string.qihu_clean_title),
                                messageConfig,
                                context.getString(R.string.qihu_clean_install),
                                context.getString(R.string.qihu_clean_cancel));
                        confirmDialog.listener = new CleanDialogCallback(this);
                        // Not cancelable, so back presses and outside touches do not close it; its
                        // buttons go to CleanDialogCallback.
                        confirmDialog.setCancelable(false);
                        confirmDialog.show(((FragmentActivity) this.context).getSupportFragmentManager(), "qihutv_dialog");
                        f.a(this.context, "QIHU_CLEAN_DIALOG_SHOW");
                        return;
                    } else {
                        runClean(true);
                    }
                    return;
            }
        }
    }

    /**
     * Scans the repository's app list for one fixed package name; a null or empty list gives
     * false.
     */
    public static boolean hasSafetyApp() {
        List<AppInfo> list = AppListRepository.getInstance().getAppList().apps;
        if ((list != null) && (list.size() > 0)) {
            for (int i = 0; i < list.size(); i++) {
                AppInfo info = list.get(i);
                if ("com.qihoo.tvsafe".equals(info.packageName)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    final void showUpgradeDialog() {
        // Passes the minimum 118, the activity's fragment manager, two message resources and a
        // ToggleCallback to VersionChecker.checkVersion; the context must be a FragmentActivity
        // for this cast.
        VersionChecker.getInstance().checkVersion(this.context, 118, ((FragmentActivity) this.context).getSupportFragmentManager(),
                R.string.speedball_server_outdate_message,
                R.string.deviceinfo_upgrade_msg,
                new ToggleCallback(this));
    }

    /**
     * noConfirm is passed into the clean URL.
     */
    void runClean(boolean noConfirm) {
        RemoteClient.getInstance();
        DeviceInfo deviceInfo = RemoteClient.getDevice();
        // Starts the drain-and-refill loop only when needsAnimation says none is running.
        if (this.needsAnimation) this.handler.sendEmptyMessageDelayed(4369, 16);
        // only send a new clean request if the last one is more than 6 seconds old
        if (System.currentTimeMillis() - this.lastShowTime > 6000) {
            // Only the failure message is given a string resource here.
            new UrlRequest(0, R.string.toast_fast_clean_failure).fetch(ApiUrls.getCleanUrlQihu(deviceInfo, noConfirm));
            // Hiding the previous result lets the end of the loop show the image again with its
            // fade.
            resultImage.setVisibility(View.INVISIBLE);
            lastShowTime = System.currentTimeMillis();
            ((FragmentActivity) this.context).getSupportFragmentManager();
            ClickStats.init();
        } else {
            // Within 6 seconds of the last sent request nothing is sent and the previous result is
            // shown again; for example taps at 0 s and 4 s send once, and a tap at 7 s sends again
            // because 7000 > 6000.
            resultImage.setVisibility(View.VISIBLE);
            playFadeIn(resultImage);
            this.waveBall.setShowNumerical(false);
        }
        // Scheduled after every tap, whether a request went out or not, on the same handler as the
        // loop.
        this.handler.postDelayed(new HideIndicatorTask(this), 4500L);

    }

    /**
     * Runs the drain-and-refill loop on message 4369; it reads the controller through ref and
     * ignores the message once ref.get() returns null, which ends the chain.
     */
    private static final class WaveHandler extends WeakHandler<SpeedBallController> {
        public WaveHandler(SpeedBallController speedBallController) {
            super(speedBallController);
        }

        @Override
        public final void handleMessage(Message msg) {
            SpeedBallController speedBallController = ref.get();
            if (speedBallController != null) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 4369:
                        // drain the ball to zero first, then refill it up to the target level
                        speedBallController.needsAnimation = false;
                        if (speedBallController.draining) {
                            // displayLevel is an int, so 45 - 0.005f = 44.995f truncates to 44:
                            // each 16 ms tick lowers the level by one, and 45 ticks bring it from
                            // 45 to 0.
                            speedBallController.displayLevel = (speedBallController.displayLevel - 0.005f >= 0) ? (int) (speedBallController.displayLevel - 0.005f) : 0;
                            speedBallController.waveBall.setLevel(speedBallController.displayLevel);
                            // Reaching 0 switches to refilling; the message below is still sent,
                            // so the refill starts on the next tick.
                            if (speedBallController.displayLevel <= 0) {
                                speedBallController.draining = false;
                            }
                            this.sendEmptyMessageDelayed(4369, 16L);
                        } else {
                            // Rises by one per tick, capped at targetLevel; from 0 to a target of
                            // 75 takes 75 ticks, and with a target of 0 the first refill tick ends
                            // the loop.
                            speedBallController.displayLevel = ((speedBallController.displayLevel + 1) <= speedBallController.targetLevel) ? (speedBallController.displayLevel + 1) : speedBallController.targetLevel;
                            if (speedBallController.displayLevel < speedBallController.targetLevel) {
                                this.sendEmptyMessageDelayed(4369, 16L);
                            } else if (speedBallController.displayLevel >= speedBallController.targetLevel) {
                                // End of the loop: numbers hidden, result image faded in, and both
                                // flags reset so the next tap can start another loop.
                                speedBallController.waveBall.setShowNumerical(false);
                                speedBallController.resultImage.setVisibility(View.VISIBLE);
                                SpeedBallController.playFadeIn(speedBallController.resultImage);
                                speedBallController.draining = true;
                                speedBallController.needsAnimation = true;
                            }
                            speedBallController.waveBall.setLevel(speedBallController.displayLevel);
                        }
                        return;
                }
            }
        }
    }
}
