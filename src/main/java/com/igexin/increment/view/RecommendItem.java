/*
 * Mutable per-row record that ties a recommended app to its views, its current download id and
 * file path, and a state code.
 */
package com.igexin.increment.view;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.igexin.increment.data.AppInfo;

//推荐应用列表中的一项
final class RecommendItem {
	int state = 0; //0:安装,1:下载中,2:暂停,3:安装,4:打开
	AppInfo appInfo;
	ImageView actionView;//图标，点击
	TextView infoView;//安装按钮
	TextView statusTextView;//状态
	ProgressBar progressView;//进度条
	int downloadId;
	String filePath;
}
