/*
 * Backs a list of app updates for the current device. It has a title row with an update-all
 * button, one row per AppItem, then a footer row with a no-updates note and a link to the full app
 * list. getCount, getItem and getItemViewType share one position layout (0 is the title, 1 to n
 * are items, n+1 is the footer), and getView uses getItemViewType to pick a layout and holder. The
 * adapter itself is the click listener for all three rows. onClick sends install requests built by
 * ApiUrls, starts an AppStatTask and passes event names to f.a.
 */
package com.torvizo.wkremote.client.appstore;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.umeng.a.f;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.ApiUrls;
import com.torvizo.wkremote.client.Util.FileUtil;
import com.torvizo.wkremote.client.Util.HttpUtils;
import com.torvizo.wkremote.client.device.DeviceFragmentActivity;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.discovery.RemoteClient;
import com.torvizo.wkremote.client.event.loader.DownloadTask;
import com.torvizo.wkremote.client.stat.AppStatTask;

import java.util.ArrayList;
import java.util.List;

public final class AppStoreListAdapter extends BaseAdapter implements
		View.OnClickListener {

	private static final int ITEM_VIEW_TYPE_UPDATE_TITLE = 0;
	private static final int ITEM_VIEW_TYPE_UPDATE_ITEM = 1;
	private static final int ITEM_VIEW_TYPE_MINE_APP = 2;

	private LayoutInflater inflater;

	/**
	 * Has package access, so other code in this package may read or replace it; getCount, getItem
	 * and getItemViewType tolerate null here.
	 */
	List<AppItem> items;

	private Context context;

	private DisplayImageOptions imageOptions;

	private UpdateAllTask allUpdateTask;
	
	private AppStatTask updateRequest;
	
	public AppStoreListAdapter(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = new ArrayList<AppItem>();
		this.context = context;
		// The options are built once and reused for every row: disk and memory caching, with
		// appstore_default shown while loading, on failure and for an empty URL.
		// resetViewBeforeLoading clears a recycled ImageView so it doesn't show another row's icon
		// first.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheOnDisk(true);
		builder.cacheInMemory(true);
		builder.showImageOnFail(R.drawable.appstore_default);
		builder.showImageOnLoading(R.drawable.appstore_default);
		builder.showImageForEmptyUri(R.drawable.appstore_default);
		builder.displayer(new SimpleBitmapDisplayer());
		builder.resetViewBeforeLoading(true);
		imageOptions = builder.build();
	}

	@Override
	public int getCount() {
		// title row, the update items and the footer row; only the footer when there is no list
		return (items != null ? items.size() + 1 : 0) + 1;
	}

	@Override
	public Object getItem(int position) {
		// Example with 2 items: position 0 is the title and gives null, positions 1 and 2 give
		// items 0 and 1, and position 3 falls past the list and gives null for the footer.
		if (position == 0) {
			return null;
		} else {
			position--;
			if (items != null && items.size() > position) {
				return items.get(position);
			} else {
				position -= items != null ? items.size() : 0;
				if (position == 0) {
				}
				return null;
			}
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		// A recycled convertView already carries the holder for its type, because the list only
		// recycles views between rows of the same type out of the three reported by
		// getViewTypeCount.
		if (convertView == null) {
			switch (viewType) {
			case ITEM_VIEW_TYPE_UPDATE_TITLE:
				convertView = inflater.inflate(
						R.layout.appstore_myapp_update_title, parent, false);
				Button button = (Button) convertView
						.findViewById(R.id.appstore_myapp_btn_allupdate);
				// The title row stores its Button directly as the tag instead of a holder object.
				convertView.setTag(button);
				break;
			case ITEM_VIEW_TYPE_UPDATE_ITEM:
				convertView = inflater.inflate(
						R.layout.appstore_update_list_item, parent, false);
				UpdateItemViewHolder updateHolder = new UpdateItemViewHolder();
				updateHolder.itemImage = (ImageView) convertView
						.findViewById(R.id.appstore_item_image);
				updateHolder.itemName = (TextView) convertView
						.findViewById(R.id.appstore_selected_item_name);
				updateHolder.itemSize = (TextView) convertView
						.findViewById(R.id.appstore_selected_item_size);
				updateHolder.itemInfo = (TextView) convertView
						.findViewById(R.id.appstore_selected_item_info);
				updateHolder.updateButton = (ImageView) convertView
						.findViewById(R.id.appstore_selected_item_update);
				convertView.setTag(updateHolder);
				break;
			case ITEM_VIEW_TYPE_MINE_APP:
				convertView = inflater.inflate(R.layout.appstore_mine_list_item_app, parent, false);
				MineViewHolder mineHolder = new MineViewHolder();
				mineHolder.noUpdateView = (TextView) convertView
						.findViewById(R.id.appstore_mine_app_no_update);
				mineHolder.moreView = (TextView) convertView
						.findViewById(R.id.appstore_mine_app_more);
				convertView.setTag(mineHolder);
				break;
			}
		}
		switch (viewType) {
		case ITEM_VIEW_TYPE_UPDATE_TITLE:
			Button button = (Button) convertView.getTag();
			// With no items the update-all button is disabled and given its pressed background.
			// Otherwise it is enabled and its clicks go to onClick.
			if (items.size() == 0) {
				button.setEnabled(false);
				button.setBackgroundResource(R.drawable.myapp_updatebtn_bg_press);
			} else {
				button.setEnabled(true);
				button.setOnClickListener(this);
				button.setBackgroundResource(R.drawable.myapp_updatebtn_bgs);
			}
			break;
		case ITEM_VIEW_TYPE_UPDATE_ITEM:
			UpdateItemViewHolder updateHolder = (UpdateItemViewHolder) convertView
					.getTag();
			AppItem item = (AppItem) getItem(position);
			ImageLoader.getInstance().displayImage(item.iconUrl, updateHolder.itemImage, imageOptions);
			updateHolder.itemName.setText(item.title);
			updateHolder.itemSize.setText(item.size);
			updateHolder.itemInfo.setText(item.summary);
			// The AppItem is stored on the update button so that onClick can tell which row was
			// tapped.
			updateHolder.updateButton.setTag(item);
			updateHolder.updateButton.setOnClickListener(this);
			break;
		case ITEM_VIEW_TYPE_MINE_APP:
			MineViewHolder mineHolder = (MineViewHolder) convertView.getTag();
			if (items == null || items.isEmpty()) {
				mineHolder.noUpdateView.setVisibility(View.VISIBLE);
			} else {
				mineHolder.noUpdateView.setVisibility(View.GONE);
			}
			mineHolder.moreView.setOnClickListener(this);
			break;
		}

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.appstore_selected_item_update:
			AppItem item = (AppItem) v.getTag();
			// The result of FileUtil.parseSize(item.size) becomes the last argument of the install
			// URL, the same as in UpdateAllTask.
			String savePath = FileUtil.parseSize(item.size);
			String url = ApiUrls.getInstallUrl(RemoteClient.getInstance().getDevice(),
					item.downloadUrl, "", item.title, savePath);
			new DownloadTask().tryExecute(new String[] { url });
			// A new statistics request starts only when none is running, so rapid taps don't stack
			// requests; updateRequest is shared with the update-all branch.
			if (updateRequest == null || updateRequest.status != AsyncTask.Status.RUNNING) {
				updateRequest = new AppStatTask(context, "1",
						"21", new String[] { item.packageName });
				updateRequest.start();
			}
			f.a(context, "APP_STORE_UPDATE_SINGLE_APP", item.packageName);
			break;
		case R.id.appstore_myapp_btn_allupdate:
			// The items are copied so the background task walks a snapshot even if this.items is
			// replaced while it runs. A tap while the task is still running starts no second task.
			if (this.items != null && (allUpdateTask == null || allUpdateTask.getStatus() != AsyncTask.Status.RUNNING)) {
				List<AppItem> items = new ArrayList<AppItem>();
				for (AppItem appItem : this.items) {
					items.add(appItem);
				}
				allUpdateTask = new UpdateAllTask(items);
				allUpdateTask.execute();
			}
			
			if (updateRequest == null || updateRequest.status != AsyncTask.Status.RUNNING) {
				updateRequest = new AppStatTask(
						context,
						"8",
						"21",
						new String[] { "allpkg" });
				updateRequest.start();
			}
			// The toast and the event call run on every tap, even when no new task was started.
			Toast.makeText(context,
					context.getString(R.string.appstore_all_update_toast),
					Toast.LENGTH_SHORT).show();
			f.a(context, "APP_STORE_UPDATE_ALLAPP");
			break;
		case R.id.appstore_mine_app_more:
			DeviceInfo device = RemoteClient.getInstance().getDevice();
			// Without a device address, the user is sent to the device screen instead of the app
			// list.
			if (device != null && device.address != null) {
				Intent intent = new Intent(context, AppUninstallActivity.class);
				context.startActivity(intent);
				f.a(context, "appstore_mine_look_more_app");
			} else {
				Intent intent = new Intent(context, DeviceFragmentActivity.class);
				context.startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends one blocking HTTP GET per item on a background thread and skips items with an empty
	 * download URL. The device is read from RemoteClient for each item, so every URL targets
	 * whichever device is current at that moment.
	 */
	private final class UpdateAllTask extends AsyncTask<String, Void, Boolean> {
		
		List<AppItem> items;
		
		public UpdateAllTask(List<AppItem> items) {
			super();
			this.items = items;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			if (items == null)
				return true;
			for (AppItem item : items) {
				if (!TextUtils.isEmpty(item.downloadUrl)) {
					String savePath = FileUtil.parseSize(item.size);
					
					String url = ApiUrls.getInstallUrl(RemoteClient.getInstance()
							.getDevice(), item.downloadUrl, "", item.title,
							savePath);
					
					HttpUtils.httpGet(url);
				}
			}
			return null;
		}
		
	}

	@Override
	public int getItemViewType(int position) {
		// Uses the same layout as getItem. Example with 2 items: 0 is the title, 1 and 2 are
		// update items, and 3 leaves index 0 after subtracting 2, so it is the footer.
		if (position == 0) {
			return ITEM_VIEW_TYPE_UPDATE_TITLE;
		} else {
			int index = position - 1;
			if (items != null && items.size() > index) {
				return ITEM_VIEW_TYPE_UPDATE_ITEM;
			} else {
				index -= items != null ? items.size() : 0;
				if (index == 0) {
					return ITEM_VIEW_TYPE_MINE_APP;
				}
				return position;
			}
		}
	}
	
	private final class UpdateItemViewHolder {
		public ImageView itemImage;

		public TextView itemName;

		public TextView itemSize;

		public TextView itemInfo;

		public ImageView updateButton;
	}
	
	private final class MineViewHolder {
		public TextView noUpdateView;
		public TextView moreView;
	}
}
