package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the iFlytek MSC speech recogniser (not served). It records no sound and recognises
 * nothing by itself: it hands its listener the text that the run or the test types, so voice jobs
 * run on typed input.
 * <p>
 * Type the words with {@link #setTypedInput(String)}: a recogniser that is listening takes them at
 * once, otherwise they wait for the next {@link #startListening(RecognizerListener)}. The
 * listener is then called on the main looper, later, as the SDK calls it: onBeginOfSpeech(),
 * onEndOfSpeech(), and one last onResult() whose JSON is
 * {"sn":1,"ls":true,"ws":[{"bg":0,"cw":[{"sc":0,"w":"the typed words"}]}]}.
 * With no words typed, listening ends after the "vad_bos" silence (in ms, 4000 if unset) with
 * onError(SpeechError 10118, no speech). cancel() ends listening with no further callback.
 */
public class SpeechRecognizer {
    private static final int ERROR_NO_SPEECH = 10118;

    private static String typedInput;
    private static SpeechRecognizer listening;

    private final Map<String, String> parameters = new HashMap<String, String>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecognizerListener listener;

    private final Runnable silence = new Runnable() {
        @Override
        public void run() {
            RecognizerListener l = listener;
            stop();
            l.onError(new SpeechError(ERROR_NO_SPEECH, "no speech"));
        }
    };

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    /**
     * The words the user "says" next: taken by the recogniser that is listening, or by the next
     * one that starts.
     */
    public static synchronized void setTypedInput(String text) {
        if (listening != null) {
            listening.hear(text);
        } else {
            typedInput = text;
        }
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public int startListening(RecognizerListener recognizerListener) {
        cancel();
        String text;
        synchronized (SpeechRecognizer.class) {
            listener = recognizerListener;
            listening = this;
            text = typedInput;
            typedInput = null;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
            }
        });
        if (text != null) {
            hear(text);
        } else {
            handler.postDelayed(silence, silenceMillis());
        }
        return 0;
    }

    public boolean isListening() {
        synchronized (SpeechRecognizer.class) {
            return listening == this;
        }
    }

    public void cancel() {
        stop();
    }

    private void hear(String text) {
        handler.removeCallbacks(silence);
        final RecognizerResult result = new RecognizerResult(resultJson(text));
        handler.post(new Runnable() {
            @Override
            public void run() {
                RecognizerListener l = listener;
                stop();
                l.onEndOfSpeech();
                l.onResult(result, true);
            }
        });
    }

    private void stop() {
        handler.removeCallbacksAndMessages(null);
        synchronized (SpeechRecognizer.class) {
            if (listening == this) {
                listening = null;
            }
        }
    }

    private long silenceMillis() {
        try {
            return Long.parseLong(parameters.get("vad_bos"));
        } catch (NumberFormatException e) {
            return 4000;
        }
    }

    private static String resultJson(String text) {
        try {
            JSONObject word = new JSONObject().put("sc", 0).put("w", text);
            JSONObject segment = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(word));
            return new JSONObject().put("sn", 1).put("ls", true)
                    .put("ws", new JSONArray().put(segment)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
