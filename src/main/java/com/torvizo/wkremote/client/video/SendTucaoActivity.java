/*
 * Lets the user type a text of at most 256 characters and submit it for the id passed in the
 * launching intent's "tid" extra. While the request runs, the send button is disabled and a
 * progress overlay is shown. Results arrive as SendHandler messages: success shows the success
 * text and finishes the screen one second later, and failure shows the failure text and restores
 * the editable state one second later. The resumed flag, set in onResume and cleared in onPause,
 * gates clicks and toasts.
 */
package com.torvizo.wkremote.client.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.WeakHandler;
import com.torvizo.wkremote.client.api.ApiBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 吐槽发送活动
 */
public class SendTucaoActivity extends Activity {

    /**
     * Stays null when the intent has no "tid" extra; a send click then returns before any request
     * or state change.
     */
    String tid;
    FrameLayout progressBar;
    LinearLayout sendProgressBar;
    TextView successView;
    TextView failureView;
    TextView countText;
    TextView contentText;
    TextView sendButton;

    boolean resumed;
    /**
     * Created last in onCreate; every callback checks it for null before posting, so results that
     * arrive earlier are dropped.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vomit_slot_activity);
        progressBar = (FrameLayout) findViewById(R.id.vomit_progress_bar);
        ImageView backView = (ImageView) findViewById(R.id.about_actionbar_back);
        sendButton = (TextView) findViewById(R.id.actionbar_send);
        countText = (TextView) findViewById(R.id.vomit_slot_act_text_count);
        contentText = (TextView) findViewById(R.id.vomit_slot_act_text);
        sendProgressBar = (LinearLayout) findViewById(R.id.vomit_send_progress_bar);
        successView = (TextView) findViewById(R.id.vomit_send_successr);
        failureView = (TextView) findViewById(R.id.vomit_send_failure);
        
        backView.setOnClickListener(backClickListener);
        contentText.addTextChangedListener(textWatcher);

        Intent intent = getIntent();
        if (intent.hasExtra("tid")) {
            tid = intent.getStringExtra("tid");
        }
        handler = new SendHandler(this);
    }

    /** 返回点击事件 */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Closing goes through the handler's FINISH message, so finish() runs only if
            // ref.get() still returns the activity when the message is handled.
            if (resumed && handler != null) {
                // 隐藏软键盘后延迟关闭页面
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        getWindow().peekDecorView().getWindowToken(), 0);
                handler.sendEmptyMessageDelayed(SendHandler.FINISH, 100);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /** 根据发送状态切换界面显示 */
    private void updateSendState(int state) {
        // State 0 is the local "sending" value and is not a SendHandler constant. FINISH (3) and
        // any other value fall to default and change nothing.
        switch (state) {
        case 0:
            // 正在发送
            sendButton.setEnabled(false);
            sendButton.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            sendProgressBar.setVisibility(View.VISIBLE);
            break;
        case SendHandler.SUCCESS:
            // Success and failure keep the outer overlay visible and swap the inner spinner for
            // the matching result text.
            progressBar.setVisibility(View.VISIBLE);
            sendProgressBar.setVisibility(View.GONE);
            failureView.setVisibility(View.GONE);
            successView.setVisibility(View.VISIBLE);
            break;
        case SendHandler.FAILURE:
            progressBar.setVisibility(View.VISIBLE);
            sendProgressBar.setVisibility(View.GONE);
            failureView.setVisibility(View.VISIBLE);
            successView.setVisibility(View.GONE);
            break;
        // Clears the whole overlay and re-enables the button so the user can edit and resend after
        // a failure.
        case SendHandler.CONTINUE_SEND:
            sendButton.setEnabled(true);
            sendButton.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            sendProgressBar.setVisibility(View.GONE);
            failureView.setVisibility(View.GONE);
            successView.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

    private void showToast(String text) {
        // When the screen is paused the toast is skipped rather than queued, so a result arriving
        // in the background shows nothing.
        if (resumed) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static entry points that forward to the private methods, so code outside the activity can
     * show a toast or change the send state.
     */
    static void showMessage(SendTucaoActivity activity, String text) {
        activity.showToast(text);
    }

    static void setSending(SendTucaoActivity activity, int state) {
        activity.updateSendState(state);
    }

    /** 处理发送结果相关事件的handler */
    private static final class SendHandler extends WeakHandler<Context> {
        /**
         * Message codes. SUCCESS, FAILURE and CONTINUE_SEND are also passed straight to
         * updateSendState, which is why the sending state uses 0.
         */
        static final int SUCCESS = 1;
        static final int FAILURE = 2;
        static final int FINISH = 3;
        static final int CONTINUE_SEND = 4;
        
        public SendHandler(Context context) {
            super(context);
        }

        @Override
        public final void handleMessage(Message msg) {
            // The cast assumes the context given to the constructor is this activity, as onCreate
            // does; when ref.get() returns null the message is ignored.
            final SendTucaoActivity activity = (SendTucaoActivity) ref.get();
            if (null != activity) {
                super.handleMessage(msg);
                switch (msg.what) {
                // Each result schedules its follow-up: SUCCESS leads to FINISH after 1000 ms, and
                // FAILURE leads to CONTINUE_SEND after 1000 ms.
                case SUCCESS:
                    activity.updateSendState(SUCCESS);
                    sendEmptyMessageDelayed(FINISH, 1 * 1000);
                    break;
                case FAILURE:
                    activity.updateSendState(FAILURE);
                    sendEmptyMessageDelayed(CONTINUE_SEND, 1 * 1000);
                    break;
                case FINISH:
                    activity.finish();
                    break;
                case CONTINUE_SEND:
                    activity.updateSendState(CONTINUE_SEND);
                    break;
                default:
                    break;
            }
            }
        }
    }

    /**
     * 发送吐槽的listener
     */
    ApiBase.Callback loadListener = new ApiBase.Callback() {

        public void onObject(JSONObject object) {
            if (null != handler) {
                // Only a JSON "ret" of exactly 200 counts as success. {"ret":500} posts FAILURE,
                // and a missing or non-integer "ret" throws JSONException, which also leaves the
                // result false.
                boolean result = false;
                try {
                    int ret = object.getInt("ret");
                    if (ret == 200) {
                        result = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (result) {
                    handler.sendEmptyMessage(SendHandler.SUCCESS);
                } else {
                    handler.sendEmptyMessage(SendHandler.FAILURE);
                }
            }
        }

        // An array response is treated like a transport error and posts FAILURE.
        public void onArray(org.json.JSONArray array) {
            onError(null);
        }

        public void onError(Throwable error) {
            if (handler != null) {
                handler.sendEmptyMessage(SendHandler.FAILURE);
            }
        }

    };

    /** 编辑框右上角点击事件 */
    View.OnClickListener sendClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (resumed) {
                // Trimmed first, so text that is only whitespace counts as empty and shows the
                // hint toast instead of sending.
                String content = contentText.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showToast(getString(R.string.video_tucao_send_txt_without_content));
                } else {
                    if (TextUtils.isEmpty(tid)) {
                        return;
                    }
                    // Switches to the sending state before the request starts, so a fast callback
                    // cannot be overwritten by state 0.
                    updateSendState(0);
                    com.torvizo.wkremote.client.api.TucaoApi.saveDuanzi(tid, content, new TucaoSendCallback(SendTucaoActivity.this));
                }
            }
        }
    };

    /** 吐槽文本框输入监听 */
    private TextWatcher textWatcher = new TextWatcher() {

        private CharSequence tg;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		@Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            tg = s;
            try {
            // Enforces the 256-character limit. Pasting text that makes the length 300 keeps the
            // first 256 characters and calls setText. That call re-enters this method with length
            // 256, so no second cut happens.
            if (tg.length() > 256) {
            	tg = tg.subSequence(0, 256);
            	contentText.setText(tg);
				// setText moves the cursor, so below Lollipop it is put back at the end. The cast
				// requires contentText to be an EditText in the layout.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					((EditText) contentText).setSelection(tg.length());
				} else {
					contentText.setGravity(0);
				}
			}
            } catch (Exception e){
            	e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the remaining count: 10 typed characters give "246". The send listener is
            // attached here, so the button responds only after the first text change.
            countText.setText(String.valueOf(256 - s.length()));
            sendButton.setOnClickListener(sendClickListener);
        }
    };

}
