/*
 * Runs the launch screen. It closes at once on a bring-to-front launch, a missing SD card, a
 * pending close flag or a pending logout. Otherwise it shows the splash image, fetches server time
 * and a random nickname, and after a short delay asks for startup permissions; once those are
 * granted it starts a location request and uploads device identifiers. When the is_regist_new
 * preference is set (this class sets it after a successful registration), a scale animation plays
 * and the app moves to NearbyActivity. That happens once the animation has ended and either a fix
 * has arrived or a timer of about seven seconds has run out; otherwise a register/login panel
 * slides up. locationSuccess, timerExpired and animationEnded are shared between the location
 * callback, the timer thread and the animation listener, and a hidden tap counter on the splash
 * image unlocks a server host switch.
 */
package cn.pelderix.meetoftuhao.module.base.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.RedPointInfo;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.config.AppConstants;
import cn.pelderix.meetoftuhao.module.freshfeel.activity.NearbyActivity;
import cn.pelderix.meetoftuhao.module.base.view.DevModeDialog;
import cn.pelderix.meetoftuhao.module.user.activity.LoginActivity;
import cn.pelderix.meetoftuhao.module.user.activity.RegistActivity;
import cn.pelderix.meetoftuhao.net.ApiRequests;
import cn.pelderix.meetoftuhao.parser.PresentParser;
import cn.pelderix.meetoftuhao.recevier.Receiver;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.AlarmUtils;
import cn.pelderix.meetoftuhao.utils.ActivityUtils;
import cn.pelderix.meetoftuhao.utils.AppLog;
import cn.pelderix.meetoftuhao.utils.CloseReason;
import cn.pelderix.meetoftuhao.utils.IntentUtils;
import cn.pelderix.meetoftuhao.utils.MainTabTracker;
import cn.pelderix.meetoftuhao.view.wheel.WheelAdapter;
import cn.pelderix.meetoftuhao.view.wheel.WheelView;

