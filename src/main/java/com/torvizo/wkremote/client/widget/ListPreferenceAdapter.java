/*
 * Supplies the rows of ListPreferenceActivity's channel list, one per entry in activity.channels,
 * each showing the channel name and a check mark only on the activity's checkedPosition.
 */
package com.torvizo.wkremote.client.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.RemoteConfig.ChannelItem;

final class ListPreferenceAdapter extends BaseAdapter {

    final ListPreferenceActivity activity;

    ListPreferenceAdapter(ListPreferenceActivity listPreferenceActivity) {
        this.activity = listPreferenceActivity;
    }

    @Override
    public final int getCount() {
        // The count is read from the activity's list on every call.
        return this.activity.channels.size();
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ListPreferenceActivity.ViewHolder holder;
        // A new row gets an empty ViewHolder; ViewHolder is an inner class of the activity, so it
        // is created through that instance.
        if (view == null) {
            view = this.activity.getLayoutInflater().inflate(
                    R.layout.setting_listview__videoitem, parent, false);
            view.setTag(this.activity.new ViewHolder());
        }
        holder = (ListPreferenceActivity.ViewHolder) view.getTag();
        // The holder's views are looked up again on every call, recycled rows included.
        holder.icon = (ImageView) view.findViewById(R.id.setting_listview_check);
        holder.title = (TextView) view.findViewById(R.id.setting_listview_name);
        // Each element of channels must be a ChannelItem or this cast throws.
        String title = ((ChannelItem) this.activity.channels.get(position)).name;
        holder.title.setText(title);
        // Comparing against checkedPosition on every bind keeps a recycled row from carrying a
        // stale check mark.
        holder.icon
                .setVisibility(this.activity.checkedPosition == position ? View.VISIBLE : View.GONE);
        return view;
    }
}
