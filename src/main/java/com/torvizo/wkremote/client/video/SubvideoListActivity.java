/*
 * Shows a grid of items for the category id passed in the "to" intent extra, and requests the list
 * again on every onResume through DianboApi.loadCategory with a SubvideoListCallback. VideoAdapter
 * and onItemClick both read the shared items list. Clicking an item opens VideoDetailsTabAct with
 * that item's fields, but only when RemoteClient reports a device with an address; otherwise a
 * toast is shown. Image options are built once in onCreate, and the "video_jumpto_videochannel"
 * extra picks both a downloader extra and the view wrapper used when loading each picture.
 */
package com.torvizo.wkremote.client.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.torvizo.wkremote.client.Control.FloatDpadController;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.activity.BaseActivity2;
import com.torvizo.wkremote.client.api.ContentLengthImageDownloader;
import com.torvizo.wkremote.client.api.DianboApi;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;

import java.util.List;

/**
 * <p>
 * 点播分类列表表单类。显示点播分类列表信息。在onCreate的时候只是获取了控件，网络数据在onResume中加载。
 * </p>
 */
public class SubvideoListActivity extends BaseActivity2 implements AdapterView.OnItemClickListener {

	 /**
	  * When this is empty a toast is shown, but onResume still calls loadCategory with it.
	  */
	 String targetId;
	 GridView gridView;
    VideoAdapter adapter;
    /**
     * Indexed directly by position in getCount, getView and onItemClick, so it must be non-null
     * and match the grid whenever these run.
     */
    List<VideoInfo.RecommendItem> items;
	boolean resumed;
	private String channel;
	private DisplayImageOptions displayOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subvideo_list);
		// Created before any showToast call so that the empty-id warning below can reuse it.
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		gridView = (GridView) findViewById(R.id.gv_subvideo_list);
		gridView.setOnItemClickListener(this);
		Intent i = getIntent();
		String title = i.getStringExtra("video_jumpto_titlename");
		if (!TextUtils.isEmpty(title)) {
			setTitle(title);
		} else {
			setTitle("\u70ed\u95e8");
		}
		targetId = i.getStringExtra("to");
		if (TextUtils.isEmpty(targetId)) {
			showToast(getString(R.string.txt_request_data_failed_retry));
		}
		
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// Memory-only caching. RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888,
		// halving the bitmap memory of a full grid.
		builder.cacheOnDisk(false);
		builder.cacheInMemory(true);
		builder.showImageOnFail(R.drawable.default_video);
		builder.showImageOnLoading(R.drawable.default_video);
		builder.showImageForEmptyUri(R.drawable.default_video);
		builder = builder.bitmapConfig(Bitmap.Config.RGB_565);
		builder.imageScaleType(ImageScaleType.EXACTLY);
		builder.displayer(new SimpleBitmapDisplayer());
		// Recycled grid cells are cleared first, so an old picture does not stay visible while the
		// new one loads.
		builder.resetViewBeforeLoading(true);

		channel = i.getStringExtra("video_jumpto_videochannel");
		// The isEmpty check guards against a null channel before equals is called.
		if (!TextUtils.isEmpty(channel) && channel.equals("tuzi")) {
			builder.extraForDownloader(new ContentLengthImageDownloader.ImageExtra("!125x174"));
		}
		displayOptions = builder.build();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		com.umeng.a.f.a("SubvideoListActivity");
		com.umeng.a.f.b(this);
		FloatDpadController.getInstance(this).showIcon();
		DianboApi.getInstance(this);
		// Runs on every resume, so returning from the details screen fetches the category again.
		DianboApi.loadCategory(targetId, new SubvideoListCallback(this));
	}

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
		com.umeng.a.f.b("SubvideoListActivity");
		com.umeng.a.f.a(this);
		FloatDpadController.getInstance(this).removeIcon();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final VideoInfo.RecommendItem item = items.get(position);
		RemoteClient.getInstance();
		DeviceInfo device = RemoteClient.getDevice();
		// Both the device and its address must be present to open the details screen.
		if (device != null && device.address != null) {
			Intent intent = new Intent(this, VideoDetailsTabAct.class);
			intent.putExtra("vid", item.vid);
			intent.putExtra("itemname", item.itemName);
			intent.putExtra("pic", item.pic);
			intent.putExtra("type", item.type);
			intent.putExtra("starring", item.starring);
			intent.putExtra("from", item.from);
			intent.putExtra("intent", item.intentData);
			intent.putExtra("srcpage", "dianbo");
			startActivity(intent);
		} else {
			com.umeng.a.f.a(this, "push_tuzi_apk_failed_device_null");
			Toast.makeText(this, getString(R.string.txt_device_is_null_connect_first), Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * <p>复用的弹出框，避免频繁弹出多个Toast</p>
     */
    private Toast toast;

    void showToast(String toastText) {
        // Reuses the single Toast. Repeated calls replace its text instead of stacking several
        // toasts.
        if (toast != null) {
            toast.setText(toastText);
            toast.show();

        }
    }

    /**
     * 保存列表项中的控件
     */
    private static final class ViewHolder {
        TextView titleView;
        ImageView iconView;

    }

    /**
     * 点播展现适配器。
     */
    final class VideoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * 复用convertView，控件保存在ViewHolder中
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View v = null;
            // Inflates a new cell only when there is no view to recycle; a recycled view gets its
            // ViewHolder back from the tag set here.
            if (convertView == null) {
                //绘制convertView
                v = getLayoutInflater().inflate(R.layout.item_subvideo_list, parent, false);
                holder = new ViewHolder();
                holder.iconView = (ImageView) v.findViewById(R.id.iv_video_icon);
                holder.titleView = (TextView) v.findViewById(R.id.tv_video_name);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleView.setText(items.get(position).itemName);
            String picurl = items.get(position).pic;
            ImageView imageview = holder.iconView;
            // "tuzi".equals is null-safe for a missing channel. Other channels load through
            // VideoListFragment.CappedImageViewAware instead of the raw ImageView.
            if ("tuzi".equals(channel)) {
            	ImageLoader.getInstance().displayImage(picurl, imageview, displayOptions);
            } else {
            	ImageLoader.getInstance().displayImage(picurl,
            			new VideoListFragment.CappedImageViewAware(imageview),
            			displayOptions);
            }
            return v;
        }
    }

}
