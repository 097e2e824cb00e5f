/*
 * Launch screen that counts every launch and then either goes straight to MainActivity2 or, on the
 * first launch, shows a paged guide. Both the count and the first-launch flag live in the private
 * "preference" store. On the first launch it also asks the launcher for a home-screen shortcut and
 * wires a ViewPager to a CirclePageIndicator. It then clears the flag so later launches skip the
 * guide. Page changes reach onPageSelected, which hides the indicator on the last page.
 */
package com.torvizo.wkremote.client.widget.guidepage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torvizo.util.ChannelUtil;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;

public class SplashActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
	private CirclePageIndicator indicator;//页面指示器  
	private SplashPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		
		//umeng
		String channelName = ChannelUtil.getChannel(this);
		com.umeng.a.a_2.a(channelName);
		com.umeng.update.c.a(channelName);

        SharedPreferences preferences = getSharedPreferences("preference", MODE_PRIVATE);
        // getInt defaults to 0, so the first launch stores 1. The count goes up even when the
        // activity finishes at once.
        int launchCounts = preferences.getInt("applaunchcounts", 0) + 1;
    	SharedPreferences.Editor editor1 = preferences.edit();  
    	editor1.putInt("applaunchcounts", launchCounts);  
    	editor1.apply(); 
         
		// Defaults to true, so the guide shows whenever the key has never been written.
		boolean isFirst = preferences.getBoolean("isfirstlaunce",true);  	
		
		if(!isFirst){
			Intent intent = new Intent(); 
	        intent.setClass(this, MainActivity2.class);  
	        this.startActivity(intent);  
	        // Finishing removes this screen from the back stack, so pressing back in MainActivity2
	        // does not come back here.
	        this.finish();     
		}else{

		    setContentView(R.layout.activity_my_guide);  
			
			//添加桌面图标
		    try{  
		    Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");   
		    shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));  
		    Parcelable icon = Intent.ShortcutIconResource.fromContext(this,R.drawable.wk_ic_launcher);   
		    shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);  
		    // "duplicate" false asks the launcher not to add a second copy. Any failure while
		    // building or sending the broadcast is swallowed so the guide still appears.
		    shortcut.putExtra("duplicate", false);
		    Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		    shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		        sendBroadcast(shortcut);  
		    }catch(Exception ppp){}

			ViewPager viewPager = (ViewPager) this.findViewById(R.id.viewpager); 
			indicator = (CirclePageIndicator) this.findViewById(R.id.indicator);
			pagerAdapter = new SplashPagerAdapter(this.getSupportFragmentManager());
	        viewPager.setAdapter(pagerAdapter);
	
	        indicator.setViewPager(viewPager);
	        indicator.setOnPageChangeListener(this);//设置页面指示器的监听器
	        indicator.setFillColor(getResources().getColor(R.color.splash_page_icon_selected)); //圆点
	        indicator.setStrokeColor(getResources().getColor(R.color.splash_page_icon_normal));//圆环
	        indicator.setPageColor(getResources().getColor(R.color.splash_page_icon_normal));

        	SharedPreferences.Editor editor = preferences.edit();  
        	// Cleared as soon as the guide is shown, not when it is completed, so leaving the
        	// guide early still skips it on the next launch.
        	editor.putBoolean("isfirstlaunce", false);  
        	editor.apply(); 
            
		}
		

	}


	@Override
	public void onPageScrollStateChanged(int arg0) {
	}


	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}


	@Override
	public void onPageSelected(int position) {
		int count = pagerAdapter.getCount();
        // count - 1 is the last page. With 3 pages, position 2 hides the indicator and positions 0
        // and 1 show it.
        if (count - 1 == position) {
            indicator.setVisibility(View.INVISIBLE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }
	}

}
