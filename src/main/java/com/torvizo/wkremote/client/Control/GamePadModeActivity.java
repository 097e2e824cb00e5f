package com.torvizo.wkremote.client.Control;

import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;

import com.torvizo.wkremote.client.Control.gamepad.GamePadView;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.activity.BaseActivity;

/**
 * Full-screen game pad (drawer item 5): the pad's keys go to the TV through GamePadInputListener.
 */
public class GamePadModeActivity extends BaseActivity {
    /**
     * Last key sent; cleared once keys stop for 250 ms, so the next press of it vibrates again.
     */
    int flag;
    final Handler handler = new Handler();
    final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            flag = 0;
        }
    };
    private Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamepad_mode);
        GamePadView padView = (GamePadView) findViewById(R.id.gamepad_view);
        padView.setPadKeyCallback(new GamePadInputListener(this));
    }

    final Vibrator getVibrator() {
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }
        return vibrator;
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
