/*
 * Runs one voice-command session in a dialog. Showing it starts the shared speech recognizer, and
 * recognizer events arrive as messages on DialogHandler. The final text is either matched against
 * VoiceCommands and sent as a key or clean request, or posted to the voice service with a
 * QueryCallback. Meanwhile TipsCallback fills the message line with a random hint from the server
 * or a local one. The public context field must be set before show, and most outcomes end in a
 * delayed MSG_DISMISS_VOICE.
 */
package com.torvizo.wkremote.client.voice;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.torvizo.http.HttpClient2;
import com.torvizo.util.ChannelUtil;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.ApiUrls;
import com.torvizo.wkremote.client.Util.FileUtil;
import com.torvizo.wkremote.client.Util.VoiceTipUtil;
import com.torvizo.wkremote.client.Util.WeakHandler;
import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.api.RemoteConfig;
import com.torvizo.wkremote.client.control.ControllerManager;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.event.loader.PingRequest;
import com.torvizo.wkremote.client.stat.AppStatTask;
import com.torvizo.wkremote.client.widget.VerticalProgressImageView;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VoiceDialog extends DialogFragment {

    // handler message codes
    static final int MSG_LISTENING_MESSAGE_COUNTING = 0;
    /**
     * Codes posted by SpeechResultListener, SpeechInitListener and QueryCallback; each has a case
     * in DialogHandler.
     */
    static final int MSG_RECOGNIZING_VOICE = 1;
    static final int MSG_DISMISS_VOICE = 2;
    static final int MSG_SPEECH_BEGIN = 3;
    static final int MSG_RECOGNIZE_FAILED = 4;
    static final int MSG_INIT_FAILED = 5;

    /**
     * Views are set in onCreateView and nulled in onDestroyView, so every use checks for null and
     * late messages then leave the UI alone.
     */
    private ImageView waitView;
    private ImageView errorView;

    private VerticalProgressImageView progressView;
    private TextView messageView;

    public static VoiceDialog newInstance() {
        final VoiceDialog dialog = new VoiceDialog();
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialogfragment_nobackgroundcolor);

        // Created here because onCreateView reads it to request hints.
        callback = new TipsCallback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.voice_dialog, container);
        waitView = (ImageView) view.findViewById(R.id.voice_wait);
        errorView = (ImageView) view.findViewById(R.id.voice_error);
        errorView.setVisibility(View.GONE);
        waitView.setVisibility(View.INVISIBLE);
        progressView = (VerticalProgressImageView) view.findViewById(R.id.voice_progress);
        messageView = (TextView) view.findViewById(R.id.voice_message);

        setCancelable(false); // disable default behaviour, like clicks outside dialog ...
        View layout = view.findViewById(R.id.voice_layout);
        // A tap anywhere on the layout closes the dialog, replacing the outside-touch cancel
        // disabled above.
        layout.setOnClickListener(new DismissListener(this));

        final FragmentActivity activity = getActivity();
        final TipsCallback tipsCallback = callback;
        final String url = VoiceRequestHelper.getBaseUrl() + "/voice/clues" + VoiceRequestHelper.getQueryString(activity);
        // The hint lists arrive in TipsCallback, which shows one of them, or a local tip on error.
        HttpClient2.getInstance().get(url, null, new ApiBase.JsonCallbackWrapper(tipsCallback), true);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        errorView = null;
        progressView = null;
        messageView = null;
        waitView = null;
    }

    @Override
    public void show(final FragmentManager manager, final String tag) {
        // Without a context the recognizer cannot be created, so show does nothing.
        if (context == null) return;
        final Fragment fragment = manager.findFragmentByTag(tag);

        // Shows and listens only when no fragment with this tag is added and no session is
        // running, so a second call during a session is ignored.
        if ((fragment == null || !fragment.isAdded()) && !listening) {
            super.show(manager, tag);
            listening = true;

            final SpeechManager optionManager = SpeechManager.getInstance();
            // The recognizer listeners post to SpeechManager.handler, so this dialog's handler
            // must be installed before listening starts; the shared manager keeps the latest
            // dialog's handler.
            optionManager.context = context;
            optionManager.handler = handler;
            if (optionManager.recognizer == null) {
                optionManager.initRecognizer();
            }

            final SpeechManager speechManager = SpeechManager.getInstance();
            if (speechManager.recognizer == null) {
                speechManager.initRecognizer();
            }
            // 开始听写
            if (speechManager.recognizer.startListening(speechManager.listener) != 0) {
                speechManager.handler.sendEmptyMessage(MSG_INIT_FAILED);
            }
        }
    }

    @Override
    public void dismiss() {
        final SpeechManager speechManager = SpeechManager.getInstance();
        // Cancels a running recognition so no more results reach a closed dialog; clearing
        // listening lets the next show start a new session.
        if (speechManager.recognizer != null && speechManager.recognizer.isListening()) {
            speechManager.recognizer.cancel();
        }
        listening = false;
        // The state-loss variant lets dismiss run from onPause and from delayed handler messages
        // after state is saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends the session, which also stops the recognizer.
        dismiss();
    }


    /**
     * Shows a rotating spinner while a server query is pending; hiding it also clears the
     * animation.
     */
    void setWaitVisible(final boolean waiting) {
        if (waitView != null) {
            if (waiting) {
                waitView.setVisibility(View.VISIBLE);
                final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.devices_refresh_rotate);
                waitView.startAnimation(animation);
            } else {
                waitView.setVisibility(View.INVISIBLE);
                waitView.clearAnimation();
            }
        }
    }

    void setMessage(final String msg) {
        // Null or empty text is ignored, so the previous message stays visible.
        if (messageView != null && !TextUtils.isEmpty(msg)) {
            messageView.setText(msg);
        }
    }

    /**
     * Receives every recognizer and query event and reaches the dialog through ref.get(); when
     * that returns null the message is dropped.
     */
    private static final class DialogHandler extends WeakHandler<VoiceDialog> {

        public DialogHandler(final VoiceDialog ref) {
            super(ref);
        }

        @Override
        public void handleMessage(final Message msg) {
            final VoiceDialog obj = ref.get();
            if (obj != null) {
                switch (msg.what) {
                case MSG_LISTENING_MESSAGE_COUNTING: {
                    if (obj.progressView != null) {
                        // Scales the reported volume by 500, e.g. level 6 sets progress 3000.
                        obj.progressView.setProgress(msg.arg1 * 500);
                    }
                    break;
                }
                case MSG_RECOGNIZING_VOICE: {
                    if (msg.obj != null && obj.context != null) {
                        final String text = String.valueOf(msg.obj);
                        if (TextUtils.isEmpty(text)) {
                            sendEmptyMessageDelayed(MSG_DISMISS_VOICE, 2000);
                            return;
                        }

                        String query = text.trim();
                        boolean handled = false;

                        if (obj.context != null) {
                            // Exact phrase lookup; a hit runs locally, never reaches the server,
                            // and the dialog closes two seconds later.
                            final String value = VoiceCommands.commands.get(query);
                            if (!TextUtils.isEmpty(value) && obj.context != null) {
                                obj.setMessage(obj.context.getResources().getString(R.string.voice_msg_execute_act, query));
                                handled = true;
                                // CMD_CLEAN is checked first because it is not a number; any other
                                // value is parsed as an int key code, e.g. 静音 sends 164.
                                if (value.equals(VoiceCommands.CMD_CLEAN)) {
                                    RemoteClient.getInstance();
                                    new PingRequest().request(ApiUrls.getCleanUrl(RemoteClient.getDevice()));
                                } else {
                                    ControllerManager.getInstance().handleKey(Integer.valueOf(value));
                                }
                            }
                        }

                        if (!handled) {
                            // Unmatched text goes to the voice service, with the spinner showing
                            // until QueryCallback answers.
                            obj.setWaitVisible(true);
                            final QueryCallback queryCallback = new QueryCallback(obj, query);
                            final Context context = obj.context;
                            final String baseUrl = VoiceRequestHelper.getBaseUrl() + "/voice/s2";
                            // dev, c and v go into the URL query string, while the spoken text and
                            // config data go in the POST body.
                            final RequestParams signParams = new RequestParams();
                            signParams.put("dev", "android");
                            signParams.put("c", ChannelUtil.getChannel(context));
                            signParams.put("v", FileUtil.getVersionName(context));
                            final String url = AsyncHttpClient.getUrlWithQueryString(true, baseUrl, signParams);
                            final RequestParams params = new RequestParams();
                            params.put("q", query);
                            // video and live carry the remote config's channel query and live
                            // parameters; jsons is the srcs list from VoiceRequestHelper, or an
                            // empty string.
                            params.put("video", RemoteConfig.getInstance().getChannelQuery());
                            params.put("live", RemoteConfig.getInstance().buildParams());
                            params.put("jsons", VoiceRequestHelper.buildSrcsJson());
                            new StringBuilder().append(url).append(" post: ").append(params.toString());

                            HttpClient2.getInstance().post(url, params, new ApiBase.JsonResponseHandler(queryCallback));
                        } else sendEmptyMessageDelayed(MSG_DISMISS_VOICE, 2000);
                    }
                    break;
                }
                case MSG_INIT_FAILED: {
                    if (obj.context != null) {
                        obj.setMessage(obj.context.getResources().getString(R.string.voice_msg_init_faild));
                    }
                    break;
                }
                case MSG_DISMISS_VOICE: {
                    // Only a resumed dialog is dismissed; a paused one was already dismissed by
                    // onPause.
                    if (obj.isResumed()) {
                        obj.dismiss();
                    }
                    break;
                }
                case MSG_RECOGNIZE_FAILED: {
                    if (obj.context != null) {
                        obj.setMessage(obj.context.getString(R.string.voice_msg_error));

                        if (obj.progressView != null) {
                            // Swaps the volume bar for the error icon.
                            obj.progressView.setVisibility(View.GONE);
                        }
                        if (obj.errorView != null) {
                            obj.errorView.setVisibility(View.VISIBLE);
                        }

                        // Starts a failure statistic only when no earlier one is still running, so
                        // repeated failures do not stack tasks.
                        if (obj.speechTask == null || obj.speechTask.status != AsyncTask.Status.RUNNING) {
                            obj.speechTask = new AppStatTask(obj.context, "4", "1", new String[]{"0"});
                            obj.speechTask.start();
                        }

                        sendEmptyMessageDelayed(MSG_DISMISS_VOICE, 2000);
                    }
                    break;
                }
                default:
                    break;
                }
            }
        }
    }

    /**
     * Stores the three hint lists from the clues reply and shows one random hint behind a prefix
     * string; if the chosen list is empty or the activity is gone, a local tip is shown instead.
     */
    public final class TipsCallback implements ApiBase.Callback {

        JSONArray operateTips;
        JSONArray liveTips;
        JSONArray appTips;

        @Override
        public void onObject(JSONObject response) {
            String tip = null;

            operateTips = response.optJSONArray("operate");
            liveTips = response.optJSONArray("live");
            appTips = response.optJSONArray("app");

            if (getActivity() != null) {
                final Random rnd = new Random();
                // nextInt(10) % 3 picks operate for 0, 3, 6 and 9 and live or app for three values
                // each, so operate hints come up 4 times in 10.
                switch (rnd.nextInt(10) % 3) {
                case 0:
                    if (operateTips != null && operateTips.length() > 0) {
                        int position = rnd.nextInt(operateTips.length());
                        tip = getString(R.string.txt_voice_tips_prefix) + operateTips.optString(position);
                    }
                    break;
                case 1:
                    if (liveTips != null && liveTips.length() > 0) {
                        int position = rnd.nextInt(liveTips.length());
                        tip = getString(R.string.txt_voice_tips_prefix_app) + liveTips.optString(position);
                    }
                    break;
                case 2:
                    if (appTips != null && appTips.length() > 0) {
                        int position = rnd.nextInt(appTips.length());
                        tip = getString(R.string.txt_voice_tips_prefix_app) + appTips.optString(position);
                    }
                    break;
                default:
                    break;
                }
            }

            if (!TextUtils.isEmpty(tip)) {
                setMessage(tip);
            } else {
                // Local fallback: VoiceTipUtil gets a random index from 0 to 9.
                String localTip = VoiceTipUtil.getVoiceTip(context, new Random().nextInt(10));
                setMessage(localTip);
            }
        }

        @Override
        public void onArray(JSONArray response) {

        }

        @Override
        public void onError(Throwable throwable) {
            // A failed hint request also falls back to a local tip.
            String localTip = VoiceTipUtil.getVoiceTip(context, new Random().nextInt(10));
            setMessage(localTip);
        }
    }

    /**
     * Must be set by the caller before show, which returns early while it is null; handler cases
     * check it as well.
     */
    public Context context;

    /**
     * Created with the dialog and handed to SpeechManager in show, so recognizer events reach this
     * dialog.
     */
    Handler handler = new DialogHandler(this);
    /**
     * Last statistic task started on a recognition failure, checked to avoid overlapping runs.
     */
    private AppStatTask speechTask;
    TipsCallback callback;
    /**
     * True from show until dismiss; blocks a second show from starting another recognition.
     */
    private boolean listening;

}
