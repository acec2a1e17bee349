/*
 * Builds and drives an app-update popup: showDialogView inflates a layout found by name, fills it
 * from the launching Intent's extras and asset images, wires the click listeners and lays out up
 * to four recommended apps. All state is held in static fields, so one dialog's views and state
 * are tracked at a time, and showDialogView must run before the refresh methods, which use its
 * views and context. A state code (0 update, 1 pause, 2 continue, 3 install, 4 open) drives the
 * main button, while each recommended row keeps its own code in a RecommendItem. Progress,
 * pause/resume and install events come back through refreshDownloadStatus, updateProgressBarStatus
 * and changeInstallStatus, which match by download id or package name.
 */
package com.igexin.increment.view;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.download.DownloadHelper;
import com.igexin.increment.a.IncrementDataHelper;
import com.igexin.increment.data.AppInfo;
import com.igexin.increment.data.Consts;
import com.igexin.increment.data.UrlInfo;
import com.igexin.increment.service.IncrementService;
import com.igexin.increment.util.ApkUtil;
import com.igexin.increment.util.NotificationUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static, so each showDialogView call overwrites the views, context, intent and
 * state left by the previous dialog.
 */
public class IncrementDialogView {
	static Activity activity;
	static boolean flag = false;
	static boolean listExpanded = false;
	static String packageName = "";
	static int count = 0;
	/**
	 * Moves from 0 to 1 when a download starts, toggles between 1 and 2 on pause and continue,
	 * becomes 3 when progress reaches 100 and 4 when the package is reported installed.
	 */
	static int downloadState = 0; //0:更新,1:暂停,2:继续,3:安装,4:打开
	/**
	 * Not filled in this class; showDialogView reads at most its first four AppInfo entries and
	 * sets their positions to 1 through 4.
	 */
	public static List applists = new ArrayList();
	/**
	 * RecommendItem rows built by showDialogView and cleared at the start of each call; the
	 * listener and refresh methods find a row by its icon view, download id or package name.
	 */
	static List recommendItems = new ArrayList();
	/**
	 * Starts as the value passed to showDialogView and is replaced by the id returned when the
	 * main update button starts a download.
	 */
	public static int downloadId = -1;
	
