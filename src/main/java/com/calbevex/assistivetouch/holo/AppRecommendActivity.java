package com.calbevex.assistivetouch.holo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.calbevex.simpletools.common.BaseActivity;
import com.calbevex.simpletools.common.utils.ADUtils;

public class AppRecommendActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_app_recommend);
		
		findViewById(R.id.app_recommend_cacheclean).setOnClickListener(this);
		findViewById(R.id.app_recommend_memoryclean).setOnClickListener(this);
		findViewById(R.id.app_recommend_musicclock).setOnClickListener(this);
		findViewById(R.id.app_recommend_iphone).setOnClickListener(this);
		findViewById(R.id.app_recommend_holo).setOnClickListener(this);
		findViewById(R.id.app_recommend_pink).setOnClickListener(this);
		findViewById(R.id.app_recommend_fm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the seven views registered in onCreate use this listener, so one case always sets
		// the package name.
		String packageName = null;
		
		switch(v.getId()) {
			case R.id.app_recommend_cacheclean: {
				packageName = "com.calbevex.simpletools.cachecleaner";
				break;
			}
			
			case R.id.app_recommend_memoryclean: {
				packageName = "com.calbevex.simpletools.memoryoptimize";
				break;
			}
			
			case R.id.app_recommend_musicclock: {
				packageName = "com.mine.musicclock";
				break;
			}
			
			case R.id.app_recommend_iphone: {
				packageName = "com.calbevex.assistivetouch";
				break;
			}
			
			case R.id.app_recommend_holo: {
				packageName = "com.calbevex.assistivetouch.holo";
				break;
			}
			
			case R.id.app_recommend_pink: {
				packageName = "com.calbevex.assistivetouch.pink";
				break;
			}
			
			case R.id.app_recommend_fm: {
				packageName = "com.calbevex.livewallpapers.fm.main";
				break;
			}
		}
		
		try 
		{
			String channel = ADUtils.getChannel(v.getContext());
			if (channel.equalsIgnoreCase("gm")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + packageName));
				intent.setPackage("com.android.vending");
				this.startActivity(intent);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + packageName));
				this.startActivity(intent);
			}
		} catch(Exception e) {}
	}
	
}
