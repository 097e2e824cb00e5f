/*
 * onCreate sets the title bar theme before super.onCreate, then replaces the support action bar's
 * content with a custom layout and keeps its back, title and right views in fields. Subclasses
 * change those views through the setters, and onTitleChanged mirrors every setTitle into the
 * custom title. The back button calls onBackPressed until a subclass sets another listener.
 */
package com.torvizo.wkremote.client.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;

/**
 * Base of the activities with the app's title bar: a back button, the title and an optional
 * right button (text or icon), shown as the action bar's custom view.
 */
public class BaseActivity2 extends ActionBarActivity {

    View actionbarBackView;
    TextView actionbarTitleView;
    public TextView actionbarRightView;

    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate, because the window and its action bar are
        // set up from the theme in place at that point.
        setTheme(R.style.TitleBarTheme);
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // Showing only the custom option hides the default title and home views, leaving the
        // custom layout alone on the bar.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_title_bar);
        View bar = actionBar.getCustomView();
        actionbarBackView = bar.findViewById(R.id.about_actionbar_back);
        actionbarTitleView = (TextView) bar.findViewById(R.id.actionbar_title);
        actionbarRightView = (TextView) bar.findViewById(R.id.actionbar_right);
        actionbarBackView.setOnClickListener(backClickListener);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // The field is only filled once onCreate has found the view, so a title change before then
        // is skipped here.
        if (actionbarTitleView != null) {
            actionbarTitleView.setText(title);
        }
    }

    /** Hands the back button to the activity's own click handler, when it has one. */
    public void setupActionBar(Activity activity) {
        // Activities that do not implement OnClickListener keep the default back behaviour.
        if (activity instanceof View.OnClickListener) {
            setBackClickListener((View.OnClickListener) activity);
        }
    }

    public void setBackClickListener(View.OnClickListener listener) {
        // This replaces the default listener rather than adding to it, so onBackPressed no longer
        // runs unless the new listener calls it.
        actionbarBackView.setOnClickListener(listener);
    }

    public void setRightButtonIcon(int resId) {
        // The icon goes in the left drawable slot of the text view, and the button is made visible
        // here so callers need not do it.
        actionbarRightView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        actionbarRightView.setVisibility(View.VISIBLE);
    }

    public void setRightButtonClickListener(View.OnClickListener listener) {
        actionbarRightView.setOnClickListener(listener);
    }
}
