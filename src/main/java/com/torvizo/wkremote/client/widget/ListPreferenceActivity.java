package com.torvizo.wkremote.client.widget;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.a.f;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.activity.BaseActivity2;
import com.torvizo.wkremote.client.api.RemoteConfig;

import java.util.List;

public class ListPreferenceActivity extends BaseActivity2
{
    int checkedPosition;
    String key;
    List<RemoteConfig.ChannelItem> channels;
    
    /**
     * The adapter and listener get this activity at field init, before onCreate has set channels,
     * so they must read them lazily.
     */
    private BaseAdapter adapter = new ListPreferenceAdapter(this); 
    private AdapterView.OnItemClickListener itemClickListener = new ListPreferenceItemClickListener(this);

    // Reports the checked channel and stores its key under the preference key
    static void saveSelection (ListPreferenceActivity activity)
    {
        // Index comes from the intent extra or the adapter; an out-of-range value throws here, and
        // channels is null when the key matched neither branch.
        String name = activity.channels.get(activity.checkedPosition).name;
        // Only the two known keys are reported to analytics; any other key is still saved below.
        if (activity.key.equals("live_channel"))
        {
            f.a(activity, "SETTING_LIVE_CHANNEL_CHANGED", name);
        }
        else if (activity.key.equals("video_channel"))
        {
            f.a(activity, "SETTING_VOD_CHANNEL_CHANGED", name);
        }
        // Mode 0 is MODE_PRIVATE; apply() writes asynchronously, so the value may not be on disk
        // when this returns.
        // The key is stored, as the remote config stores it and the video and live queries read it.
        SharedPreferences.Editor editor = activity.getSharedPreferences("preference", 0).edit();
        editor.putString(activity.key, activity.channels.get(activity.checkedPosition).key);
        editor.apply();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_preference_activity);

        Intent i = getIntent();
        CharSequence title = i.getCharSequenceExtra("title");
        setTitle(title);
        getSupportActionBar().setElevation(0);
        key = i.getStringExtra("key");
        // Defaults to the first row when the caller sends no position.
        checkedPosition = i.getIntExtra("checkedPosition", 0);
        // A missing "key" extra makes key null and this call throws.
        if (key.equals("live_channel"))
        {
            channels = RemoteConfig.getInstance().getLiveChannels();
        }
        else if (key.equals("video_channel"))
        {
            channels = RemoteConfig.getInstance().getVideoChannels();
        }

        ListView lp = (ListView)findViewById(R.id.lv_preference);

        lp.setAdapter(adapter);
        lp.setOnItemClickListener(itemClickListener);
    }

    // ViewHolder for list rows
    public final class ViewHolder
    {
        TextView title;
        ImageView icon;
    }
}
