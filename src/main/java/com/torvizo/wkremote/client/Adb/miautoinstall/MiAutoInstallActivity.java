/*
 * Drives automatic installation onto a box. onCreate reads the IP and protocol, starts a
 * background connection check and shows a progress view; ActivityHandler then reacts to messages
 * from the worker threads. Protocol 5 walks the box menus, then shows an UploadDialog whose token
 * posts server.apk over HTTP; protocol 6 walks a different path, then runs AdbInstallTask. The
 * paused flag, set in onPause and cleared in onResume, stops dialogs and finishing while in the
 * background, and a confirm-install message that arrives then is replayed on resume.
 */
package com.torvizo.wkremote.client.Adb.miautoinstall;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Adb.AdbInstallTask;
import com.torvizo.wkremote.client.Util.WeakHandler;
import com.torvizo.wkremote.client.widget.ConfirmDialog;
import com.torvizo.wkremote.client.widget.UploadDialog;

public class MiAutoInstallActivity extends FragmentActivity implements
        DialogInterface.OnCancelListener {

    /**
     * Message codes shared with the worker threads; each value must stay distinct for the handler
     * switch.
     */
    static final int MESSAGE_SHOW_INSTALL_PROMPT = 5;

    static final int MESSAGE_CONFIRM_INSTALL = 4;

    /**
     * Result code a started screen returns to request the ADB install; UploadResponseHandler sets
     * the same value after a successful upload.
     */
    static final int RESUTL_CODE_UPLOAD = 1;

    static final int MESSAGE_CONNECTION_EXCEPTION = -3;

    static final int MESSAGE_CONNECTED = 3;

    private Handler handler;

    private InstallSession session;

    String serverIp;

    private View progressView;

    /**
     * Boxed and null until the end of onCreate; finishIfActive unboxes it.
     */
    Boolean paused;

    boolean yunInstall = false;

    /**
     * Set when MESSAGE_CONFIRM_INSTALL arrives while paused, so onResume can resend it.
     */
    boolean pendingConfirmInstall = false;

    private int protocol;

    /**
     * Shared by every install-failure dialog InstallResultListener shows.
     */
    ConfirmDialog.ConfirmDialogCallback dialogListener = new HelpDialogListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_auto_install);
        serverIp = getIntent().getStringExtra("ip");
        this.protocol = getIntent().getIntExtra("protocolDevice", 0);
        handler = new ActivityHandler(this);
        session = new InstallSession(handler, serverIp, protocol);
        // The check runs off the main thread; its result returns through handler as a message.
        new Thread(new ConnectCheckRunnable(session)).start();
        progressView = findViewById(R.id.progress);
        progressView.setVisibility(View.VISIBLE);
        paused = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any started activity, such as the help page, that returns RESUTL_CODE_UPLOAD triggers
        // the ADB install.
        if (resultCode == RESUTL_CODE_UPLOAD) {
            startUpload();
        }
    }

    /**
     * While paused it does nothing, leaving the activity open; otherwise it finishes with
     * RESULT_OK.
     */
    final void finishIfActive() {
        if (!paused) {
            this.setResult(Activity.RESULT_OK);
            this.finish();
        }
    }

    static final class ActivityHandler extends WeakHandler<MiAutoInstallActivity> {
        public ActivityHandler(final MiAutoInstallActivity activity) {
            super(activity);
        }

        @Override
        public final void handleMessage(final Message message) {
            // When ref yields no activity the message is dropped.
            MiAutoInstallActivity activity = ref.get();
            if (activity == null) {
                return;
            }
            switch (message.what){
            case MiAutoInstallActivity.MESSAGE_CONNECTION_EXCEPTION:
                Toast.makeText(activity,
                        activity.getResources()
                                .getString(R.string.conn_box_failed),
                        Toast.LENGTH_LONG).show();
                activity.finishIfActive();
                break;
            case MiAutoInstallActivity.MESSAGE_CONNECTED:
                InstallSession session = activity.session;
                AdbCommander commander = session.commander;
                Handler handler = session.handler;
                // The commander's protocol picks the key walk; any other value starts nothing and
                // the progress view stays.
                switch (commander.protocol) {
                case 5:
                    new ShowInstallPromptThread(commander, handler).start();
                    break;
                case 6:
                    new ConfirmInstallThread(commander, handler).start();
                    break;

                default:
                    break;
                }
                break;
            case MiAutoInstallActivity.MESSAGE_CONFIRM_INSTALL:
                // Showing a fragment dialog while paused would fail after state is saved, so the
                // message is held until the activity resumes.
                if (activity.paused) {
                    activity.pendingConfirmInstall = true;
                    return;
                }
                activity.progressView.setVisibility(View.INVISIBLE);
                // The dialog shows the box's upload address on port 6095; its confirmed token is
                // handled by UploadDialogListener.
                UploadDialog uploadDialog = UploadDialog
                        .newInstance(String.format("http://%s:6095/",
                                activity.serverIp));
                uploadDialog.listener = new UploadDialogListener(this, activity);
                uploadDialog.show(activity.getSupportFragmentManager(),
                        "xiaomi_install");
                break;
            case MiAutoInstallActivity.MESSAGE_SHOW_INSTALL_PROMPT:
                activity.startUpload();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Installs server.apk on serverIp through AdbInstallTask; InstallResultListener handles the
     * outcome.
     */
    private void startUpload() {
        AdbInstallTask task = new AdbInstallTask(MiAutoInstallActivity.this, serverIp,
                "server.apk", new InstallResultListener(this));
        task.execute();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.paused = false;
        // Replays a held confirm-install message once the activity is visible again, clearing the
        // flag first so it is sent once.
        if (pendingConfirmInstall) {
            pendingConfirmInstall = false;
            handler.sendEmptyMessage(MESSAGE_CONFIRM_INSTALL);
        }
    }
}
