/*
 * Turns the text in one box into remote key presses: on send, the virtual keyboard map converts
 * the characters into key events, the key code of each down event goes to ControllerManager, ENTER
 * follows and the screen closes.
 */
package com.torvizo.wkremote.client.activity;

import android.os.Bundle;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.control.ControllerManager;

/**
 * Text input the TV asked for: the typed text goes to the TV key by key, as the key events of the
 * virtual keyboard map, followed by ENTER.
 */
public class TvInputActivity extends BaseActivity implements View.OnClickListener {
    EditText inputView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_input);
        inputView = (EditText) findViewById(R.id.tv_input_text);
        findViewById(R.id.tv_input_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // getEvents returns null when some character has no key sequence on this map, and then
        // only ENTER is sent.
        KeyEvent[] events = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD)
                .getEvents(inputView.getText().toString().toCharArray());
        if (events != null) {
            for (KeyEvent event : events) {
                // Each character gives a down and an up event, so keeping only ACTION_DOWN sends
                // each key once; for "a1" the codes sent are A and 1.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    ControllerManager.getInstance().handleKey(event.getKeyCode());
                }
            }
        }
        ControllerManager.getInstance().handleKey(KeyEvent.KEYCODE_ENTER);
        finish();
    }
}
