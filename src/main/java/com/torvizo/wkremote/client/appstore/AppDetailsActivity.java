/*
 * Shows one store app, fetched by package name, and lets the user have the TV install it. onCreate
 * hides the content and sends the detail request. DetailCallback then fills the views and the app
 * field, and only after that does the install button do anything. The install goes out as a URL
 * built for the current device and run by a DownloadTask.
 */
package com.torvizo.wkremote.client.appstore;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.ApiUrls;
import com.torvizo.wkremote.client.Util.FileUtil;
import com.torvizo.wkremote.client.activity.BaseActivity2;
import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.api.AppStoreApi;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.event.loader.DownloadTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Details of one store app (extra "baoming" = package name), with a button that has the TV install
 * it.
 */
public final class AppDetailsActivity extends BaseActivity2 implements View.OnClickListener {
    private LinearLayout loadingView;
    private View contentView;
    private ImageView iconView;
    private TextView nameView;
    private TextView infoView;
    private TextView summaryView;
    /**
     * Null until the detail arrives; onClick reads it to build the install URL.
     */
    private AppItem app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_details);
        loadingView = (LinearLayout) findViewById(R.id.ll_loading_progressbar);
        contentView = findViewById(R.id.app_details_content);
        iconView = (ImageView) findViewById(R.id.app_details_icon);
        nameView = (TextView) findViewById(R.id.app_details_name);
        infoView = (TextView) findViewById(R.id.app_details_info);
        summaryView = (TextView) findViewById(R.id.app_details_summary);
        Button installButton = (Button) findViewById(R.id.app_details_install);
        installButton.setOnClickListener(this);
        // The content stays hidden behind the loading view until onObject has filled it, and it
        // stays hidden after an error.
        contentView.setVisibility(View.GONE);
        // Only the effect of this call matters; the instance it returns is not kept.
        AppStoreApi.getInstance(this);
        AppStoreApi.loadDetail(getIntent().getStringExtra("baoming"), new DetailCallback());
    }

    @Override
    public void onClick(View v) {
        // Taps before the detail has loaded, or after the load failed, are ignored.
        if (app == null) {
            return;
        }
        // The size arrives as the text also shown in infoView, and FileUtil.parseSize converts it
        // before it goes into the URL.
        String url = ApiUrls.getInstallUrl(RemoteClient.getDevice(), app.downloadUrl, app.packageName,
                app.title, FileUtil.parseSize(app.size));
        new DownloadTask().tryExecute(new String[]{url});
        com.umeng.a.f.a(this, "APP_STORE_INSTALL_APP", app.packageName);
    }

    /**
     * The detail's data object carries the same keys as a list item.
     */
    final class DetailCallback implements ApiBase.Callback {
        @Override
        public void onObject(JSONObject data) {
            // The reply can come after the screen has been closed, and its views are then left
            // alone.
            if (isFinishing()) {
                return;
            }
            app = new AppItem(data);
            setTitle(app.title);
            nameView.setText(app.title);
            infoView.setText(getString(R.string.app_details_info, app.version, app.size));
            summaryView.setText(app.summary);
            // One default drawable covers loading, failure and an empty icon URL, so the icon slot
            // shows it in all three cases.
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageOnFail(R.drawable.appstore_default);
            builder.showImageOnLoading(R.drawable.appstore_default);
            builder.showImageForEmptyUri(R.drawable.appstore_default);
            ImageLoader.getInstance().displayImage(app.iconUrl, iconView, builder.build());
            loadingView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onArray(JSONArray array) {
        }

        @Override
        public void onError(Throwable error) {
            if (isFinishing()) {
                return;
            }
            // On failure only the spinner goes away; the content stays hidden and app stays null,
            // so onClick keeps returning at once.
            loadingView.setVisibility(View.GONE);
            Toast.makeText(AppDetailsActivity.this, R.string.txt_request_data_failed_retry, Toast.LENGTH_SHORT).show();
        }
    }
}
