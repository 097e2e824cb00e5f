/*
 * Backs the list of search tip strings. setTips replaces the whole list and clear empties it, each
 * notifying the attached view, while getView reuses row views and attaches the shared click
 * listener only once per inflated row.
 */
package com.torvizo.wkremote.client.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The tips shown while typing: one row per tip, whose text view carries the tip as its tag and
 * hands taps to the screen's click listener.
 */
final class HintAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final View.OnClickListener clickListener;
    /**
     * The adapter owns this list: setTips copies the entries in, so later changes to the caller's
     * list don't show until setTips is called again.
     */
    private final List<String> tips = new ArrayList<String>();

    HintAdapter(Context context, View.OnClickListener listener) {
        inflater = LayoutInflater.from(context);
        clickListener = listener;
    }

    void setTips(List<String> list) {
        tips.clear();
        tips.addAll(list);
        notifyDataSetChanged();
    }

    void clear() {
        tips.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tips.size();
    }

    @Override
    public Object getItem(int position) {
        return tips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.global_search_hint_item, parent, false);
            // Set only when a row is inflated; a recycled row already carries the listener, so it
            // isn't added again.
            view.findViewById(R.id.search_hint_item_text).setOnClickListener(clickListener);
        }
        TextView text = (TextView) view.findViewById(R.id.search_hint_item_text);
        text.setText(tips.get(position));
        // The tag is refreshed on every bind, so a recycled row's listener sees the tip of its
        // current position rather than the one the row was first made for.
        text.setTag(tips.get(position));
        return view;
    }
}
