/*
 * Runs voice commands end to end. Each test starts the app with a box picked. say opens the voice
 * dialog and feeds words to the speech recognizer, and the test then waits for what the box logs
 * or for the dialog's message. The previous dialog must close before say opens another, so
 * commands run one at a time.
 */
package com.torvizo.wkremote.client.voice;

import static com.torvizo.wkremote.client.AppRun.until;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.iflytek.cloud.SpeechRecognizer;
import com.torvizo.wkremote.client.AppRun;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Voice commands from the remote tab's voice button, the words given to the speech stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    private MainActivity2 main;

    @Before
    public void setUp() throws Exception {
        main = AppRun.start();
        AppRun.pickBox(main);
    }

    @After
    public void tearDown() {
        AppRun.stopStandIns();
    }

    /** Opens the voice dialog, says the words (none: silence) and returns its message line. */
    private TextView say(String words) throws Exception {
        // Without this wait, findFragmentByTag could return the previous command's dialog.
        until("the voice dialog closed", 5000, () -> main.getSupportFragmentManager().findFragmentByTag("voice_dialog") == null);
        main.findViewById(R.id.voice_normal_new).performClick();
        AppRun.frames(main);
        VoiceDialog dialog = (VoiceDialog) main.getSupportFragmentManager().findFragmentByTag("voice_dialog");
        if (words != null) {
            // With null, no words are set, so the recogniser is left with nothing to hear.
            SpeechRecognizer.setTypedInput(words);
        }
        return (TextView) dialog.getDialog().findViewById(R.id.voice_message);
    }

    @Test
    public void phrasesSendTheirKeyOrActionToTheBox() throws Exception {
        // A command of the phone's own table is a key: back.
        say("返回");
        // A key goes over UDP rather than HTTP.
        AppRun.boxReceived("udp 2081 port=12305 arg1=4 ", 5000);

        TextView message = say("open player");
        AppRun.boxReceived("http open action=open&pkg=com.standin.player", 5000);
        // The dialog's message names the app it opens.
        assertEquals("Opening Player", message.getText().toString());

        // An app the box lacks: it installs the store's APK and opens it.
        say("open chess");
        // The box reports the store's app as opened once it has installed it.
        AppRun.boxReceived("opened com.standin.chess", 10000);

        // A video plays from its source on the box.
        say("play harbour heist");
        AppRun.boxReceived("http tuzi_vod action=tuzi_vod&vtype=1&vid=tz-201", 10000);

        // A live channel opens through its app's intent, which the box installs first.
        say("open world news");
        AppRun.boxReceived("http intent", 10000);
        AppRun.boxReceived("installed com.standin.newslive", 5000);
    }

    @Test
    public void silenceAndUnknownWordsSayWhatWentWrong() throws Exception {
        TextView message = say(null);
        // Until then, the dialog shows a tip from the cloud's clues.
        until("the tip", 5000, () -> message.getText().toString().matches("Try saying: (?!open\\S).+"));
        until("the message", 8000, () -> message.getText().toString().equals("Nothing was recognised, please try again"));

        TextView unknown = say("open zzz");
        // The unknown name is echoed back in quotes.
        until("the error", 5000, () -> unknown.getText().toString().equals("Nothing is called \"zzz\""));
    }
}
