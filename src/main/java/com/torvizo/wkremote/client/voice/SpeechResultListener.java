/*
 * Forwards recognizer callbacks to the dialog as handler messages: speech start, errors, volume
 * levels and, on the last chunk, the assembled text without punctuation. Parsed chunks accumulate
 * in SpeechManager's shared buffer between onBeginOfSpeech and the final result.
 */
package com.torvizo.wkremote.client.voice;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import java.util.regex.Pattern;

final class SpeechResultListener implements RecognizerListener {

    final SpeechManager manager;

    SpeechResultListener(SpeechManager manager) {
        this.manager = manager;
    }
    
    @Override
    public void onBeginOfSpeech() {
        manager.handler.sendEmptyMessage(VoiceDialog.MSG_SPEECH_BEGIN);
        // Each utterance starts with an empty buffer, so earlier text is not prepended.
        manager.resultBuffer.setLength(0);
    }

    @Override
    public void onError(final SpeechError error) {
        manager.handler.sendEmptyMessage(VoiceDialog.MSG_RECOGNIZE_FAILED);
    }

    @Override
    public void onEndOfSpeech() {

    }

    @Override
    public void onResult(final RecognizerResult result, final boolean isLast) {
        final String text = SpeechManager.parseResult(result.getResultString());
        manager.resultBuffer.append(text);

        // Only the final chunk sends text, and only if something was recognized; otherwise nothing
        // is posted.
        if (isLast && !TextUtils.isEmpty(manager.resultBuffer.toString())) {
            Message msg = Message.obtain();
            msg.what = VoiceDialog.MSG_RECOGNIZING_VOICE;
            String result_ = manager.resultBuffer.toString();
            // Removes ASCII and full-width commas, periods, exclamation and question marks and
            // hyphens, so 打开电视。 becomes 打开电视 and can match a VoiceCommands key exactly.
            msg.obj = Pattern.compile("[,.!?，。！？-]").matcher(result_).replaceAll("");
            manager.handler.sendMessage(msg);
        }
    }

    @Override
    public void onVolumeChanged(final int i) {
        final Message msg = Message.obtain();
        msg.what = VoiceDialog.MSG_LISTENING_MESSAGE_COUNTING;
        msg.arg1 = i;
        // The raw level goes out in arg1 after 200 ms; the handler scales it for the progress bar.
        manager.handler.sendMessageDelayed(msg, 200);
    }

    @Override
    public void onEvent(final int i, final int i2, final int i3, final Bundle bundle) {

    }
}
