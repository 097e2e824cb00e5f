/*
 * Four check boxes are bound by index to parallel arrays of view ids, preference keys and
 * defaults. onCreate loads each box through PrefUtil and tags it with its key, and
 * onCheckedChanged writes the value back by that tag, also switching the push agent for the push
 * key. Clicking either channel row opens ListPreferenceActivity with the row's text, the
 * preference key and the index of the stored channel.
 */
package com.torvizo.wkremote.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.torvizo.wkremote.client.activity.BaseActivity2;
import com.torvizo.wkremote.client.api.RemoteConfig;
import com.torvizo.wkremote.client.widget.ListPreferenceActivity;
import com.umeng.message.PushAgent;

import java.util.List;

/**
 * Settings: the switches the app reads (push messages, the speed ball, HOME also opening the
 * launcher tab, the space key of the notification) and the live and on-demand channel choices.
 */
public class SettingActivity extends BaseActivity2 implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {

    // The switch views, their preference keys and defaults, in the same order.
    static final int[] SWITCH_IDS = {R.id.setting_push, R.id.setting_speedball, R.id.setting_intenttohome,
            R.id.setting_spacetag};
    /**
     * Index i of all three arrays belongs to the same switch, so a new switch must be added to
     * each at the same place. A keys or defaults array shorter than SWITCH_IDS would throw inside
     * the onCreate loop.
     */
    static final String[] SWITCH_KEYS = {"switchpushmsg", "switchspeedball", "intenttohome", "switchspacetag"};
    static final boolean[] SWITCH_DEFAULTS = {true, true, false, true};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(R.string.settings_title);
        for (int i = 0; i < SWITCH_IDS.length; i++) {
            CheckBox box = (CheckBox) findViewById(SWITCH_IDS[i]);
            // setChecked runs before the listener is attached, so loading the stored state neither
            // writes it back nor toggles push.
            box.setChecked(PrefUtil.getBoolean(this, SWITCH_KEYS[i], SWITCH_DEFAULTS[i]));
            // The key rides on the view's tag so that one listener can serve every switch without
            // a lookup by id.
            box.setTag(SWITCH_KEYS[i]);
            box.setOnCheckedChangeListener(this);
        }
        findViewById(R.id.setting_live_channel).setOnClickListener(this);
        findViewById(R.id.setting_video_channel).setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        String key = (String) button.getTag();
        // The flag is stored before the push agent is switched, so the preference is written
        // whatever the push call then does.
        PrefUtil.putBoolean(this, key, checked);
        if ("switchpushmsg".equals(key)) {
            if (checked) {
                PushAgent.getInstance(this).enable();
            } else {
                PushAgent.getInstance(this).disable();
            }
        }
    }

    /**
     * Opens the channel list of the row, checked at the stored channel key (the first when none).
     */
    @Override
    public void onClick(View v) {
        // Any view other than the live row is treated as the video row.
        boolean live = v.getId() == R.id.setting_live_channel;
        String key = live ? "live_channel" : "video_channel";
        List<RemoteConfig.ChannelItem> channels = live ? RemoteConfig.getInstance().getLiveChannels()
                : RemoteConfig.getInstance().getVideoChannels();
        String current = PrefUtil.getString(this, key);
        int position = 0;
        // The loop does not stop at a match, so with repeated keys the last match wins, and with
        // no match the position stays 0, the first item. Example: stored key b among items a, b, c
        // gives position 1.
        for (int i = 0; i < channels.size(); i++) {
            if (current.equals(channels.get(i).key)) {
                position = i;
            }
        }
        // The clicked row is cast to TextView so that its label becomes the list screen's title.
        startActivity(new Intent(this, ListPreferenceActivity.class)
                .putExtra("title", ((TextView) v).getText())
                .putExtra("key", key)
                .putExtra("checkedPosition", position));
    }
}
