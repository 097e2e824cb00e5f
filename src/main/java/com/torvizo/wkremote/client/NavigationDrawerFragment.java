/*
 * Navigation drawer that shows the menu items as pages of up to 8 buttons in a ViewPager. It also
 * shows a badge with the unread push message count and fixed entries such as settings, message
 * center and CaptureActivity. loadItems builds the item list from MenuItems.items, minus any title
 * found in RemoteConfig's base URL list, and sets pageCount. It runs on create, on resume, and
 * whenever the otto bus posts Defaults while the fragment is resumed. The badge's shown state is
 * kept in the "preference" SharedPreferences under message_center_redpoint, and unread rows are
 * those whose action is "NO". Clicks not handled here go to the host's DrawerItemClickListener.
 */
package com.torvizo.wkremote.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.BaseFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.a.f;
import com.torvizo.wkremote.client.DBEntityClass.PushMessage;
import com.torvizo.wkremote.client.api.Defaults;
import com.torvizo.wkremote.client.api.RemoteConfig;
import com.torvizo.wkremote.client.api.VersionChecker;
import com.torvizo.wkremote.client.event.EventBusHolder;
import com.torvizo.wkremote.client.menu.MenuItems;
import com.torvizo.wkremote.client.widget.DrawerButtonsFragment;
import com.torvizo.wkremote.client.widget.guidepage.CirclePageIndicator;
import com.torvizo.wkremote.client.zxing.CaptureActivity;

import java.util.Iterator;
import java.util.List;

public class NavigationDrawerFragment extends BaseFragment implements View.OnClickListener{

    private DrawerItemClickListener drawerListener;
    private int pageCount;
    private DrawerPagerAdapter pagerAdapter;
    private List<MenuItems.MenuItem2> menuItems;

