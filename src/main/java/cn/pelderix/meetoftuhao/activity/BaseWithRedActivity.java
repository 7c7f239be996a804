/*
 * Base for the main tab activities: it keeps the bottom navigation badges and the home/video tab
 * swap in step with app state, and drives a live plugin's install and auto-login. While the
 * activity is resumed, a receiver registered in onResume and removed in onPause turns local
 * broadcasts into badge refreshes, the publish dialog, phone-binding guides and plugin events.
 * Subclasses react through onRedPointRefresh, onDataConfigRefreshed and onPluginReady, and the
 * public binding field must hold the navigation view before onResume, because updateRedPoint reads
 * it there. A static timestamp, shared by every subclass instance, throttles the plugin auto-login
 * that onResume can start.
 */
package cn.pelderix.meetoftuhao.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.RedPointInfo;
import cn.pelderix.meetoftuhao.config.AppConstants;
import cn.pelderix.meetoftuhao.module.agoracall.manager.AgoraCallUtil;
import cn.pelderix.meetoftuhao.module.base.activity.HomeActivity;
import cn.pelderix.meetoftuhao.module.base.view.FloatWindowGuard;
import cn.pelderix.meetoftuhao.module.base.view.MainBottomNavView;
import cn.pelderix.meetoftuhao.module.base.view.NotificationPromptDialog;
import cn.pelderix.meetoftuhao.module.base.view.OpenNoticeGuideDialog;
import cn.pelderix.meetoftuhao.module.date.activity.CreateDateActivity;
import cn.pelderix.meetoftuhao.module.date.activity.DateListActivity;
import cn.pelderix.meetoftuhao.module.freshfeel.activity.NearbyActivity;
import cn.pelderix.meetoftuhao.module.message.activity.NewsActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MineActivity;
import cn.pelderix.meetoftuhao.module.user.activity.PhoneBoundActivity;
import cn.pelderix.meetoftuhao.utils.ActivityUtils;
import cn.pelderix.meetoftuhao.utils.AppLog;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.NotificationUtils;
import cn.pelderix.meetoftuhao.utils.PluginManager;
import cn.pelderix.meetoftuhao.view.PublishDialog;

