/*
 * Builds a settings screen whose three switches mirror flags in the SetUp object that Comm loads
 * and saves. Each switch starts from the stored SetUp, and its listener writes its one flag back
 * as soon as it changes. Tapping a whole row flips its switch, which runs the same listener, so
 * row taps and switch taps are saved through one path. Two other rows act and then close the
 * screen: one deletes the files in the image and sound cache directories, the other removes the
 * stored user info. Page resume and pause are reported to StatService.
 */
package com.privedor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.baidu.mobstat.StatService;
import com.privedor.R;
import com.privedor.bean.SetUp;
import com.privedor.bean.UserInfo;
import com.privedor.cache.FileCache;
import com.privedor.config.Global;
import com.privedor.event.Comm;

import java.io.File;

public class SetUpActivity extends ParentActivity implements View.OnClickListener {
	private LinearLayout   back_setup;
	private LinearLayout   automaticallyplay;
	private LinearLayout   showmessage;
	private LinearLayout   clearcache;
	private LinearLayout   logout;
	private LinearLayout   volumeBrightness;
	private Switch         playswitch;
	private Switch         showswitch;
	private Switch         volumeBrightnessswitch;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Comm.initStatusBar(this);
		setContentView(R.layout.activity_setup);
		
		back_setup = (LinearLayout)findViewById(R.id.back_setup);
		clearcache = (LinearLayout)findViewById(R.id.clearcache);
		logout = (LinearLayout)findViewById(R.id.logout);
		automaticallyplay = (LinearLayout)findViewById(R.id.automaticallyplay);
		showmessage = (LinearLayout)findViewById(R.id.showmessage);
		volumeBrightness = (LinearLayout)findViewById(R.id.volumeBrightness);
		
		
		
		playswitch = (Switch)findViewById(R.id.playswitch);
		showswitch = (Switch)findViewById(R.id.showswitch);
		volumeBrightnessswitch = (Switch)findViewById(R.id.volumeBrightnessswitch);
		
		back_setup.setOnClickListener(this);
		clearcache.setOnClickListener(this);
		logout.setOnClickListener(this);
		automaticallyplay.setOnClickListener(this);
		showmessage.setOnClickListener(this);
		volumeBrightness.setOnClickListener(this);
		UserInfo userInfo = Comm.getUserInfo(this);
		// A user id of 0 hides the logout row and its divider; INVISIBLE rather than GONE keeps
		// their space in the layout.
		if(userInfo.getId()==0){
			logout.setVisibility(View.INVISIBLE);
			findViewById(R.id.logoutLine).setVisibility(View.INVISIBLE);
		}
		
		// One SetUp read sets all three switches, and each setChecked runs before that switch's
		// listener is attached, so setting the starting values writes nothing back.
		SetUp setUp = Comm.getSetUp(this);
		playswitch.setChecked(setUp.isMobileNetWorkCanPlay());
		playswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Re-reads the stored SetUp instead of reusing the one above, so a flag saved by
				// another switch since onCreate is not overwritten with an old value; the other
				// two listeners follow the same pattern.
				SetUp setUp = Comm.getSetUp(SetUpActivity.this);
				setUp.setMobileNetWorkCanPlay(isChecked);
				Comm.saveSetUp(setUp, SetUpActivity.this);
			}
		});

		
		showswitch.setChecked(setUp.isMessagePrompt());
		showswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SetUp setUp = Comm.getSetUp(SetUpActivity.this);
				setUp.setMessagePrompt(isChecked);
				Comm.saveSetUp(setUp, SetUpActivity.this);
			}
		});

		
		volumeBrightnessswitch.setChecked(setUp.isVolumeBrightnessRegulation());
		volumeBrightnessswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SetUp setUp = Comm.getSetUp(SetUpActivity.this);
				setUp.setVolumeBrightnessRegulation(isChecked);
				Comm.saveSetUp(setUp, SetUpActivity.this);
			}
		});
	
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.back_setup:
			finish();
			break;
		case R.id.automaticallyplay:
			// Flipping the switch fires its OnCheckedChangeListener, which saves the new value, so
			// no separate save is needed here.
			playswitch.setChecked(playswitch.isChecked()?false:true);
			break;
		case R.id.showmessage:
			showswitch.setChecked(showswitch.isChecked()?false:true);
			break;
		case R.id.volumeBrightness:
			volumeBrightnessswitch.setChecked(volumeBrightnessswitch.isChecked()?false:true);
			
			
			break;
		case R.id.clearcache:
			// Cache files are deleted on the UI thread before the toast is shown and the screen
			// closes.
			clearChannelCache();
			Comm.toastMessage("缓存已清除");
			finish();
			break;
		case R.id.logout:
			// Logout clears only the stored user info; this branch does not touch SetUp.
			Comm.removeUserInfo();
			Comm.toastMessage("帐号已登出");
			finish();
			break;

		}
		
	}
	
	/**
	 * Empties the image cache directory and then the sound cache directory, each taken from its
	 * FileCache's getMCacheDir; only entries listed directly in each directory are deleted, and a
	 * path that is not a directory is skipped.
	 */
	private void clearChannelCache(){
		FileCache fileCache = Global.getImagePath(this);
		File file = fileCache.getMCacheDir();
		File[] files =null;
		if(file.isDirectory()){
			files=file.listFiles();
			for(File f:files){
				f.delete();
			}
		}
		fileCache = Global.getSoundPath(this);
		file = fileCache.getMCacheDir();
		if(file.isDirectory()){
			files=file.listFiles();
			for(File f:files){
				f.delete();
			}
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