    private TextView redPointView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadItems();
    }

    /**
     * Works on a clone, so removing items leaves the shared MenuItems.items list untouched.
     */
    private void loadItems() {
        menuItems =  (List<MenuItems.MenuItem2>) MenuItems.items.clone();
        List<String> baseList = RemoteConfig.getInstance().getBaseUrl();
        if(baseList!=null){
            // Every item whose title equals any base URL entry is dropped; null entries match
            // nothing.
            for(int i=0;i<baseList.size();i++){
                String title = baseList.get(i);
                Iterator<MenuItems.MenuItem2> iterator = menuItems.iterator();
                while (iterator.hasNext()) {
                    MenuItems.MenuItem2 menuItem = iterator.next();
                    if(title!=null && title.equals(menuItem.title)){
                        iterator.remove();
                    }
                }
            }
        }
        // pageCount is the ceiling of size / 8. Examples: 17 items give 2 + 1 = 3 pages, 16 give
        // exactly 2, and 0 give none.
        if(menuItems.size()%8!=0){
            pageCount = menuItems.size()/8+1;
        }else{
            pageCount =  menuItems.size()/8;
        }
    }

    @com.squareup.otto.Subscribe
    public void OnlineConfigSuccess(Defaults d) {
        loadItems();
        if(pagerAdapter!=null){
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The fragment is registered only while resumed, so config events posted in the background
        // are missed; the refresh in onResume makes up for them.
        EventBusHolder.getBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBusHolder.getBus().register(this);
        // refresh the menu pages
        OnlineConfigSuccess(null);
    }

    @SuppressLint("ShowToast")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        redPointView = (TextView) root.findViewById(R.id.message_center_redpoint);
        // The badge starts from the stored flag. When shown, it displays the unread count; with no
        // unread rows it keeps its layout text.
        boolean hasNewMessage = getActivity().getSharedPreferences("preference",Context.MODE_PRIVATE).getBoolean("message_center_redpoint",false);
        if(!hasNewMessage) {
            redPointView.setVisibility(View.INVISIBLE);
        } else {
            redPointView.setVisibility(View.VISIBLE);
            List<PushMessage> unreadMessages =PushMessage.find(PushMessage.class,"action = ?","NO");
            if (null != unreadMessages && unreadMessages.size() > 0) {
                redPointView.setText(String.valueOf(unreadMessages.size()));
            }
        }
        setClickListener(root, R.id.settings);
        setClickListener(root, R.id.feedback);
        setClickListener(root, R.id.share);
        setClickListener(root, R.id.about);
        setClickListener(root, R.id.tv_settings);
        setClickListener(root, R.id.message_center_menu);
        setClickListener(root, R.id.drawer_rq_code);
        ViewPager viewPager = (ViewPager)root.findViewById(R.id.viewpager);
        pagerAdapter = new DrawerPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        CirclePageIndicator circlePageIndicator = (CirclePageIndicator)root.findViewById(R.id.indicator);
        circlePageIndicator.setViewPager(viewPager);
        circlePageIndicator.setFillColor(getResources().getColor(R.color.drawer_indicator_selected));
        circlePageIndicator.setPageColor(getResources().getColor(R.color.drawer_indicator_normal));
        circlePageIndicator.setStrokeWidth(0.0f);
        // The page indicator appears only when the items need more than one page, that is, more
        // than 8 items.
        circlePageIndicator.setVisibility(menuItems.size()>8?View.VISIBLE:View.INVISIBLE);
        return root;
    }

	/**
	 * When isViewOpend is false, the badge shows the current unread count and the flag is stored
	 * as true. When it is true, the badge is hidden and false is stored, so the state carries into
	 * the next onCreateView. Does nothing before the view exists or after the fragment is
	 * detached.
	 */
	public final void updateRedPoint(boolean isViewOpend) {
		if(redPointView == null || getActivity() == null) {
			return;
		}
		if(!isViewOpend) {
            List<PushMessage> unreadMessages =PushMessage.find(PushMessage.class,"action = ?","NO");
            if (null != unreadMessages && unreadMessages.size() > 0) {
                redPointView.setText(String.valueOf(unreadMessages.size()));
            }
            redPointView.setVisibility(View.VISIBLE);
			getActivity().getSharedPreferences("preference",Context.MODE_PRIVATE).edit().putBoolean("message_center_redpoint",true).apply();
		} else {
			redPointView.setVisibility(View.INVISIBLE);
			getActivity().getSharedPreferences("preference",Context.MODE_PRIVATE).edit().putBoolean("message_center_redpoint",false).apply();
		}
	}

    private void setClickListener(View container, int id ) {
        container.findViewById(id).setOnClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hosts that don't implement the interface leave drawerListener null, and default-case
        // clicks are then ignored.
        if (activity instanceof DrawerItemClickListener) {
           drawerListener = (DrawerItemClickListener)activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        drawerListener = null;
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = getActivity();
        switch (v.getId()) {
            case  R.id.message_center_menu :
                // The badge is cleared before the message center opens, so it stays hidden when
                // the user returns.
                updateRedPoint(true);
                startActivity(new Intent(getActivity(), MessageCenterActivity.class));
                break;
            case  R.id.settings :
                ((MainActivity2)getActivity()).closeDrawer();
                Intent intent = new Intent(activity, SettingActivity.class);
                startActivity(intent);
                f.a(activity,"menu_settings");
                break;
            case R.id.tv_settings:
                f.a(getActivity(),"menu_open_setting");
                // The check's result arrives in upgradeCallback below.
                VersionChecker.getInstance().checkVersion(getActivity(), 142, getActivity().getSupportFragmentManager(), getActivity().getString(R.string.opensetting_server_outdated_msg), getActivity().getString(R.string.opensetting_upgrade_msg), upgradeCallback);
                break;

            case R.id.drawer_rq_code:
                startActivity(new Intent(getActivity(), CaptureActivity.class));
                break;

            default:
                if (drawerListener != null) {
                    drawerListener.onDrawerItemSelected(v.getId());
                }
                break;
        }
    }
    /**
     * Time of the last handled upgrade callback; starting at 0 lets the first one through.
     */
    long lastUpdate = 0;
    VersionChecker.ResultCallback upgradeCallback = new VersionChecker.ResultCallback() {
        @Override
        public void onResult(boolean shouldUpdate) {
            // Runs when the TV server is up to date. Result callbacks within 100 ms of the last
            // handled one are ignored, so a burst triggers only one upgrade check.
            if (!shouldUpdate && System.currentTimeMillis() - lastUpdate > 100) {
                lastUpdate = System.currentTimeMillis();
                OnlineConfigManager.getInstance(getActivity()).checkUpgrade(true);
            }
        }
    };

    public interface DrawerItemClickListener {
        public void onDrawerItemSelected(int viewId);
    }

    private final class DrawerPagerAdapter extends FragmentPagerAdapter {
        public DrawerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page stale, so notifyDataSetChanged after loadItems makes
            // ViewPager re-evaluate its pages and pick up a changed pageCount.
            return POSITION_NONE;
        }
        @Override
        public Fragment getItem(int position) {
            // Each page fragment receives its own index and the total page count.
            return DrawerButtonsFragment.newInstance(position,pageCount);
        }
    }
}