import com.cysaro.host.utils.HostCommUtils;
import com.cysaro.host.utils.common.OtherUtilities;
import com.cysaro.host.utils.common.SharedPreferencesUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import frame.analytics.service.MyBackService;
import frame.net.http.HttpResponse;
import frame.prefs.PrefsUtil;
import frame.util.AppExitHelper;
import frame.image.FrescoHelper;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LoadingActivity extends BaseActivity implements TencentLocationListener {

	private SimpleDraweeView startImage;
	private ImageView registImage;
	private ImageView loginImage;
	private LinearLayout bottomLinearLayout;
	/**
	 * Assigned on each requestLocation call, so it stays null until permissions are granted and a
	 * request is made; onDestroy checks it for that reason.
	 */
	private TencentLocationManager locator;
	private RelocationReceiver receiver;
	/**
	 * Written by onLocationChanged and read by the timer thread and the animation listener; true
	 * after a level-0 result that was not rejected as unknown.
	 */
	private volatile boolean locationSuccess;
	private LinearLayout hostSwitchLayout;
	private ImageView hostSwitchButton;
	private TextView hostSwitchText;

	private RelativeLayout bottomLayout;
	private Button girlRegistButton;
	private Button boyRegistButton;
	private TextView loginText;
	private TextView agreementText;
	private TextView privacyText;
	private WheelView agePicker;
	private Button ageConfirmButton;
	private AlertDialog ageDialog;

	private String randomNickname;
	private Calendar birthCalendar;
	private Timer locationTimer = null;
	/**
	 * Set by the timer task when it stops; the handler and the animation listener read it to know
	 * whether the location wait is over.
	 */
	private volatile Boolean timerExpired = false;
	/**
	 * Set when the 2-second splash scale animation finishes; message 333 only opens the next
	 * screen once this is true.
	 */
	private boolean animationEnded = false;
	/**
	 * Ticks left for the location timer. The first tick is at 5 s and then one comes each second,
	 * so starting from 2 the task stops on the third tick, about 7 s after it starts.
	 */
	private int countdown = 2;

	/**
	 * Local fallback names, used by doRegister when the server gave no random nickname.
	 */
	private String[] nicknames = {"结实的春天", "开朗的布莱恩", "留胡子的大地", "执着的宝石", "雪白的白子画", "坚强的肖恩", "单身的溪流", "开心的斑马", "缓慢的金毛", "开心的魔镜", "怕黑的信封", "快乐的蛋炒饭", "义气的乌龟", "高大的网络", "义气的夜猫子", "背后的枕头", "高高的玫瑰", "哭泣的芹菜"};
	/**
	 * Shared by doRegister to format the birthday and by the server-time response to parse its
	 * time4 field.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	/**
	 * Set from the random-name response; when true, the male button opens RegistActivity instead
	 * of the age wheel.
	 */
	private boolean phoneRegisterOpen = false;
	private boolean femaleRegisterOpen = false;

	// 服务器切换
	private static int DEV_CLICK_THRESHOLD = 10;
	private static long CLICK_INTERVAL_MS = 1000;//点击间隔
	/**
	 * Counts down from DEV_CLICK_THRESHOLD as quick taps land on the splash image; reaching 0
	 * opens the developer dialog.
	 */
	private int devClickCount = DEV_CLICK_THRESHOLD;
	private long lastClickTime = 0;
	/**
	 * Once true, every quick tap drives the counter to -1, so no more hints or dialogs appear.
	 */
	private boolean devModeEnabled = false;

	/**
	 * Receives message 333 from the timer thread, so the checks and the screen change run on the
	 * main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 333) {
				// Opens the next screen only on the registered-user path and only after the
				// animation has also ended; before that, this message does nothing.
				if (timerExpired && animationEnded && PrefsUtil.getBoolean("is_regist_new")) {
					locator.removeUpdates(LoadingActivity.this);
					openNearby();
				}
			}
		}
	};
	/**
	 * Refilled on every requestPermissionsIfNeeded call with the permissions not yet granted.
	 */
	private List<String> permissionsToRequest = new ArrayList<String>();
	/**
	 * One listener shared by all clickable views, including the age dialog's confirm button;
	 * onViewClick dispatches on the view id.
	 */
	View.OnClickListener clickListener = v -> LoadingActivity.this.onViewClick(v);

	/**
	 * Copies the current city into the filter-city preference when a fix succeeded or a city is
	 * already known, then opens NearbyActivity with the success flag as an extra and closes the
	 * splash.
	 */
	private void openNearby() {
		if (locationSuccess || !TextUtils.isEmpty(MyApplication.getCity())) {
			PrefsUtil.put("jm_filter_city", MyApplication.getCity());
		}
		openActivity(NearbyActivity.class, "isLocationSuccess", locationSuccess);
		overridePendingTransition(R.anim.push_left_in_no_alpha, R.anim.push_left_out_no_alpha);
		finish();
	}

	/**
	 * 向上移动的动画
	 */
	private TranslateAnimation createSlideUpAnimation() {
		// Slides the view from one of its own heights below its place up to its place, linearly
		// over 800 ms, once.
		TranslateAnimation animation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(0);
		animation.setDuration(800);
		return animation;
	}

	/**
	 * 大小缩放动画
	 */
	private ScaleAnimation createScaleAnimation() {
		// Grows the splash image from 100% to 120% around its center over 2 s and keeps the final
		// size.
		ScaleAnimation animation = new ScaleAnimation(1.0f, 1.2f, 1.0f,
				1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(2000);
		animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
				// This flag lets a later timer message open the next screen when no fix has
				// arrived yet.
				animationEnded = true;
                // With a fix already in, the wait is over: a timer that has not yet expired is
                // cancelled so it sends no 333 message after this opens the screen.
                if (locationSuccess) {
                    if (!timerExpired) {
                        locationTimer.cancel();
                        locationTimer = null;
                    }
                    AppLog.d("动画结束", "动画结束");
                    openNearby();
                }
            }
        });
		return animation;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A launch that only brings an existing task to the front ends here, before any layout is
		// inflated or request is sent.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}
		// Either check may close the application or reroute to NearbyActivity, so the splash stops
		// before inflating its layout.
		if (checkSdCardAndClose() || checkLoginOut()) {
			finish();
			return;
		}
		setContentView(R.layout.yh_base_loading);
		bindViews();

		// The server-time request, the random-name request and the splash image all start before
		// permissions are asked.
		initBirthday();
		fetchRandomName();
		showSplashImage();
	}

	private void initBirthday() {
		// Holds device time in GMT+8 until the server-time response (action 121) replaces it.
		birthCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		ApiRequests.getServerTime().send(getActivity(), 121);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Permissions are asked 500 ms after creation, and tryPermissionsThenProceed skips the
		// step if the activity is already finishing.
		new Handler().postDelayed(() -> tryPermissionsThenProceed(), 500);
	}

	private void tryPermissionsThenProceed() {
		if (isFinishing()) return;
		// If anything is missing, the system dialog is shown and onRequestPermissionsResult
		// continues the flow instead.
		boolean hasAll = checkStartupPermissions();
		if (hasAll) {
			proceedAfterPermissions();
		}
	}

	/**
	 * Check and request all permissions needed at startup.
	 * Return true if all already granted.
	 */
	protected boolean checkStartupPermissions() {
		String[] permissions = new String[]{
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				android.Manifest.permission.ACCESS_COARSE_LOCATION,
				android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.READ_PHONE_STATE};
		// Uses request code 4; the result handler ignores the code and checks only the grants.
		return requestPermissionsIfNeeded(permissions, 4);
	}

	/**
	 * Returns true when every given permission is already granted; otherwise it starts the system
	 * request and returns false, leaving the answer to onRequestPermissionsResult.
	 */
	public boolean requestPermissionsIfNeeded(String[] permissions, int requestCode) {
		permissionsToRequest.clear();
		for (String item : permissions) {
			if (ContextCompat.checkSelfPermission(this, item) != PackageManager.PERMISSION_GRANTED) {
				permissionsToRequest.add(item);
			}
		}

		if (permissionsToRequest.size() > 0) {
			ActivityCompat.requestPermissions(this, permissions, requestCode);
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Any single denial closes the activity, and so does an empty result array, which an
		// interrupted request gives.
		boolean granted = grantResults.length > 0;
		// Stops at the first denial, leaving granted false; when every entry is granted it ends
		// true.
		for (int result : grantResults) {
			granted = (result == PackageManager.PERMISSION_GRANTED);
			if (!granted) {
				break;
			}
		}
		if (granted) {
			proceedAfterPermissions();
		} else {
			finish();
		}
	}

	/**
	 * Fills the app-wide phone info with device id, subscriber id and serial, then sends the
	 * activation and OCPA activation uploads; it relies on READ_PHONE_STATE, which the startup
	 * request includes.
	 */
	@SuppressLint("MissingPermission")
	public static void uploadPhoneInfo() {
		TelephonyManager tm = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		MyApplication.phoneInfo.deviceId = tm.getDeviceId();
		MyApplication.phoneInfo.subscriberId = tm.getSubscriberId();
		// Build.getSerial exists from API 26; older releases read the static Build.SERIAL field.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			MyApplication.phoneInfo.serial = Build.getSerial();
		} else {
			MyApplication.phoneInfo.serial = Build.SERIAL;
		}
		MyApplication.getInstance().uploadActivateData();
		MyApplication.getInstance().uploadOCPAActivateData();
	}

	/**
	 * Reached only when all startup permissions are granted, either directly or from the
	 * permission result.
	 */
	private void proceedAfterPermissions() {
		scheduleLocation();
		uploadPhoneInfo();
	}

	/**
	 * Looks up views from yh_base_loading and routes every tap through clickListener, so it must
	 * run after setContentView.
	 */
	private void bindViews() {
		startImage = findViewById(R.id.start_id_img);
		bottomLinearLayout = findViewById(R.id.loading_bottom_ll);
		registImage = findViewById(R.id.loading_bottom_regist_img);
		loginImage = findViewById(R.id.loading_bottom_login_img);
		hostSwitchLayout = findViewById(R.id.host_switch_ll);
		hostSwitchButton = findViewById(R.id.btn_host_switch);//服务器切换按钮
		hostSwitchText = findViewById(R.id.tv_host_switch);

		bottomLayout = findViewById(R.id.loading_bottom_rl);
		girlRegistButton = findViewById(R.id.yh_user_regist_btn_girl);
		boyRegistButton = findViewById(R.id.yh_user_regist_btn_boy);
		loginText = findViewById(R.id.yh_user_regist_login);
		agreementText = findViewById(R.id.yh_user_regist_agreement);
		privacyText = findViewById(R.id.yh_user_regist_privacy);

		// Underlines the login link.
		loginText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		loginText.getPaint().setAntiAlias(true);

		// bind按钮点击监听器
		girlRegistButton.setOnClickListener(clickListener);
		boyRegistButton.setOnClickListener(clickListener);
		loginText.setOnClickListener(clickListener);
		registImage.setOnClickListener(clickListener);
		loginImage.setOnClickListener(clickListener);
		hostSwitchButton.setOnClickListener(clickListener);
		startImage.setOnClickListener(clickListener);
		agreementText.setOnClickListener(clickListener);
		privacyText.setOnClickListener(clickListener);
		showServerInfo();
	}

	/**
	 * Labels the current server from the host and path stored in the netconfig preferences, which
	 * switchHost writes.
	 */
	private void showServerInfo() {
		String host = SharedPreferencesUtils.getString("netconfig", "srv_ip", "www.app-main.example");
		String file = SharedPreferencesUtils.getString("netconfig", "srv_file", "yuehui");
		if ("debug".equals("publish")) {
			if ("yuehui".equals(file)) {
				hostSwitchText.setText(host + "/" + file + "（客户端开发）");
			} else {
				hostSwitchText.setText(host + "/" + file + "（服务器端开发）");
			}
		} else {
			// The main host with path yuehui is labelled production, the main host with any other
			// path pre-release, and any other host test.
			if (host.equals("www.app-main.example")) {
				if ("yuehui".equals(file)) {
					hostSwitchText.setText(host + "/" + file + "（正式）");
				} else {
					hostSwitchText.setText(host + "/" + file + "（预发布）");
				}
			} else {
				hostSwitchText.setText(host + "/" + file + "（测试）");
			}
		}
	}

	/**
	 * The image is decoded at half the screen size. With is_regist_new set, only the scale
	 * animation plays and its listener or the timer moves on; otherwise the register/login panel
	 * is shown and slides up, and the user must choose.
	 */
	private void showSplashImage() {
		DraweeController controller;
		if (PrefsUtil.getBoolean("is_regist_new")) {
            controller = FrescoHelper.buildController(startImage, Uri.parse("res://cn.pelderix.meetoftuhao/2131166242"),
                    MyApplication.phoneInfo.screenWidth / 2, MyApplication.phoneInfo.screenHeight / 2);
            startImage.setController(controller);
			ScaleAnimation animation = createScaleAnimation();
			startImage.startAnimation(animation);
		} else {
            controller = FrescoHelper.buildController(startImage, Uri.parse("res://cn.pelderix.meetoftuhao/2131165675"),
                    MyApplication.phoneInfo.screenWidth / 2, MyApplication.phoneInfo.screenHeight / 2);
            startImage.setController(controller);
			bottomLayout.setVisibility(View.VISIBLE);
			TranslateAnimation animation = createSlideUpAnimation();
			bottomLayout.startAnimation(animation);
		}
	}

	/**
	 * Posted with zero delay, so the location start runs in a later main-thread turn through the
	 * same handler.
	 */
	private void scheduleLocation() {
		handler.postDelayed(() -> startLocation(), 0);
	}

	private void startLocation() {
		// Timestamp that RelocationReceiver reads to limit relocation to once per ten minutes.
		PrefsUtil.put("locationTime", System.currentTimeMillis());
		requestLocation();
		// The timer starts together with the request, and its first tick comes 5 s later.
		startLocationTimer();
	}

	/**
	 * Provider status changes are not used.
	 */
	@Override
	public void onStatusUpdate(String name, int code, String desc) {
	}

	/**
	 * 点击事件
	 */
	private void onViewClick(View view) {
		switch (view.getId()) {
			// Taps on the splash image count toward the hidden developer mode.
			case R.id.start_id_img:// 启动图（服务器切换入口）
				countDevClick();
				break;
			case R.id.loading_bottom_regist_img:// 注册
				// The bottom register image opens RegistActivity with sex 1, the same value the
				// male button sends.
				openActivity(RegistActivity.class, "sex", 1);
				break;
			case R.id.loading_bottom_login_img:
				openActivity(LoginActivity.class);
				break;
			case R.id.btn_host_switch://服务器切换
				switchHost();
				break;
			// Male button: opens phone registration when the server enabled it, otherwise shows
			// the age wheel for one-key registration.
			case R.id.yh_user_regist_btn_boy:
				if (phoneRegisterOpen) {
					openActivity(RegistActivity.class, "sex", 1);
				} else {
					showAgePicker();
				}
				break;
			case R.id.yh_user_regist_btn_girl:
				openActivity(RegistActivity.class, "sex", 0);
				break;
			case R.id.yh_user_regist_login:
				openActivity(LoginActivity.class);
				break;
			// The confirm button sits in the age dialog but shares clickListener, so its taps land
			// here.
			case R.id.yh_user_age_picker_confirm:
				String selectedAge = agePicker.getAdapter().getItem(agePicker.getCurrentItem());
				// Drops the trailing unit character from items such as 35岁, leaving only the
				// digits.
				selectedAge = selectedAge.substring(0, selectedAge.length() - 1);
				// The birthday becomes January 1st of the server year minus the chosen age. For
				// example, age 35 gives server year − 35, on 01-01. birthCalendar gets the server
				// time back afterwards, so a confirm after a failed registration counts from it again.
				Calendar serverDate = (Calendar) birthCalendar.clone();
				birthCalendar.add(Calendar.YEAR, -Integer.valueOf(selectedAge));
				birthCalendar.set(Calendar.MONTH, Calendar.JANUARY);
				birthCalendar.set(Calendar.DAY_OF_MONTH, 1);
                // doRegister formats birthCalendar immediately, so restoring it on the next line
                // does not change the date that is sent.
                doRegister();
				birthCalendar = serverDate;
                ageDialog.dismiss();
                break;
            case R.id.yh_user_regist_agreement:
				// Both legal pages open in EmbedHtmlActivity with a page address and a title.
				openActivity(EmbedHtmlActivity.class, "html", "http://dl.app-docs.example/app_privacypolicy/agreement.html", "title", "用户注册协议");
				break;
			case R.id.yh_user_regist_privacy:
				openActivity(EmbedHtmlActivity.class, "html", "http://dl.app-docs.example/app_privacypolicy/privacy.html", "title", "用户隐私协议");
				break;
		}
	}

    /**
     * Uses the server's random nickname, or a random local one if none arrived, and registers with
     * sex 1 and the birthday as yyyy-MM-dd. The confirm button stays disabled until the response
     * (action 111) or a failure re-enables it.
     */
    private void doRegister() {
        if (TextUtils.isEmpty(randomNickname)) {
            Random random = new Random();
            // nextInt(18) gives 0 to 17, which is a valid index into the 18 names.
            int nickIndex = random.nextInt(nicknames.length);
            randomNickname = nicknames[nickIndex];
        }
        String birthdate = dateFormat.format(birthCalendar.getTime());
        showLoading(null);
        ApiRequests.oneKeyRegister(randomNickname, 1, birthdate, null).send(getActivity(), 111, "akeyRegist");
        ageConfirmButton.setEnabled(false);
        ageConfirmButton.setBackgroundResource(R.drawable.age_picker_gray_btn);
        ageConfirmButton.setText("正在注册");
    }

    /**
     * Action 122; its response fills randomNickname and the register switches.
     */
    private void fetchRandomName() {
        showLoading(null);
        ApiRequests.getRandomName().send(getActivity(), 122, "RandomName");
    }

    @Override
    public void onRequestSuccess(HttpResponse response, int actionId) {
        JSONObject json = response.getJson();
        switch (actionId) {
            case 111: {
                hideLoading();
                // For each action handled here, ret 0 is treated as success.
                if (json.optInt("ret") == 0) {
                    showToast("注册成功");
                    String token = json.optString("token");
					String rctoken = json.optString("rctoken");
					// The token fields are set on the parsed user before it becomes the app user
					// and is saved and connected.
					User user = PresentParser.parseUser(json);
                    user.setToken(token);
					user.setRcToken(rctoken);
					MyApplication.user = user;
                    MyApplication.save();
                    MyApplication.connect();

                    // Three broadcasts to Receiver start the news service, the config data service
                    // and the dialog timer for the new account.
                    Intent startNewsService = new Intent(this, Receiver.class);
                    startNewsService.setAction("startNewsService");
                    sendBroadcast(startNewsService);

                    Intent startTuhaoService = new Intent(this, Receiver.class);
                    startTuhaoService.setAction("startDataConfigService");
                    AppLog.d("xxx", "登录成功开始发送请求运营配置数据广播");
                    sendBroadcast(startTuhaoService);

                    Intent startShowDialogTimer = new Intent(this, Receiver.class);
                    startShowDialogTimer.setAction("startShowDialogTimer");
                    sendBroadcast(startShowDialogTimer);
                    PrefsUtil.put("userRegisterTime", System.currentTimeMillis());
					startService(new Intent(this, MyBackService.class)
							.setAction("frame.analytics.service.MyBackService.OCPAConversion")
							.putExtra("conversionType", "MOBILEAPP_REGISTER"));
                    // Flavors listed in customerServiceArr get the customer-service flag turned
                    // on.
                    if (Arrays.asList(AppConstants.customerServiceArr).contains(AppConstants.flavor)) {
                        PrefsUtil.put("CUSTOMER_SERVICE_OPEN_TAG", 1);
                    }
					goToActivity(NearbyActivity.class);
                    MyApplication.editUser = null;
                    // Makes later launches take the auto-advance splash path.
                    PrefsUtil.put("is_regist_new", true);
                    // The alarm is started only while the isAlarmReceiver flag is unset, and the
                    // flag is set first so later registrations skip it.
                    if (!PrefsUtil.getBoolean("isAlarmReceiver")) {
                        PrefsUtil.put("isAlarmReceiver", true);
                        AlarmUtils.startAlarm(getActivity(), System.currentTimeMillis());
                    }
                    saveRegistInfo();
                    finish();
				} else {
					// Shows the server message and restores the confirm button so the user can
					// retry.
					showToast(json.optString("msg"));
					ageConfirmButton.setEnabled(true);
					ageConfirmButton.setBackgroundResource(R.drawable.age_picker_btn);
					ageConfirmButton.setText("确定");
				}
			}
			break;
			case 122: {
				hideLoading();
				if (json.optInt("ret") == 0) {
					// Only the first name is kept; an empty list leaves the earlier value, so
					// doRegister may fall back to a local name.
					LinkedList<String> names = PresentParser.parseRandomNames(json);
					if (!names.isEmpty()) {
						randomNickname = names.get(0);
					}
					phoneRegisterOpen = json.optBoolean("isOpenPhoneRegister");
					femaleRegisterOpen = json.optBoolean("isOpenFemaleRegister");
				}
			}
			break;
            case 121:
                // time4 is parsed as yyyy-MM-dd; a parse failure keeps the device time already in
                // birthCalendar.
                if (json.optInt("ret") == 0) {
                    String time = json.optString("time4");
                    try {
                        Date date = dateFormat.parse(time);
                        birthCalendar.setTime(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

	@Override
	public void onRequestFailed(int actionId) {
		super.onRequestFailed(actionId);
		// For registration, only the confirm button that doRegister disabled is restored here.
		if (actionId == 111) {
			ageConfirmButton.setEnabled(true);
			ageConfirmButton.setBackgroundResource(R.drawable.age_picker_btn);
			ageConfirmButton.setText("确定");
		}
	}

	/**
	 * Stores today as both the registration and the login date, marks the user as new and restarts
	 * tab tracking.
	 */
	private void saveRegistInfo() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String today = format.format(new Date());
		PrefsUtil.put("userRegistDate", today);
		PrefsUtil.put("userLoginDate", today);
		MyApplication.isNewUser = true;
		MainTabTracker.clearRecords();
		MainTabTracker.startTracking();
	}

	private void showAgePicker() {
		// The dialog and the wheel are built on the first call and reused on later calls.
		if (ageDialog == null) {
			ageDialog = new AlertDialog.Builder(this).create();
			View pickerView = LayoutInflater.from(this).inflate(R.layout.yh_age_picker_content, null);
			agePicker = pickerView.findViewById(R.id.yh_user_age_picker);
			ageConfirmButton = pickerView.findViewById(R.id.yh_user_age_picker_confirm);
			agePicker.setAdapter(new WheelAdapter() {

				// Ages 18 through 70 inclusive make 53 entries, with index i holding age 18 + i.
				private String[] ages = new String[53];

				{
					for (int i = 18, index = 0; i <= 70; i++, index++) {
						ages[index] = i + "岁";
					}
				}

				@Override
				public int getItemsCount() {
					return ages.length;
				}

				@Override
				public String getItem(int position) {
					return ages[position];
				}

				@Override
				public int getMaximumLength() {
					return 194;
				}
			});
			agePicker.setCyclic(false);
			// Index 17 preselects 35.
			agePicker.setCurrentItem(17);
			agePicker.setItemColor(Color.parseColor("#4c4c4c"));
			agePicker.setValueColor(Color.parseColor("#4c4c4c"));
			agePicker.setItemSize(ActivityUtils.sp2px(this, 12.0f));
			agePicker.setValueSize(ActivityUtils.sp2px(this, 15.0f));
			ageConfirmButton.setOnClickListener(clickListener);
			ageDialog.setCanceledOnTouchOutside(true);
			ageDialog.setCancelable(true);
			Window dialogWindow = ageDialog.getWindow();
			dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// show() runs before setContentView and before the window attributes change, and the
			// window is then fixed at 198 dp wide and centered.
			ageDialog.show();
			ageDialog.setContentView(pickerView);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = ActivityUtils.dp2px(this, 198.0f);
			lp.gravity = Gravity.CENTER;
			dialogWindow.setAttributes(lp);
			dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		} else {
			ageDialog.show();
		}
	}

	/**
	 * Replaces any running timer and ticks on its own thread, first at 5 s and then every second.
	 * Each tick lowers countdown; the task stops when it goes below 0 or a fix has arrived, sets
	 * timerExpired and posts 333. From 2 with no fix, ticks at 5 s, 6 s and 7 s give 1, 0 and -1,
	 * so it stops at 7 s.
	 */
	public void startLocationTimer() {
		if (locationTimer != null) {
			locationTimer.cancel();
			locationTimer = null;
		}
		final Timer timer = new Timer();
		locationTimer = timer;
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				countdown--;
				if (countdown < 0 || locationSuccess) {
					timer.cancel();
					timerExpired = true;
					handler.sendEmptyMessage(333);
				}
			}
		}, 5 * 1000, 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLog.d("注册广播", "注册广播");
		if (receiver == null) {
			receiver = new RelocationReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("reLocation");
			registerReceiver(receiver, filter, AppConstants.BROADCAST_PERMISSION, null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationTimer != null) {
			locationTimer.cancel();
			locationTimer = null;
		}
		if (locator != null) {
			locator.removeUpdates(LoadingActivity.this);
		}
		if (receiver != null) {
			AppLog.d("注销重新定位广播", "注销重新定位广播");
			unregisterReceiver(receiver);
		}
	}

	/**
	 * On a reLocation broadcast, asks for a new fix only if more than ten minutes (600000 ms) have
	 * passed since the last stored start; abs also lets a clock set backwards trigger it.
	 */
	class RelocationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.d("接收重新定位广播", "接收重新定位广播");
			if (intent.getAction().equals("reLocation")) {
				long currentTime = System.currentTimeMillis();
				if (Math.abs(currentTime - PrefsUtil.getLong("locationTime", 0L)) > 10 * 60 * 1000L) {
					PrefsUtil.put("locationTime", currentTime);
					requestLocation();
				}
			}
		}

	}

	/**
	 * Gets the manager, asks for updates with interval 0 and request level 3, and registers this
	 * activity as listener; onLocationChanged removes the updates once a level-0 result arrives.
	 */
	private void requestLocation() {
		// 进行定位
		locator = TencentLocationManager.getInstance(this);
		TencentLocationRequest request = TencentLocationRequest.create();
		request.setInterval(0L);
		request.setRequestLevel(3);
		try {
			AppLog.d("开始定位", "开始定位");
			locator.requestLocationUpdates(request, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLocationChanged(TencentLocation result, int level, String message) {
		// Level 0 is the only result handled as a fix; any other level just clears
		// locationSuccess.
		if (level == 0) {
			AppLog.d("定位成功", "定位成功");
			// 保存地址相关信息
			PrefsUtil.put("jm_latitude", result.getLatitude() + "");
			PrefsUtil.put("jm_longitude", result.getLongitude() + "");
			// 保存地址相关信息
			String city = result.getCity();
			String district = result.getDistrict();
			String province = result.getProvince();
			// An empty city skips this block, so nothing beyond the coordinates is saved, but the
			// result still counts as success below.
			if (!TextUtils.isEmpty(city)) {
				// A missing 市 suffix is added, so 北京 becomes 北京市.
				if (!city.endsWith("市")) {
					city += "市";
				}
				if (province.equalsIgnoreCase("Unknown"))
					province = "未知";
				if (district.equalsIgnoreCase("Unknown"))
					district = "未知";
				if (city.startsWith("Unknown")) {
					city = "未知";
				}
				// Any unknown part rejects the fix: updates stop and nothing more is saved, so
				// locationSuccess stays false and the timer decides when to move on.
				if ("未知".equals(province) || "未知".equals(district) || "未知".equals(city)) {
					locationSuccess = false;
					locator.removeUpdates(LoadingActivity.this);
					return;
				}
				PrefsUtil.put("jm_province", province);
				PrefsUtil.put("jm_city", city);
				PrefsUtil.put("jm_filter_city", city);
				PrefsUtil.put("jm_district", district);
				AppLog.d("", "province:" + province + "    city:" + city + "   district:" + district + "  " + new Date().toString());
			}
			locator.removeUpdates(LoadingActivity.this);
			// A positive TestLocationTag overwrites the real fix with one of the preset cities.
			int testLocationTag = PrefsUtil.getInt("TestLocationTag", 0);
			if (testLocationTag > 0) {
				setTestLocation(testLocationTag);
			}
			// The location is uploaded only for a logged-in user.
			if (MyApplication.getLoginUserId() != null) {
				ApiRequests.uploadLocation().send(getActivity(), 666);
			}
            locationSuccess = true;
        } else {
            AppLog.d("定位失败", "定位失败");
            locationSuccess = false;
        }
    }

    /**
     * Tags 1 to 12 select preset coordinates and names; any other value changes nothing.
     */
    private void setTestLocation(int testLocationTag) {
        switch (testLocationTag) {
            case 1:
                saveLocation("39.92", "116.44", "北京市", "北京市", "朝阳区");
                break;
            case 2:
                saveLocation("31.18", "121.43", "上海市", "上海市", "徐汇区");
                break;
            case 3:
                saveLocation("23.12", "113.26", "广东省", "广州市", "越秀区");
                break;
            case 4:
                saveLocation("22.54", "114.13", "广东省", "深圳市", "罗湖区");
                break;
            case 5:
                saveLocation("39.11", "117.21", "天津市", "天津市", "和平区");
                break;
            case 6:
                saveLocation("30.64", "104.04", "四川省", "成都市", "武侯区");
                break;
            case 7:
                saveLocation("30.27", "120.15", "浙江省", "杭州市", "拱墅区");
                break;
            case 8:
                saveLocation("36.06", "120.38", "山东省", "青岛市", "市南区");
                break;
            case 9:
                saveLocation("31.35", "118.43", "安徽省", "芜湖市", "鸠江区");
                break;
            case 10:
                saveLocation("38.87", "115.46", "河北省", "保定市", "竞秀区");
                break;
            case 11:
                saveLocation("34.79", "114.30", "河南省", "开封市", "鼓楼区");
                break;
            case 12:
                saveLocation("40.07", "113.30", "山西省", "大同市", "城区");
                break;
        }
    }

    /**
     * Writes the same keys that onLocationChanged uses, including jm_filter_city.
     */
    private void saveLocation(String latitude, String longitude, String province, String city, String district) {
        PrefsUtil.put("jm_latitude", latitude);
        PrefsUtil.put("jm_longitude", longitude);
        PrefsUtil.put("jm_province", province);
        PrefsUtil.put("jm_city", city);
        PrefsUtil.put("jm_filter_city", city);
        PrefsUtil.put("jm_district", district);
    }

    @Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		exitApp();
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent reruns the close and logout checks; nothing else changes on this screen.
		if (checkSdCardAndClose() || checkLoginOut()) {
			return;
		}
	}

	/**
	 * 检测SD卡及退出标记
	 */
	private boolean checkSdCardAndClose() {
		if (!ActivityUtils.isSdCardAvailable()) {
			showToast("SD卡不可用");
			finish();
			MyApplication.close(getApplicationContext());
			return true;
		}
		AppLog.d("doClose", "doClose");
		if (PrefsUtil.getBoolean("doClose")) {
			AppLog.d("退出", "退出");
			AppExitHelper.exit(CloseReason.NORMAL);
			finish();
			MyApplication.close(getApplicationContext());
			return true;
		}
		return false;

	}

	private boolean checkLoginOut() {
		if (PrefsUtil.getBoolean("loginOut")) {
			AppLog.d("结束", "结束所有界面");
			// The flag is cleared first, so each setting of it triggers only one logout.
			PrefsUtil.put("loginOut", false);
			MyApplication.redPointNews = new RedPointInfo();
			MyApplication.loginOut();
			// Returns true so onCreate finishes this screen after NearbyActivity is started on a
			// cleared top.
			IntentUtils.jumpClearTop(getActivity(), NearbyActivity.class);
			return true;
		}
		return false;
	}

	/**
	 * 服务器切换
	 */
	private void countDevClick() {
		long now = System.currentTimeMillis();
		if (now - lastClickTime > CLICK_INTERVAL_MS) {
			devClickCount = DEV_CLICK_THRESHOLD;
		} else {
			if (devModeEnabled) {
				devClickCount = 0;
			}
			devClickCount--;
			if (devClickCount < 6) {
				showDevHint();
			}
		}
		lastClickTime = now;
	}

	private void showDevHint() {
		if (devClickCount > 0) {
			OtherUtilities.showToastText(this, "还需点击" + devClickCount + "次，进入开发者模式");
		} else if (devClickCount == 0) {
			showDevDialog();
		}

	}

	/**
	 * The dialog's enable callback shows the host switch, and any dismissal resets the tap counter
	 * to 10.
	 */
	private void showDevDialog() {
		DevModeDialog dialog = new DevModeDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnEnableListener(this::enableDevMode);
		dialog.setOnDismissListener(this::onDevDialogDismiss);
		dialog.show();
	}

	private void enableDevMode() {
		hostSwitchLayout.setVisibility(View.VISIBLE);
		OtherUtilities.showToastText(this, "您已处于开发者模式");
		devModeEnabled = true;
	}

	private void onDevDialogDismiss(DialogInterface dialog) {
		devClickCount = DEV_CLICK_THRESHOLD;
	}

	/**
	 * Tracks the position in the host cycle, so after pre-release the next press goes back to
	 * production instead of test.
	 */
	private boolean useDefaultHost = true;
	private boolean devServerFlag = false;

	private void switchHost() {
		String host = HostCommUtils.getInstance().getmServerHost();
		String file;
		if ("debug".equals("publish")) {
			if (devServerFlag) {
				devServerFlag = false;
				file = "yuehui";
				hostSwitchText.setText(host + "/yuehui（客户端开发）");
			} else {
				devServerFlag = true;
				file = "yuehui/dev";
				hostSwitchText.setText(host + "/yuehui/dev（服务器端开发）");
			}
		} else {
			// Each press steps the host: from main (default) to rel test, from rel test to main
			// pre-release, and from anything else back to main production.
			if (host.equals("www.app-main.example") && useDefaultHost) {
				host = "rel.app-test.example";
				file = "yuehui";
				hostSwitchText.setText("rel.app-test.example" + "/" + "yuehui" + "（测试）");
			} else if (host.equals("rel.app-test.example") && useDefaultHost) {
				host = "www.app-main.example";
				file = "yuehui/pre";
				hostSwitchText.setText("www.app-main.example" + "/" + "yuehui/pre" + "（预发布）");
				useDefaultHost = false;
			} else {
				host = "www.app-main.example";
				file = "yuehui";
				hostSwitchText.setText("www.app-main.example" + "/" + "yuehui" + "（正式）");
				useDefaultHost = true;
			}
		}
		// The choice is saved to the keys that showServerInfo reads and applied to the shared host
		// settings with version 1.0.
		SharedPreferencesUtils.putString("netconfig", "srv_ip", host);
		SharedPreferencesUtils.putString("netconfig", "srv_file", file);
		HostCommUtils.getInstance().initServerInfo(host, "1.0", file);
		AppLog.d("tag", HostCommUtils.getInstance().getmServerHost() + " ....host address....................file address.... " + HostCommUtils.getInstance().getmServerFile());
	}

}
