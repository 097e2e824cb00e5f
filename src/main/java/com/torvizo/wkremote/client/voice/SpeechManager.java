/*
 * Holds the single shared speech recognizer and the state its callbacks need. VoiceDialog.show
 * assigns the context and the dialog handler before the recognizer is created. A buffer collects
 * text across one utterance. initRecognizer configures the language and silence limits once, and
 * parseResult turns one recognizer JSON chunk into plain text.
 */
package com.torvizo.wkremote.client.voice;

import android.content.Context;
import android.os.Handler;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class SpeechManager {
    private static SpeechManager instance;
    /**
     * Null until first use, then reused by every dialog, so its parameters are set only once.
     */
    SpeechRecognizer recognizer = null;
    Context context;
    Handler handler;

    // 开始说话前的静音超时, 这里设置为 4s
    private static final String SPEECH_TIME_THRESHOLD = "4000";
    // 静音超多少毫秒识别结 结束, 这里设置为 0.7s
    private static final String VAL_EOT_VAD_EOS = "700";
    private static final String VAL_TYPE_LANGUAGE = "zh_cn";

    private InitListener initListener = new SpeechInitListener(this);
    RecognizerListener listener = new SpeechResultListener(this);

    /**
     * Cleared at speech start and appended on each result chunk; read when the last chunk arrives.
     */
    StringBuffer resultBuffer = new StringBuffer();

    public static SpeechManager getInstance() {
        if (instance == null) {
            instance = new SpeechManager();
        }
        return instance;
    }

    void initRecognizer() {
        recognizer = SpeechRecognizer.createRecognizer(context, initListener);
        // 设置参数
        recognizer.setParameter("language", VAL_TYPE_LANGUAGE);
        recognizer.setParameter("vad_bos", SPEECH_TIME_THRESHOLD);
        recognizer.setParameter("vad_eos", VAL_EOT_VAD_EOS);
        recognizer.setParameter("timeout", "2000");
    }

    /**
     * Joins the first candidate word of each ws entry's cw list, e.g.
     * {"ws":[{"cw":[{"w":"打开"}]},{"cw":[{"w":"电视"}]}]} gives 打开电视; on a parse error, what was
     * joined so far is returned.
     */
    public static String parseResult(String json) {
        StringBuilder parsed = new StringBuilder();
        String type = "cw";
        try {
            JSONTokener token = new JSONTokener(json);
            JSONObject joResult = new JSONObject(token);
            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray(type);
                JSONObject jobj = items.getJSONObject(0);
                String word = jobj.getString("w");
                parsed.append(word);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parsed.toString();
    }
}
