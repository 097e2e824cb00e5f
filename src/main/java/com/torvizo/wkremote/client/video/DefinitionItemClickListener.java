/*
 * Handles a tap in the definition list. While the activity is resumed, it sends the tapped
 * position to the control router, stores it as the play state's definition, updates the definition
 * label and closes the popup before calling f.a with the position.
 */
package com.torvizo.wkremote.client.video;

import android.view.View;
import android.widget.AdapterView;

import com.umeng.a.f;
import com.torvizo.wkremote.client.video.control.VideoControlRouter;

final class DefinitionItemClickListener implements AdapterView.OnItemClickListener {
    final VideoPlayerControlActivity activity;

    DefinitionItemClickListener(VideoPlayerControlActivity videoPlayerControlActivity) {
        this.activity = videoPlayerControlActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored unless the activity is resumed, so nothing reaches the router or the
        // play state while the screen is paused.
        if (this.activity.resumed) {
            VideoControlRouter.getInstance().sendCommand(Integer.valueOf(position), this.activity.heartCallback);
            this.activity.playState.definition = position;
            // Position 0 never changes the label, and a position past the end of definitionNames
            // is skipped. For example, with three names, position 3 is still sent and stored, but
            // the label keeps its old text.
            if (position > 0 && this.activity.definitionNames.length > position) {
                this.activity.distinct.setText(this.activity.definitionNames[position]);
            }
            if (this.activity.distinctPopup != null && this.activity.distinctPopup.isShowing()) {
                this.activity.distinctPopup.dismiss();
            }
            f.a(this.activity, "video_control_definition", position);
        }
    }
}