	public static TextView wifiTextView;//wifi 下载
	public static TextView titleTextView; //标题
	public static TextView appNameTextView;//应用名称
	public static TextView versionTextView;//版本号
	public static TextView sizeTextView;//大小
	public static TextView needSizeTextView;//增量应用的大小
	public static LinearLayout clickDownLinearLayout;//展开
	public static LinearLayout clickListLinearLayout;//展开下载列表的父布局
	public static TextView updateMsgTextView;//更新说明
	public static TextView updateMsg1TextView;
	public static TextView updateMsg2TextView;
	public static TextView recommend1TextView; //推荐应用
	public static TextView recommend2TextView;
	public static TextView recommend3TextView;
	public static TextView recommend4TextView;
	public static TextView recInstall1;//安装按钮
	public static TextView recInstall2;
	public static TextView recInstall3;
	public static TextView recInstall4;
	public static TextView statusTextView1;//状态
	public static TextView statusTextView2;
	public static TextView statusTextView3;
	public static TextView statusTextView4;
	public static ProgressBar progressBar;//进度条
	public static TextView uploadStatusTextView;//按钮状态
	public static ImageView uploadImageView;//主按钮状态图
	public static ImageView closeImageView;//关闭按钮
	public static TextView manageTextView;//管理应用
	public static TextView nextTextView;//下次再说
	public static ProgressBar recProgressBar1;//推荐应用进度条
	public static ProgressBar recProgressBar2;
	public static ProgressBar recProgressBar3;
	public static ProgressBar recProgressBar4;
	public static ImageView recommendImageView1;
	public static ImageView recommendImageView2;
	public static ImageView recommendImageView3;
	public static ImageView recommendImageView4;
	public static ImageView logoImageView;
	public static ImageView clickDownImageView;
	public static Intent intent;
	/**
	 * Set by updateProgressBarStatus on every progress report for the main app; the install branch
	 * runs only if it is non-empty.
	 */
	public static String filePath;
	public static Context context;
	/**
	 * Replaced with a new BitmapHandler on every showDialogView call.
	 */
	public static Handler handler = null;

	
	/**
	 * Returns the inflated dialog view, or null when the increment_popup_dialog layout can't be
	 * resolved in the app's package. The intent must carry pkgname, name, versionName, fullSize,
	 * diffSize, description and appIcon extras, and description must be non-null because it is
	 * split directly. A true flag starts the main button in the pause state and picks the
	 * alternate analytics codes in the listeners.
	 */
	public static View showDialogView(Intent intent,boolean flag,Activity context,int downloadId) {
		// State and the recommendation list are static, so they are reset before the new dialog is
		// built.
		downloadState = 0;
		IncrementDialogView.downloadId = downloadId;
		handler = new BitmapHandler();
		recommendItems.clear();
		activity = context;
		IncrementDialogView.context = context;
		packageName = intent.getStringExtra("pkgname");
		IncrementDialogView.intent = intent;
		
		LayoutInflater view_inflater = LayoutInflater.from(IncrementDialogView.context);
		// Resources are resolved by name at runtime through getResId; 0 means the layout is not in
		// the package and no dialog is built.
		final int res_id = IncrementDialogView.getResId(IncrementDialogView.context, "increment_popup_dialog", "layout");
		if (res_id == 0) {
			return null;
		}
		View dialog = view_inflater.inflate(res_id, null);
		View root = dialog.findViewById(IncrementDialogView.getResId(IncrementDialogView.context, "m_background", "id"));
		
		try {	
			    
			    // The background is replaced only if the decoded bitmap carries a valid nine-patch
			    // chunk; a missing asset is logged and the layout's own background stays.
			    InputStream is = IncrementDialogView.context.getAssets().open("inc_bg.9.png");
				Bitmap map = BitmapFactory.decodeStream(is);
				is.close();
				byte[] chunk = map.getNinePatchChunk();  
			    boolean result = NinePatch.isNinePatchChunk(chunk);  
			    if(result){
			    	NinePatchDrawable np_dr = new NinePatchDrawable(map, chunk, new Rect(), null);          
			    	if(np_dr != null)
			    		root.setBackgroundDrawable(np_dr);
			    }
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		// Looked up once here and captured by the update, manage and next listeners; the pause and
		// continue branches and the close listener look it up again at click time.
		AppInfo mAppInfo = (AppInfo) IncrementService.appInfoMap.get(packageName);

		
		//标题
		titleTextView = (TextView) dialog.findViewById(getResId(IncrementDialogView.context, "app_name_title", "id"));
		titleTextView.setText(String.format("%1$s正在升级...",intent.getStringExtra("name")));
		//显示应用名称
		appNameTextView = (TextView) dialog.findViewById(getResId(IncrementDialogView.context, "app_name", "id"));
		appNameTextView.setText(intent.getStringExtra("name"));
		//版本号
		versionTextView = (TextView) dialog.findViewById(getResId(IncrementDialogView.context, "app_version", "id"));
		versionTextView.setText(String.format("版本:%1$s",intent.getStringExtra("versionName")));
		//按钮状态
		uploadStatusTextView = (TextView) dialog.findViewById(getResId(IncrementDialogView.context, "upload_status", "id"));
		uploadStatusTextView.setText("更新");
		//应用程序大小
		long fullSize = intent.getLongExtra("fullSize",0);
		long diffSize = intent.getLongExtra("diffSize",0);
		sizeTextView = (TextView) dialog.findViewById(getResId(IncrementDialogView.context, "app_size", "id"));
		// Bytes become megabytes with two decimals, e.g. a fullSize of 5242880 gives 5242880 /
		// 1048576 = 5.00, shown as 5.00M.
		sizeTextView.setText(String.format("大小:%1$s",String.format("%.2f",fullSize / (1024 * 1024f)) + "M"));
		//是否显示增量应用的大小
		if(diffSize > 0){

			// When a diff package exists, the full size is struck through and the smaller diff
			// size shown next to it, along with the province logo; with diffSize 0 these views
			// stay as the layout defines them.
			sizeTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			needSizeTextView = (TextView) dialog.findViewById(getResId(IncrementDialogView.context, "app_need_size", "id"));
			needSizeTextView.setVisibility(View.VISIBLE);		
			needSizeTextView.setText(String.format("只需:%1$s",String.format("%.2f",diffSize / (1024 * 1024f)) + "M"));
			try {
				ImageView province_logo = (ImageView) dialog.findViewById(getResId(IncrementDialogView.context, "app_logo_province", "id"));
				province_logo.setVisibility(View.VISIBLE);
				province_logo.setImageBitmap(BitmapFactory.decodeStream(IncrementDialogView.context.getAssets().open("inc_province.png")));
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		}
		//显示更新说明
		String[] description = intent.getStringExtra("description").split("<br>");
		if(description != null && description.length > 0){
			updateMsgTextView = (TextView) dialog.findViewById(getResId(IncrementDialogView.context, "update_msg", "id"));
			updateMsgTextView.setText("更新说明:");
			updateMsg1TextView = (TextView) dialog.findViewById(getResId(IncrementDialogView.context, "update_msg1", "id"));
			updateMsg1TextView.setText(description[0]);
			updateMsg2TextView = (TextView) dialog.findViewById(getResId(IncrementDialogView.context, "update_msg2", "id"));
			if(description.length > 1){
				updateMsg2TextView.setText(description[1]);
			}
		}
		
		
		//显示应用图标
		logoImageView = (ImageView) dialog.findViewById(getResId(IncrementDialogView.context, "app_logo", "id"));
		
		// Placeholder icon from assets, or the system default icon if that asset is missing; the
		// same bitmap is reused as the placeholder for each recommended row.
		Bitmap btm = IncrementService.getInstance().getImageFromAssetsFile("inc-default.png");
		if(btm != null){
			logoImageView.setImageBitmap(btm);
		}else{
			logoImageView.setImageResource(android.R.drawable.sym_def_app_icon);
		}
		// Position 0 marks the main app's logo; recommended rows use 1 to 4.
		refreshAppLogoImage(0,intent.getStringExtra("appIcon"), logoImageView);		
		// The five images share one try block, so a missing asset stops the remaining images in
		// this block from being set.
		try {
			//升级按钮
			uploadImageView = (ImageView) dialog.findViewById(getResId(IncrementDialogView.context, "click_upload", "id"));
			uploadImageView.setImageBitmap(BitmapFactory.decodeStream(IncrementDialogView.context.getAssets().open("inc_update.png")));
			//关闭按钮
			closeImageView = (ImageView) dialog.findViewById(getResId(IncrementDialogView.context, "close", "id"));
			closeImageView.setImageBitmap(BitmapFactory.decodeStream(IncrementDialogView.context.getAssets().open("inc_icon_close.png")));
			//展开图标
			clickDownImageView = (ImageView) dialog.findViewById(getResId(IncrementDialogView.context, "click_down_img", "id"));
			clickDownImageView.setImageBitmap(BitmapFactory.decodeStream(IncrementDialogView.context.getAssets().open("inc_click_down.png")));
			
			//展开下载列表背景图
			clickDownLinearLayout = (LinearLayout) dialog.findViewById(getResId(IncrementDialogView.context, "click_down", "id"));
			clickDownLinearLayout.setBackgroundDrawable(Drawable.createFromStream(IncrementDialogView.context.getAssets().open("inc_more.png"), null));
			
			//下载应用列表的父布局
			clickListLinearLayout = (LinearLayout) dialog.findViewById(getResId(IncrementDialogView.context, "down_click_linearLayout", "id"));
			clickListLinearLayout.setBackgroundDrawable(Drawable.createFromStream(IncrementDialogView.context.getAssets().open("inc_bg2.png"), null));
		
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		TextView manage_msg = (TextView) dialog.findViewById(getResId(IncrementDialogView.context, "other_operation", "id"));
		manage_msg.setText("还可以进行以下操作：");
		
		//管理应用
		manageTextView = (TextView) dialog.findViewById(getResId(IncrementDialogView.context, "manage_app", "id"));
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(IncrementDialogView.context.getAssets().open("inc_btn_normal.png"));
			Drawable normalDrawable = new BitmapDrawable(bitmap);
			manageTextView.setBackgroundDrawable(normalDrawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
		manageTextView.setText("管理此应用");
		//WiFi下下载
		wifiTextView = (TextView) dialog.findViewById(getResId(IncrementDialogView.context, "wifi_download", "id"));
		try {
			Bitmap bitmap= BitmapFactory.decodeStream(IncrementDialogView.context.getAssets().open("inc_btn_focus.png"));
			Drawable focusDrawable = new BitmapDrawable(bitmap);
			wifiTextView.setBackgroundDrawable(focusDrawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
		wifiTextView.setText("WiFi下下载");
		//下次再说
		nextTextView = (TextView) dialog.findViewById(getResId(IncrementDialogView.context, "next_time", "id"));
		nextTextView.setText("下次再说");
		nextTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		
		progressBar = (ProgressBar) dialog.findViewById(getResId(IncrementDialogView.context, "app_progress", "id"));
		//切换为暂停按钮
		if(flag){
			try {
				uploadImageView.setImageBitmap(BitmapFactory.decodeStream(IncrementDialogView.context.getAssets().open("inc_pause.png")));
				uploadStatusTextView.setText("暂停");
				downloadState = 1;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Steps downloadState: 0 starts a download and keeps its id, 1 pauses, 2 resumes, 3
		// installs filePath and closes the dialog, 4 launches the app and closes it. In the first
		// three branches the new state is set only after the button image loads, so a missing
		// asset leaves the state unchanged.
		uploadImageView.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
                if (downloadState == 0) {
					// Without an AppInfo in IncrementService.appInfoMap there is nothing to
					// download from, so a toast points the user to the manage page instead.
					if (mAppInfo == null) {
						Toast.makeText(IncrementDialogView.context, "信息丢失，请到管理页面手工下载。", Toast.LENGTH_LONG).show();
						return;
					}
					// The returned id replaces the one given to showDialogView, so later pause,
					// resume, install and progress matching use it.
					IncrementDialogView.downloadId = startDownloadService(mAppInfo,flag);
					
					// 按钮切换为"暂停"
					try {
						uploadImageView.setImageBitmap(BitmapFactory.decodeStream(IncrementDialogView.context.getAssets().open("inc_pause.png")));
						uploadStatusTextView.setText("暂停");
						downloadState = 1;
					} catch (IOException e) {
						e.printStackTrace();
					}

				} else if(downloadState == 1){
					// A null entry still sends the pause broadcast; only the diff type and the
					// analytics report are skipped.
					AppInfo mAppInfo = (AppInfo) IncrementService.appInfoMap.get(packageName);
					if(mAppInfo != null)
						mAppInfo.setDownloadType("diff");
					pauseDownloadService(IncrementDialogView.downloadId,mAppInfo,flag);
					try {
						uploadStatusTextView.setText("继续");
						uploadImageView.setImageBitmap(BitmapFactory.decodeStream(IncrementDialogView.context.getAssets().open("inc_start.png")));
						downloadState = 2;
					} catch (IOException e) {
						e.printStackTrace();
					}

				}else if(downloadState == 2){

					AppInfo mAppInfo = (AppInfo) IncrementService.appInfoMap.get(packageName);
					if(mAppInfo != null)
						mAppInfo.setDownloadType("diff");
					continueDownloadService(IncrementDialogView.downloadId,mAppInfo,flag);
					try {
						uploadStatusTextView.setText("暂停");
						uploadImageView.setImageBitmap(BitmapFactory.decodeStream(IncrementDialogView.context.getAssets().open("inc_pause.png")));
						downloadState = 1;
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					
				}else if(downloadState == 3){
					// Install runs only when updateProgressBarStatus has stored a path; the dialog
					// closes either way.
					if(filePath != null && !filePath.equals("")){
						installApp(IncrementDialogView.context, IncrementDialogView.downloadId, filePath,mAppInfo,flag);
					}
					DialogManager.dialog.dismiss();
					
						
				}else if(downloadState == 4){
					
					startOpenApp(packageName);
					DialogManager.dialog.dismiss();
					
				}
			}
		});
		
		// When the AppInfo is known, reports code 14 or 15 depending on flag, then dismisses the
		// shared DialogManager.dialog.
		closeImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				AppInfo mAppInfo = (AppInfo) IncrementService.appInfoMap.get(packageName);
				
				if(mAppInfo != null){
					if(flag){
						IncrementService.uploadBIData(mAppInfo,14,flag);
					} else{
						IncrementService.uploadBIData(mAppInfo,15,flag);
					}
				}
				DialogManager.dialog.dismiss();
				
			}
		});
		
		
		// Reports code 12 or 10 depending on flag when the captured AppInfo is non-null, then
		// closes the dialog.
		manageTextView.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				
				if(mAppInfo !=null){
					if(flag){
						IncrementService.uploadBIData(mAppInfo,12,flag);
					} else {
						IncrementService.uploadBIData(mAppInfo,10,flag);
					}
				}
				
				DialogManager.dialog.dismiss();
			}
		});
		
		wifiTextView.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				DialogManager.dialog.dismiss();
				Toast.makeText(IncrementDialogView.context, "此功能正在开发中", Toast.LENGTH_SHORT).show();
			}
		});
		
		// Toggles the recommendation list's visibility and swaps the arrow image to match the new
		// state.
		clickDownLinearLayout.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				
				if (clickListLinearLayout.getVisibility() == View.VISIBLE ) {
					clickListLinearLayout.setVisibility(View.GONE);
					clickDownImageView.setImageBitmap(IncrementService.getInstance().getImageFromAssetsFile("inc_click_down.png"));
				} else {
					clickListLinearLayout.setVisibility(View.VISIBLE);
					clickDownImageView.setImageBitmap(IncrementService.getInstance().getImageFromAssetsFile("inc_l_expand.png"));
				}
			}		
		});
		
		// Reports code 11 or 9 depending on flag when the captured AppInfo is non-null, then
		// closes the dialog.
		nextTextView.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				
				if(mAppInfo != null){
					if(flag){
						IncrementService.uploadBIData(mAppInfo,11,flag);
					} else {
						IncrementService.uploadBIData(mAppInfo,9,flag);
					}
				}
				DialogManager.dialog.dismiss();
			}
		});

		// Recommended rows come from applists and are capped at four, matching the layout's fixed
		// slots recommend_lin1 to recommend_lin4.
		int i = applists.size();
		
		if(i > 0){
			TextView maybe_textview = (TextView)dialog.findViewById(IncrementDialogView.getResId(IncrementDialogView.context, "maybe","id"));
			if(maybe_textview != null){
				maybe_textview.setVisibility(View.VISIBLE);
				maybe_textview.setText("您可能还喜欢如下应用：");
			}
			
			if(i > 4){
				i = 4;
			}
			
			String message = "";
			BitmapDrawable recommendDrawable = null;
			try {
				// If this asset is missing, recommendDrawable stays null and the install labels
				// keep their layout background; otherwise this one drawable instance backs every
				// label.
				recommendDrawable = new BitmapDrawable(BitmapFactory.decodeStream(IncrementDialogView.context.getAssets().open("inc_setup_bg.png")));			
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Each case fills slot j+1 the same way: show the row, set the placeholder and start
			// loading the logo, fill the name and install label, then store the views in a
			// RecommendItem so the click listener and refresh methods can find them. The AppInfo's
			// position is set to j+1.
			for(int j=0;j<i;j++){
				switch(j){
				case 0:
					dialog.findViewById(getResId(IncrementDialogView.context, "recommend_lin1", "id")).setVisibility(View.VISIBLE);
					recommendImageView1 = (ImageView) dialog.findViewById(getResId(IncrementDialogView.context, "recommend_logo1", "id"));
					if(btm != null){
						recommendImageView1.setImageBitmap(btm);
					}else{
						recommendImageView1.setImageResource(android.R.drawable.sym_def_app_icon);
					}
					
					
					refreshAppLogoImage(j+1,((AppInfo) applists.get(j)).getLogoUrl(), recommendImageView1);
					
					recommend1TextView = (TextView) dialog.findViewById(getResId(IncrementDialogView.context, "recommend1", "id"));
					recommend1TextView.setText(((AppInfo) applists.get(j)).getName());
			
					statusTextView1 = (TextView) dialog.findViewById(getResId(IncrementDialogView.context, "status1", "id"));
					
					recInstall1 = (TextView) dialog.findViewById(getResId(IncrementDialogView.context, "rec_install1", "id"));
					if(recommendDrawable != null)
					recInstall1.setBackgroundDrawable(recommendDrawable);
					recInstall1.setText("点击安装");
					recProgressBar1 = (ProgressBar) dialog.findViewById(getResId(IncrementDialogView.context, "recommend_pro1", "id"));
					RecommendItem pl = new RecommendItem();
					pl.appInfo = (AppInfo) applists.get(j);
					pl.actionView = recommendImageView1;
					pl.statusTextView = statusTextView1;
					pl.infoView = recInstall1;
					pl.progressView = recProgressBar1;
					recommendItems.add(pl);
					recommendImageView1.setOnClickListener(recommendClickListener);	
					((AppInfo) applists.get(j)).setPosition(j+1);
					break;
				case 1:
					dialog.findViewById(getResId(IncrementDialogView.context, "recommend_lin2", "id")).setVisibility(View.VISIBLE);	
					recommendImageView2 = (ImageView) dialog.findViewById(getResId(IncrementDialogView.context, "recommend_logo2", "id"));
					if(btm != null){
						recommendImageView2.setImageBitmap(btm);
					}else{
						recommendImageView2.setImageResource(android.R.drawable.sym_def_app_icon);
					}
					refreshAppLogoImage(j+1,((AppInfo) applists.get(j)).getLogoUrl(), recommendImageView2);
					recommend2TextView = (TextView) dialog.findViewById(getResId(IncrementDialogView.context, "recommend2", "id"));
					recommend2TextView.setText(((AppInfo) applists.get(j)).getName());
					
					statusTextView2 = (TextView) dialog.findViewById(getResId(IncrementDialogView.context, "status2", "id"));
					
					recInstall2 = (TextView) dialog.findViewById(getResId(IncrementDialogView.context, "rec_install2", "id"));
					if(recommendDrawable != null)
					recInstall2.setBackgroundDrawable(recommendDrawable);
					recInstall2.setText("点击安装");
					recProgressBar2 = (ProgressBar) dialog.findViewById(getResId(IncrementDialogView.context, "recommend_pro2", "id"));
					RecommendItem pl2 = new RecommendItem();
					pl2.appInfo = (AppInfo) applists.get(j);
					pl2.actionView = recommendImageView2;
					pl2.statusTextView = statusTextView2;
					pl2.infoView = recInstall2;
					pl2.progressView = recProgressBar2;
					recommendItems.add(pl2);
					recommendImageView2.setOnClickListener(recommendClickListener);
					((AppInfo) applists.get(j)).setPosition(j+1);
					break;
				case 2:
					dialog.findViewById(getResId(IncrementDialogView.context, "recommend_lin3", "id")).setVisibility(View.VISIBLE);
					recommendImageView3 = (ImageView) dialog.findViewById(getResId(IncrementDialogView.context, "recommend_logo3", "id"));
					if(btm != null){
						recommendImageView3.setImageBitmap(btm);
					}else{
						recommendImageView3.setImageResource(android.R.drawable.sym_def_app_icon);
					}
					refreshAppLogoImage(j+1,((AppInfo) applists.get(j)).getLogoUrl(), recommendImageView3);
					recommend3TextView = (TextView) dialog.findViewById(getResId(IncrementDialogView.context, "recommend3", "id"));
					recommend3TextView.setText(((AppInfo) applists.get(j)).getName());
					
					statusTextView3 = (TextView) dialog.findViewById(getResId(IncrementDialogView.context, "status3", "id"));
					
					recInstall3 = (TextView) dialog.findViewById(getResId(IncrementDialogView.context, "rec_install3", "id"));
					if(recommendDrawable != null)
					recInstall3.setBackgroundDrawable(recommendDrawable);
					recInstall3.setText("点击安装");
					recProgressBar3 = (ProgressBar) dialog.findViewById(getResId(IncrementDialogView.context, "recommend_pro3", "id"));
					RecommendItem pl3 = new RecommendItem();
					pl3.appInfo = (AppInfo) applists.get(j);
					pl3.actionView = recommendImageView3;
					pl3.statusTextView = statusTextView3;
					pl3.infoView = recInstall3;
					pl3.progressView = recProgressBar3;
					recommendItems.add(pl3);
					recommendImageView3.setOnClickListener(recommendClickListener);
					((AppInfo) applists.get(j)).setPosition(j+1);
					break;
				case 3:
					dialog.findViewById(getResId(IncrementDialogView.context, "recommend_lin4", "id")).setVisibility(View.VISIBLE);
					recommendImageView4 = (ImageView) dialog.findViewById(getResId(IncrementDialogView.context, "recommend_logo4", "id"));
					if(btm != null){
						recommendImageView4.setImageBitmap(btm);
					}else{
						recommendImageView4.setImageResource(android.R.drawable.sym_def_app_icon);
					}
					refreshAppLogoImage(j+1,((AppInfo) applists.get(j)).getLogoUrl(), recommendImageView4);
					recommend4TextView = (TextView) dialog.findViewById(getResId(IncrementDialogView.context, "recommend4", "id"));
					recommend4TextView.setText(((AppInfo) applists.get(j)).getName());
					
					statusTextView4 = (TextView) dialog.findViewById(getResId(IncrementDialogView.context, "status4", "id"));
					recInstall4 = (TextView) dialog.findViewById(getResId(IncrementDialogView.context, "rec_install4", "id"));
					if(recommendDrawable != null)
					recInstall4.setBackgroundDrawable(recommendDrawable);
					recInstall4.setText("点击安装");
					recProgressBar4 = (ProgressBar) dialog.findViewById(getResId(IncrementDialogView.context, "recommend_pro4", "id"));
					RecommendItem pl4 = new RecommendItem();
					pl4.appInfo = (AppInfo) applists.get(j);
					pl4.actionView = recommendImageView4;
					pl4.statusTextView = statusTextView4;
					pl4.infoView = recInstall4;
					pl4.progressView = recProgressBar4;
					recommendItems.add(pl4);
					recommendImageView4.setOnClickListener(recommendClickListener);
					((AppInfo) applists.get(j)).setPosition(j+1);
					break;
				}

				// Each recommended app with a non-empty package name is put into appInfoMap, so
				// later lookups by package find it, and its analytics line with code 1 is
				// appended.
				if (j < 4) {
					if (((AppInfo) applists.get(j)).getPackageName() != null && !((AppInfo) applists.get(j)).getPackageName().equals("")) {
						IncrementService.appInfoMap.put(((AppInfo) applists.get(j)).getPackageName(),applists.get(j));
						// Lines are joined with newlines, e.g. two named apps A and B give "A\nB";
						// unnamed apps add nothing.
						if (message.equals("")) {
							message = IncrementService.getBIData(((AppInfo) applists.get(j)),1,false);
						} else {
							message += "\n"+ IncrementService.getBIData(((AppInfo) applists.get(j)), 1,false);
						}
					}
				} 
			}
			// All rows go out as one message of type "3", sent only if at least one row had a
			// package name.
			if (!message.equals("")) {
				IncrementService.sendBIMessage(message, "3");
			}
		}else{
			// With no recommendations the header is hidden.
			dialog.findViewById(getResId(IncrementDialogView.context, "maybe", "id")).setVisibility(View.GONE);
		}
	
		return dialog;
	}
	
	/**
	 * Mirrors a pause or resume reported from outside the dialog; any status other than "pause"
	 * counts as running. A match on the main downloadId updates the main button; otherwise every
	 * RecommendItem with that id updates its state and label, and nothing changes when no id
	 * matches.
	 */
	public static void refreshDownloadStatus(int downid,String status) {
		if(downloadId == downid){
			try {
				if("pause".equals(status)){
					// The state is set before the image loads, so it changes even if the asset is
					// missing.
					downloadState = 2;
					
					uploadImageView.setImageBitmap(BitmapFactory.decodeStream(IncrementDialogView.context.getAssets().open("inc_start.png")));
					uploadStatusTextView.setText("继续");
				}else{
					downloadState = 1;
					
					uploadStatusTextView.setText("暂停");
					uploadImageView.setImageBitmap(BitmapFactory.decodeStream(IncrementDialogView.context.getAssets().open("inc_pause.png")));
					
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}else{
			for (final RecommendItem pl : (List<RecommendItem>) recommendItems) {

				if (pl.downloadId == downid) {
					if("pause".equals(status)){
						pl.state = 2;
						pl.statusTextView.setText("暂停");
					}else{
						pl.state = 1;
						pl.statusTextView.setText("正在下载");
					}
				}
			}
		}
		
	}
	
	/**
	 * Finds the row whose icon was clicked and acts on its state the same way as the main button,
	 * always with flag false and without closing the dialog.
	 */
	static OnClickListener recommendClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			for (final RecommendItem pl : (List<RecommendItem>) recommendItems) {
				if (v == pl.actionView) {
					switch(pl.state){					
					case 0:
						// A download starts only when the row has no file yet. The id returned by
						// startDownloadService is not kept here; the row takes its download id
						// from updateProgressBarStatus.
						if(pl.filePath == null || pl.filePath.equals("")){
							startDownloadService(pl.appInfo,false);
							pl.state = 1;
							pl.statusTextView.setText("正在下载"); 
						}

						break;
					case 1: 			
						
						pl.appInfo.setDownloadType("diff");
						pauseDownloadService(pl.downloadId,pl.appInfo,false);
						pl.state = 2;
						pl.statusTextView.setText("暂停");
						break;
					case 2:
						pl.appInfo.setDownloadType("diff");
						continueDownloadService(pl.downloadId,pl.appInfo,false);
						pl.state = 1;
						pl.statusTextView.setText("正在下载");
						break;
					case 3:

						if(pl.filePath != null && !pl.filePath.equals("")){
							// The row keeps state 3, so a later click tries to install again.
							installApp(context, pl.downloadId, pl.filePath,pl.appInfo,false);
							
						}
						pl.statusTextView.setText("安装");
						break;
					case 4:
						
						// Launches the installed app and keeps the row in state 4.
						startOpenApp(pl.appInfo.getPackageName());
						pl.statusTextView.setText("打开");
						pl.state = 4;
						break;
					}
				}
			}
		}
	};
	/**
	 * Routes a progress report. The download's AppInfo comes from
	 * IncrementService.notificationInfoMap by id. If its name differs from the dialog's name
	 * extra, the first RecommendItem with the same package takes the progress and the id, and at
	 * 100 switches to install with the path. Otherwise the main bar updates, filePath is stored,
	 * and at 100 the main button becomes install. Unknown ids and calls before showDialogView
	 * change nothing.
	 */
	public static void updateProgressBarStatus(int downloadId,int progress,String path) {
		if(intent != null){
			AppInfo info = (AppInfo)IncrementService.notificationInfoMap.get(downloadId);
			String name = intent.getStringExtra("name");
			
			if(info != null){
				if (!info.getName().equals(name)) {
					for (final RecommendItem pl : (List<RecommendItem>) recommendItems) {

						if (info.getPackageName().equals(pl.appInfo.getPackageName())) {
							pl.progressView.setProgress(progress);
							pl.downloadId = downloadId;
							if (progress == 100) {
								pl.state = 3;   
								pl.filePath = path;
								pl.statusTextView.setText("安装");
							}
							// Stops after the first row with a matching package.
							return;
						}
					}
				} else {
					progressBar.setProgress(progress);
					// Stored on every report, even before 100, so the path is known by the time
					// the install state is reached.
					filePath = path;
					if (progress == 100 ) {
						try {
							uploadImageView.setImageBitmap(BitmapFactory.decodeStream(IncrementDialogView.context.getAssets().open("inc_setup.png")));
							uploadStatusTextView.setText("安装");
							downloadState = 3;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Starts a download into /libs/tmp/ through DownloadHelper and returns its id. The download
	 * type defaults to full only when unset, so a diff type set by an earlier pause or resume
	 * stays. The id is also recorded through IncrementDataHelper when basicDataHelper exists.
	 */
	public static int startDownloadService(AppInfo info,boolean flag) {

		//初始下载类型为full
		if(info.getDownloadType() == null){
			info.setDownloadType("full");
			
		}
		String name = info.getName();
		String logoUrl =  info.getLogoUrl();
		String downloadUrl =  info.getDownloadUrl();
		DownloadHelper downloadHelper = DownloadHelper.getInstance(IncrementDialogView.context);
		downloadHelper.setFolder("/libs/tmp/");
		UrlInfo urlInfo = new UrlInfo(downloadUrl,name,logoUrl);
		
		int downloadId = downloadHelper.start(urlInfo.getUrl(), urlInfo.getName(), urlInfo.getLogoUrl(), flag);
		IncrementService.downloadFromOriginalUrl(info);

		if(IncrementService.basicDataHelper != null){
			IncrementDataHelper incrementDataHelper = new IncrementDataHelper(IncrementService.basicDataHelper);
			incrementDataHelper.recordDownload(downloadId, info);
		}
		return downloadId;
	}
	
	/**
	 * Sends a broadcast with action "run" and the download id to resume it, then reports code 9 or
	 * 7 depending on flag when info is known.
	 */
	public static void continueDownloadService(int downloadId,AppInfo info,boolean flag) {
		Intent continueIntent = new Intent("com.igexin.download.action.notify.click");
		continueIntent.putExtra("action", "run");
		continueIntent.putExtra("id", downloadId);
		IncrementDialogView.context.sendBroadcast(continueIntent);
		
		if(info != null){
			if(flag){
				IncrementService.uploadBIData(info, 9,flag);
			} else {
				IncrementService.uploadBIData(info, 7,flag);
			}
		}
	}
	/**
	 * Sends a broadcast with action "pause" and the download id, then reports code 8 or 6
	 * depending on flag when info is known.
	 */
	public static void pauseDownloadService(int downloadId,AppInfo info,boolean flag) {
		Intent pauseIntent = new Intent("com.igexin.download.action.notify.click");
		pauseIntent.putExtra("action", "pause");
		pauseIntent.putExtra("id", downloadId);
		IncrementDialogView.context.sendBroadcast(pauseIntent);
		
		if(info !=null){
			if(flag){
				IncrementService.uploadBIData(info, 8, flag);
			} 			else {
				IncrementService.uploadBIData(info, 6,flag);
			}
		}
	}
	
	/**
	 * With flag true, info must be non-null and the APK's package name from ApkUtil must equal the
	 * AppInfo's package or APK package name before the install broadcast is sent; otherwise a
	 * toast is shown. With flag false the broadcast is sent without that check. In both cases the
	 * notification whose id NotificationUtil derives from the download id is cancelled.
	 */
	static void installApp(Context context,int downloadId,String path,AppInfo info,boolean flag) {
		if (flag) {
			String packageName = ApkUtil.getPackageName(context,info.getPackageName(), path);
			if (packageName.equals(info.getPackageName())|| packageName.equals(info.getApkPackageName())) {
				sendBroadcastInstall(downloadId, path,info,flag);
			} else {
				Toast.makeText(context, "安装包信息缺失，下次再试试！",Toast.LENGTH_LONG).show();
			}
		} else {
			sendBroadcastInstall(downloadId, path,info,flag);
		}
		int notifyId = NotificationUtil.getNotificationId(downloadId);
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notifyId);
		
	}
	
	/**
	 * setPackage limits delivery to receivers in this app's own package; the intent also carries
	 * the file path, the download id and Consts.verifyCode. Then reports code 6 or 5 depending on
	 * flag when info is known.
	 */
	public static void sendBroadcastInstall(int downloadId,String path,AppInfo info,boolean flag) {
		Intent broadcastIntent = new Intent("com.igexin.increment");
		broadcastIntent.putExtra("action", "install");
		broadcastIntent.putExtra("filepath", path);
		broadcastIntent.putExtra("downloadId", downloadId);
		broadcastIntent.putExtra("verifyCode", Consts.verifyCode);
		broadcastIntent.setPackage(IncrementDialogView.context.getPackageName());
		IncrementDialogView.context.sendBroadcast(broadcastIntent);
		if(info != null){
			if(flag){
				IncrementService.uploadBIData(info, 6,flag);
				} else {
					IncrementService.uploadBIData(info, 5,flag);
				}
			}
	}
	
	/**
	 * Starts an ImageLoadTask with the url and a position: 0 for the main logo, 1 to 4 for the
	 * recommendation slots.
	 */
	public static void refreshAppLogoImage(int position,String url, ImageView imageview) {
		new ImageLoadTask(url,position).execute();
	}

	/**
	 * Blocking HTTP fetch with a 6-second connect timeout and caching off, so it needs a
	 * background thread on Android. A bad URL, network error or undecodable data returns null, and
	 * the connection is disconnected in every case.
	 */
	public static Bitmap getHttpBitmap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		try {
			myFileUrl = new URL(url);
			conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setConnectTimeout(6000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(conn != null)
				conn.disconnect();
		}
		return bitmap;
	}
	
	/**
	 * Called with the name of a newly installed package. The dialog's own pkgname switches the
	 * main button to open, state 4, set only after the image loads; otherwise every row with that
	 * package shows open. addedPkgname must be non-null, and nothing happens before showDialogView
	 * has stored an intent.
	 */
	public static void changeInstallStatus(String addedPkgname) {
		
		if(intent != null){
			String pkgname = intent.getStringExtra("pkgname");
			try {
				if (addedPkgname.equals(pkgname)) {
					uploadImageView.setImageBitmap(BitmapFactory.decodeStream(IncrementDialogView.context.getAssets().open("inc_open.png")));
					uploadStatusTextView.setText("打开");
					downloadState = 4;
					
				} else {
					for (final RecommendItem pl : (List<RecommendItem>) recommendItems) {
						if (addedPkgname.equals(pl.appInfo.getPackageName())) {
							pl.statusTextView.setText("打开");
							pl.state = 4;  
						}
					}
	
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Opens the package through the launch intent that PackageManager returns for it.
	 */
	public static void startOpenApp(String packagename) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(packagename);
		IncrementDialogView.context.startActivity(intent);
	}
	

	/**
	 * Looks a resource up by name and type in the context's own package and returns 0 when it
	 * doesn't exist.
	 */
	public static int getResId(Context context,String id,String type) {
		ApplicationInfo appInfo = context.getApplicationInfo();
		Resources appR = context.getResources();
		return appR.getIdentifier(id, type, appInfo.packageName);
     }
}