import com.cysaro.host.utils.HostCommUtils;
import com.cysaro.host.utils.UserMode;
import com.cysaro.host.utils.common.FileUtil;
import com.cysaro.host.utils.common.OtherUtilities;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import frame.analytics.AnalyticsTracker;
import frame.prefs.PrefsUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class BaseWithRedActivity extends BaseActivity {
	/**
	 * Non-null only while registered; onPause nulls it so the next onResume builds and registers a
	 * fresh receiver.
	 */
	public MyReceiver receiver;
	/**
	 * Static, so the 10-second throttle in onResume spans all activities derived from this class;
	 * 0 lets the first check pass at once.
	 */
	private static long lastPluginCheckTime = 0L;

	/** 红点通知 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The first chain of actions is handled for every user; plugin actions below it are
			// handled only after the VIP check.
			if (intent.getAction().equals("redPointNews")) {
				// 红点通知
				AppLog.d("收到小红点", "收到小红点");
				updateRedPoint();
				onRedPointRefresh();
			} else if (intent.getAction().equals("showPublishDialog")) {
				// Set before showing so that onResume in this instance does not open the dialog a
				// second time.
				publishDialogShown = true;
				showPublishDialog();
			} else if (intent.getAction().equals("refreshDataConfigSuccess")) {
				// 依赖于服务端数据更新成功
				onDataConfigRefreshed();
			} else if (intent.getAction().equals("showPhoneBoundGuideDialog")) {
				final String bind_phone_content = intent.getStringExtra("bind_phone_content");
				final int guideType = intent.getIntExtra("bind_guide", 0);
				// The extra defaults to 0, which means no guide; only a positive type from an
				// actual VIP shows one.
				if (MyApplication.isActualVip() && guideType > 0)
					showPhoneBoundGuide(bind_phone_content, guideType);
			}
			// Non-VIP users stop here, so for them every plugin broadcast below is ignored.
			if(!MyApplication.isActualVip()){
				return;
			}
			if(intent.getAction().equals("pluginInstalled")){//插件安装完成
				AnalyticsTracker.onEventPluginInstalled();
				// Zero means unset, so only the first install broadcast records the end time.
				if(PluginManager.getInstance().getEndTime()==0){
					PluginManager.getInstance().setEndTime(System.currentTimeMillis());
				}
				PluginManager.getInstance().jumpToWelcome(BaseWithRedActivity.this,true,true);
			}else if(intent.getAction().equals("pluginLoginSuccess")){//插件登录成功
				// Same rule as the end time: only the first successful login stores a start time.
				if(PluginManager.getInstance().getStartTime()==0){
					PluginManager.getInstance().setStartTime(System.currentTimeMillis());
				}
				AnalyticsTracker.onEventPluginLoginSuccess();
				// A logged-in plugin with live enabled swaps the home tab for the video tab; a
				// failed login below reverses it.
				if(AgoraCallUtil.isLiveEnabled()){
					binding.homeTab.setVisibility(View.INVISIBLE);
					binding.videoTab.setVisibility(View.VISIBLE);
				}

				//缓存兼容
				PluginManager.getInstance().getConfig().put(PluginManager.getInstance().getAppVersionName(BaseWithRedActivity.this)+"_"+PluginManager.getInstance().getPluginVersion()+"_compatible","1");
				// Just before this, a config key built from the app version and plugin version is
				// marked "1"; the subclass hook then runs only when HomeActivity is the top
				// activity.
				if(PluginManager.getInstance().isTopActivity(BaseWithRedActivity.this,HomeActivity.class.getName())){
					onPluginReady();
				}
			}else if(intent.getAction().equals("pluginLoginFail")){//插件登录失败
				AnalyticsTracker.onEventPluginLoginFail();
				binding.homeTab.setVisibility(View.VISIBLE);
				binding.videoTab.setVisibility(View.GONE);
			}else if(intent.getAction().equals("startPluginDownload")){
				// Clearing the flag stops the next onResume from also starting an install.
				checkPluginUpdate();
				MyApplication.mIsCheckPlugin = false;
			}
		}
	}

	/**
	 * No-op by default; called only from a plugin login success broadcast while HomeActivity is on
	 * top.
	 */
	protected void onPluginReady(){

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private boolean receiverRegistered = false;

	@Override
	protected void onResume() {
		super.onResume();
		// Zero resources turn off the transition animation between tabs.
		overridePendingTransition(0, 0);
		updateRedPoint();
		registerRedPointReceiver();
		// A non-null user mode means the plugin session exists, so the video tab is shown in place
		// of the home tab.
		if(HostCommUtils.getInstance().getmUserMode() != null){
			binding.homeTab.setVisibility(View.INVISIBLE);
			binding.videoTab.setVisibility(View.VISIBLE);
		}
		// Shows a publish dialog left pending in preferences, but only once a city is known and
		// not if this instance already showed it.
		if (!publishDialogShown && PrefsUtil.getBoolean("show_publish_dialog", false) && !TextUtils.isEmpty(MyApplication.getCity())) {
			showPublishDialog();
		}
		// 记录开启通知
		if (!PrefsUtil.getFlag("onEventOpenNotificationSuccess") && NotificationUtils.isNotificationEnabled(getActivityContext())) {
			PrefsUtil.putBoolean("onEventOpenNotificationSuccess", true);
			AnalyticsTracker.onEventOpenNotificationSuccess();
		}
		// The condition reduces to: live enabled, the check flag set, and either an actual VIP or
		// the plugin not yet installed; clearing the flag stops later resumes from repeating it.
		if((AgoraCallUtil.isLiveEnabled()&&MyApplication.isActualVip()&&PluginManager.getInstance().isPluginInstalled() || !PluginManager.getInstance().isPluginInstalled() && AgoraCallUtil.isLiveEnabled()) && MyApplication.mIsCheckPlugin){//首次安装插件
			PluginManager.getInstance().installPlugin(this,false);
			MyApplication.mIsCheckPlugin = false;
		}
		UserMode userMode = HostCommUtils.getInstance().getmUserMode();
		if(AgoraCallUtil.isLiveEnabled()&&userMode!=null){
			// A cached user mode that belongs to another user id is dropped, so it is not taken as
			// this user's plugin login.
			if(!userMode.getId().equals(MyApplication.user.getUserId().toString())){
				HostCommUtils.getInstance().setmUserMode(null);
			}
		}
		if(AgoraCallUtil.isLiveEnabled() && MyApplication.isActualVip()){
			// Example: a jump at 0 s blocks resumes at 8 s, and one at 12 s may jump again; the
			// timestamp only moves when a jump actually happens.
			if(System.currentTimeMillis() - lastPluginCheckTime > 10 * 1000) {
				if(PluginManager.getInstance().isPluginInstalled()
						&& HostCommUtils.getInstance().getmUserMode() == null){
					//插件已经安装，没有自动登录，启动自动登录
					AppLog.d("info","插件已经安装，没有自动登录，启动自动登录");
					lastPluginCheckTime = System.currentTimeMillis();
					PluginManager.getInstance().jumpToWelcome(this,true,true);
				}
			}
			if(PluginManager.getInstance().isPluginInstalled()){
				HostCommUtils.getInstance().getmUserMode();
			}
			//重新进入app
			if(MyApplication.isActualVip() && PluginManager.getInstance().isPluginInstalled() && !HostCommUtils.getInstance().isPluginInit()){
				PluginManager.getInstance().jumpToWelcome(this,true,false);
			}
		}

	}

	private void registerRedPointReceiver() {
		// The null check prevents a second registration while one is already live.
		if (receiver == null) {
			receiver = new MyReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("redPointNews");
			filter.addAction("showPublishDialog");
			filter.addAction("refreshDataConfigSuccess");
			filter.addAction("showPhoneBoundGuideDialog");
			filter.addAction("startPluginDownload");
			filter.addAction("pluginInstalled");
			filter.addAction("pluginLoginFail");
			filter.addAction("pluginLoginSuccess");
			// The permission argument limits accepted broadcasts to senders that hold
			// AppConstants.BROADCAST_PERMISSION.
			registerReceiver(receiver, filter, AppConstants.BROADCAST_PERMISSION, null);
			receiverRegistered = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}



	private boolean publishDialogShown;

	/**
	 * The dialog appears only when the top activity is one of the five tab activities; otherwise
	 * the preference flag stays set and a later onResume retries.
	 */
	private void showPublishDialog() {
		String nearbyClassName = NearbyActivity.class.getCanonicalName();
		String dateListClassName = DateListActivity.class.getCanonicalName();
		String homeClassName = HomeActivity.class.getCanonicalName();
		String newsClassName = NewsActivity.class.getCanonicalName();
		String mineClassName = MineActivity.class.getCanonicalName();
		List<String> dialogList = new ArrayList<>();
		dialogList.add(nearbyClassName);
		dialogList.add(dateListClassName);
		dialogList.add(homeClassName);
		dialogList.add(newsClassName);
		dialogList.add(mineClassName);
		if (dialogList.contains(ActivityUtils.getTopActivityName(getActivityContext()))) {
			final PublishDialog dialog = new PublishDialog(getActivityContext(), R.style.Dialog);
			dialog.publishButton.setOnClickListener(v -> {
				dialog.dismiss();
				startToActivity(CreateDateActivity.class);
			});
			// The preference is cleared before show, so a pending dialog is shown once rather than
			// on every resume.
			if (!dialog.isShowing()) {
				PrefsUtil.putBoolean("show_publish_dialog", false);
				dialog.show();
			}
			dialogList.clear();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering here pairs with onResume, so broadcasts reach the activity only while it
		// is in the foreground.
		if (receiver != null && receiverRegistered) {
			unregisterReceiver(receiver);
			receiver = null;
			receiverRegistered = false;
		}
	}

	/**
	 * The find badge is always hidden; the mine badge follows comment, like and notice counts plus
	 * reminder state; the message badge is hidden first and reappears only if the async unread
	 * query returns a positive count.
	 */
	public void updateRedPoint() {
		RedPointInfo redPointNews = MyApplication.redPointNews;
		binding.findBadge.setVisibility(View.GONE);
		if (redPointNews.getUnreadCommentCount() + redPointNews.getUnreadLikeCount() + redPointNews.getUnreadNoticeCount() > 0
				|| redPointNews.hasUnreadReminder() || !redPointNews.isReminderChecked()) {
			binding.miniBadge.setVisibility(View.VISIBLE);
		} else {
			binding.miniBadge.setVisibility(View.GONE);
		}
		binding.messageBadge.setVisibility(View.GONE);
		// Unread counts are requested only while RongIM is connected; otherwise the message badge
		// stays hidden.
		if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
			RongIM.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback() {
				@Override
				public void onSuccess(Object t) {
					updateUnreadBadge((Integer) t);
				}
				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
				}

				private void updateUnreadBadge(final Integer unreadCount) {
					if (unreadCount != null && unreadCount > 0) {
						// Example: 7 unread shows "7", and 150 shows "99+".
						if (unreadCount <= 99) {
							binding.messageBadge.setText(unreadCount + "");
						} else {
							binding.messageBadge.setText("99+");
						}
						// Replaces the badge's layout params with a fixed 20dp square and a 10dp
						// left margin each time it is shown.
						int badgeSize = MyApplication.phoneInfo.dpToPx(20);
						RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(badgeSize, badgeSize);
						param.setMargins(MyApplication.phoneInfo.dpToPx(10), 0, 0, 0);
						binding.messageBadge.setLayoutParams(param);
						binding.messageBadge.setVisibility(View.VISIBLE);
					}

				}
			});
		}
	}

	@Override
	public void showNotificationPrompt() {
		// The preference counts prompts already shown; when it is at 3, when the user is null,
		// when notifications are on, or when the 50 in 100 draw fails, the base class prompt runs
		// instead.
		if (MyApplication.user != null && !NotificationUtils.isNotificationEnabled(getActivityContext())
				&& PrefsUtil.getInt("isNotificationEnabled", 0) < 3
				&& (PrefsUtil.getInt("isNotificationEnabled", 0) == 0
				|| (PrefsUtil.getInt("isNotificationEnabled", 0) > 0
				&& new Random().nextInt(100) < 50))) {
			// 如果未开启通知，则提示开启通知，最多提示3次；第一次必提示，接下来50%概率再次提示。
			showNotificationPromptDialog();
		} else {
			super.showNotificationPrompt();
		}
	}

	private void showNotificationPromptDialog() {
		NotificationPromptDialog dialog = new NotificationPromptDialog(getActivityContext());
		// Builds HTML so only "开启通知" is drawn in the subject color.
		String html = "她跟你说了好多悄悄话哦，快去" + "<font color ="+ getResources().getColor(R.color.subject_color) + ">开启通知</font>"
				+ "呀！不要再错过她的消息哟~";
		dialog.setContent(Html.fromHtml(html), "可在“设置”中配置", null);
		dialog.setButtonText("取消", "开启通知");
		dialog.setListener(new NotificationPromptDialog.NotificationPromptListener() {
			@Override
			public void onOpenNotification() {
				showNotificationGuideDialog();
			}

			@Override
			public void onCancel() {
				MyApplication.doClose(getActivityContext());
			}
		});
		AnalyticsTracker.onEventShowNotificationPrompt();
		// The count is raised before show, so every display counts toward the limit of three
		// whether or not the user acts on it.
		int notificationCount = PrefsUtil.getInt("isNotificationEnabled", 0);
		PrefsUtil.putInt("isNotificationEnabled", notificationCount + 1);
		dialog.show();
	}

	private void showNotificationGuideDialog() {
		OpenNoticeGuideDialog dialog = new OpenNoticeGuideDialog(getActivityContext());
		dialog.setListener(this::goToAppSettings);
		dialog.show();
	}

	private void goToAppSettings() {
		openAppDetailSettings();
	}

	private void openAppDetailSettings() {
		Intent localIntent = new Intent();
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// From API 9 the app details screen is opened by its action and a package URI; older
		// levels address the settings component directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			localIntent.setData(Uri.fromParts("package", this.getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			localIntent.setAction(Intent.ACTION_VIEW);
			localIntent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
			localIntent.putExtra("com.android.settings.ApplicationPkgName", this.getPackageName());
		}
		startActivity(localIntent);
	}

	private void showPhoneBoundGuide(String content, final int guideType) {
		FloatWindowGuard floatWindowGuard = new FloatWindowGuard(this);
		floatWindowGuard.setContent(content);
		floatWindowGuard.setListener(new FloatWindowGuard.PhoneBoundGuideListener() {

			@Override
			public void onGuideClick() {
				// The guide type travels to PhoneBoundActivity as the "mGuideType" extra.
				startToActivityWithExtra(PhoneBoundActivity.class, "mGuideType", guideType);
			}
		});
		floatWindowGuard.show();
		// Type 2 makes the guide non-cancelable; other positive types can be dismissed.
		if (guideType == 2)
			floatWindowGuard.setCancelable(false);
	}

	protected abstract void onDataConfigRefreshed();

	public abstract void onRedPointRefresh();

	/**
	 * Must be assigned before onResume or any broadcast, since both read it without a null check.
	 */
	public MainBottomNavView binding;

	public void checkPluginUpdate(){
		// The plugin info is only logged; the decision below depends on the file alone.
		PluginInfo pi = RePlugin.getPluginInfo("com.cysaro.plugin");
		AppLog.d("info", "getPluginInfo: " + pi);
		//将手机存储空间的根目录地址拼接apk全名
		final String filePath = Environment.getExternalStorageDirectory().toString() + File.separator + "cysaro.apk";
		if(FileUtil.isHaveOfFile(filePath)){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("发现新的直播插件");
			builder.setMessage("检测到插件，是否重新安装插件？");
			builder.setPositiveButton("确定",(dialog, which) -> {
				//安装插件
				installPluginFromFile(filePath, dialog, which);
			});
			builder.setNegativeButton("关闭", (dialog, which) -> onPluginInstallCancel(dialog, which));
			builder.show();
		}else{
			//没有外部插件，重新安装插件
			PluginManager.getInstance().startPluginInstall(this);
		}
	}

	private void installPluginFromFile(String filePath, DialogInterface dialog, int which) {
		AnalyticsTracker.onEventInstallPluginFile();
		// A non-null result means the file installed; auto-login follows only when a logged-in
		// user id exists.
		if(PluginManager.getInstance().installPluginFile(this, filePath, "cysaro.apk") != null){
			OtherUtilities.showToastText(this,"安装直播插件成功");
			if(MyApplication.getLoginUserId() != null){
				PluginManager.getInstance().jumpToWelcome(this,true,true);
			}
		}else{
			AnalyticsTracker.onEventInstallPluginFail();
			OtherUtilities.showToastText(this,"安装直播插件失败");
		}
	}

	/**
	 * Both dialog buttons lead to an install attempt: the positive one from the local file, this
	 * one through the standard path.
	 */
	private void onPluginInstallCancel(DialogInterface dialog, int which) {
		//取消安装插件,重新安装
		PluginManager.getInstance().startPluginInstall(this);
	}
}
