package cn.pelderix.meetoftuhao.module.base.activity;

import android.app.*;
import android.content.*;
import android.location.*;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import cn.pelderix.meetoftuhao.AppTestBase;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.*;
import cn.pelderix.meetoftuhao.module.base.view.DevModeDialog;
import cn.pelderix.meetoftuhao.module.cysaro.ui.ServerSwitchActivity;
import cn.pelderix.meetoftuhao.module.freshfeel.activity.NearbyActivity;
import cn.pelderix.meetoftuhao.module.user.activity.*;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.view.wheel.WheelView;
import com.cysaro.host.utils.HostCommUtils;
import com.cysaro.host.utils.common.SharedPreferencesUtils;
import com.qihoo360.replugin.RePlugin;
import com.tencent.map.geolocation.TencentLocationManager;
import frame.prefs.PrefsUtil;
import io.rong.imkit.RongIM;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.URL;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoadingActivityTest extends AppTestBase {
	private Intent started;
	private View root;

	/**
	 * Every test starts signed out, with both the geocoder result and the last GPS location faked.
	 */
	@Before
	public void inGuangzhou() {
		MyApplication.user = null;
		fix("广东省", "广州", "天河区");
	}

	private void fix(String province, String city, String district) {
		Address a = new Address(Locale.CHINA);
		a.setAdminArea(province);
		a.setLocality(city);
		a.setSubLocality(district);
		shadowOf(TencentLocationManager.getInstance(app).getGeocoder()).setFromLocation(Collections.singletonList(a));
		Location l = new Location("gps");
		// Only latitude is set; longitude stays 0.
		l.setLatitude(23.13);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", l);
	}

	private LoadingActivity launch() {
		Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class, i).setup().get();
		root = a.getWindow().getDecorView();
		settle();
		return a;
	}

	/**
	 * True only if the first activity started after this call is of the given type. Any other
	 * first start fails even if the type comes later.
	 */
	private boolean opened(Class<?> type, long ms) {
		started = null;
		// The lambda stores the intent in started as a side effect, so callers can read its
		// extras.
		return waitFor(() -> started != null || (started = shadowOf(app).getNextStartedActivity()) != null, ms)
				&& started.getComponent().getClassName().equals(type.getName());
	}

	private View click(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// A showing dialog is searched first, as in AppLauncher.find.
		View v = d != null && d.isShowing() && d.findViewById(id) != null ? d.findViewById(id) : root.findViewById(id);
		v.performClick();
		return v;
	}

	private void tapSplash(int times) {
		for (int i = 0; i < times; i++) {
			click(R.id.start_id_img);
		}
	}

	private void register() {
		launch();
		click(R.id.yh_user_regist_btn_boy);
		click(R.id.yh_user_age_picker_confirm);
		assertTrue(opened(NearbyActivity.class, 5000));
	}

	private static String pref(String key) {
		return PrefsUtil.getString(key, null);
	}

	@Test
	public void firstLaunchLocatesAndUploadsPhoneInfo() {
		launch();
		// Expects exactly two log lines, one for each of the 701 and 702 responses, with isNew
		// true and ret 0.
		assertTrue(waitFor(() -> ShadowLog.getLogsForTag("MyApplication").stream()
				.filter(l -> l.msg.matches("70[12] -> \\{\"isNew\":true,\"ret\":0.*")).count() == 2, 3000));
		// The geocoder locality is stored with the city suffix appended.
		assertEquals("广州市", pref("jm_city"));
	}

	@Test
	public void relaunchWithSavedUserLoadsDataConfigAndRedPoints() {
		register();
		assertTrue(waitFor(() -> MyApplication.dataConfig.isLiveEnabled() && MyApplication.redPointNews.getUnreadCommentCount() == 2, 5000));
		// Resetting the statics and rerunning onCreate mimics a cold start, so the user must come
		// back from saved preferences.
		MyApplication.dataConfig = new DataConfig();
		MyApplication.redPointNews = new RedPointInfo();
		MyApplication.user = null;
		app.onCreate();
		// Points the host back at the stub after onCreate, as AppTestBase does before each test.
		HostCommUtils.getInstance().initServerInfo(server.host(), "1.0", "srv");
		assertNotNull(MyApplication.user);
		assertTrue(waitFor(() -> MyApplication.dataConfig.isLiveEnabled() && MyApplication.redPointNews.getUnreadCommentCount() == 2, 5000));
	}

	@Test
	public void oneKeyRegistration() throws Exception {
		launch();
		click(R.id.yh_user_regist_btn_boy);
		WheelView ages = ShadowDialog.getLatestDialog().findViewById(R.id.yh_user_age_picker);
		// The age picker starts at 35.
		assertEquals("35岁", ages.getAdapter().getItem(ages.getCurrentItem()));
		// Only the first register call is refused. Confirm must re-enable after the failure, and
		// the retry succeeds.
		server.refuseNext("app/oneKeyRegister.do", 1005, "今日注册已满");
		TextView confirm = (TextView) click(R.id.yh_user_age_picker_confirm);
		assertTrue(waitFor(confirm::isEnabled, 3000));
		click(R.id.yh_user_regist_btn_boy);
		click(R.id.yh_user_age_picker_confirm);
		assertTrue(opened(NearbyActivity.class, 5000));
		// Reads the stub's data file relative to the working directory; the new nickname must have
		// been written there.
		assertTrue(Files.readString(Paths.get("stubs/server/data/config.json"))
				.contains('"' + MyApplication.user.getNickname() + '"'));
		// The birthday is the current GMT+8 year minus the picked age 35, always on 01-01.
		int year = Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).get(Calendar.YEAR);
		assertEquals(year - 35 + "-01-01", MyApplication.user.toJson().getString("birthday"));
		assertTrue(pref("user_json").contains(MyApplication.user.getRcToken()));
		assertEquals("CONNECTED", RongIM.getInstance().getCurrentConnectionStatus().name());
		assertTrue(waitFor(() -> MyApplication.dataConfig.isLiveEnabled() && MyApplication.redPointNews.getUnreadLikeCount() == 5, 3000));
		// 61 s of fake time pass the point where the publish prompt flags are set.
		shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(PrefsUtil.getBoolean("show_publish_dialog") && PrefsUtil.getBoolean("is_regist_new"));
		// Registration schedules an alarm whose intent has the reLocation action.
		PendingIntent alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation;
		assertEquals("reLocation", shadowOf(alarm).getSavedIntent().getAction());
		assertNotNull(pref("userLoginDate"));
	}

	@Test
	public void failedRegistrationEnablesConfirm() {
		launch();
		click(R.id.yh_user_regist_btn_boy);
		server.refuseNext("app/oneKeyRegister.do", 1005, "今日注册已满");
		TextView confirm = (TextView) click(R.id.yh_user_age_picker_confirm);
		assertTrue(waitFor(confirm::isEnabled, 3000));
		assertEquals("今日注册已满", ShadowToast.getTextOfLatestToast());
		// With the server stopped the request fails at the network level. Confirm shows the busy
		// label while waiting and the original label after.
		server.stop();
		click(R.id.yh_user_regist_btn_boy);
		click(R.id.yh_user_age_picker_confirm);
		assertEquals("正在注册", confirm.getText().toString());
		assertTrue(waitFor(confirm::isEnabled, 5000));
		assertEquals("确定", confirm.getText().toString());
	}

	@Test
	public void panelButtonsOpenTheirScreens() {
		server.setPhoneRegisterOpen(true);
		launch();
		for (int sex = 0; sex < 2; sex++) {
			click(sex == 0 ? R.id.yh_user_regist_btn_girl : R.id.yh_user_regist_btn_boy);
			// With phone registration open, the sex buttons open RegistActivity with sex 0 for
			// girl and 1 for boy.
			assertTrue(opened(RegistActivity.class, 0));
			assertEquals(sex, started.getIntExtra("sex", -1));
		}
		click(R.id.yh_user_regist_login);
		assertTrue(opened(LoginActivity.class, 0));
		click(R.id.yh_user_regist_privacy);
		assertTrue(opened(EmbedHtmlActivity.class, 0));
		root = Robolectric.buildActivity(EmbedHtmlActivity.class, started).setup().get().getWindow().getDecorView();
		assertEquals("用户隐私协议", ((TextView) root.findViewById(R.id.embed_html_title)).getText().toString());
		assertTrue(shadowOf((WebView) root.findViewById(R.id.embed_html_web)).getLastLoadedUrl().endsWith("/privacy.html"));
	}

	@Test
	public void registeredLaunchKeepsOnlyAKnownFix() {
		register();
		// An "Unknown" location is not stored: the launch reports isLocationSuccess false and the
		// earlier city stays.
		fix("Unknown", "Unknown", "Unknown");
		launch();
		assertTrue(opened(NearbyActivity.class, 10000));
		assertFalse(started.getBooleanExtra("isLocationSuccess", true));
		assertEquals("广州市", pref("jm_city"));
		fix("浙江省", "杭州", "西湖区");
		launch();
		assertTrue(opened(NearbyActivity.class, 3000));
		assertTrue(started.getBooleanExtra("isLocationSuccess", false));
		// The latitude string comes from the faked GPS location, not from the geocoder.
		assertEquals("浙江省 杭州市 西湖区 23.13", pref("jm_province") + " " + pref("jm_filter_city") + " " + pref("jm_district") + " " + pref("jm_latitude"));
		assertTrue(waitFor(() -> "杭州市".equals(server.city("" + MyApplication.getLoginUserId())), 3000));
	}

	@Test
	public void testTagAndRelocationThrottle() {
		// With TestLocationTag 4, the stored city and latitude differ from the faked location.
		PrefsUtil.put("TestLocationTag", 4);
		LoadingActivity a = launch();
		assertEquals("深圳市 22.54", pref("jm_city") + " " + pref("jm_latitude"));
		PrefsUtil.put("TestLocationTag", 0);
		// A reLocation soon after the last one is ignored. Moving locationTime 601 s back lets the
		// next one through.
		a.sendBroadcast(new Intent("reLocation"));
		settle();
		assertEquals("深圳市", pref("jm_city"));
		PrefsUtil.put("locationTime", System.currentTimeMillis() - 601_000L);
		a.sendBroadcast(new Intent("reLocation"));
		settle();
		assertEquals("广州市", pref("jm_city"));
	}

	@Test
	public void closeLogoutAndKeysEndTheSplash() {
		LoadingActivity a = launch();
		assertFalse(a.isFinishing());
		// Request code 4 with empty results finishes the splash.
		a.onRequestPermissionsResult(4, new String[0], new int[0]);
		assertTrue(a.isFinishing());
		// doClose makes the next launch finish at once and clears the flag.
		PrefsUtil.put("doClose", true);
		assertTrue(launch().isFinishing());
		assertFalse(PrefsUtil.getBoolean("doClose"));
		register();
		// loginOut makes the launch finish and start Nearby with only FLAG_ACTIVITY_CLEAR_TOP. It
		// also clears the user.
		PrefsUtil.put("loginOut", true);
		assertTrue(launch().isFinishing());
		assertTrue(opened(NearbyActivity.class, 0));
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
		assertNull(MyApplication.user);
		a = launch();
		// The volume-up key also finishes the splash.
		a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void devModeTapsAndHostSwitch() {
		launch();
		// 11 taps give 5 toasts and open the dialog. After cancelling, 5 taps show the
		// remaining-count toast and 5 more reopen the dialog.
		tapSplash(11);
		assertEquals(5, ShadowToast.shownToastCount());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DevModeDialog && dialog.isShowing());
		dialog.cancel();
		shadowOf(app.getMainLooper()).idle();
		tapSplash(5);
		assertEquals("还需点击5次，进入开发者模式", ShadowToast.getTextOfLatestToast());
		tapSplash(5);
		click(R.id.dev_mode_enable_btn);
		assertTrue(root.findViewById(R.id.host_switch_ll).isShown());
		// Each tap moves to the next host. The label must start with the current host, "/" and the
		// stored srv_file.
		for (String step : new String[]{"www.app-main.example/yuehui（正式）", "rel.app-test.example/yuehui（测试）"}) {
			click(R.id.btn_host_switch);
			assertEquals(step, ((TextView) root.findViewById(R.id.tv_host_switch)).getText().toString());
			assertTrue(step.startsWith(HostCommUtils.getInstance().getmServerHost() + "/" + SharedPreferencesUtils.getString("netconfig", "srv_file", "")));
		}
	}

	@Test
	public void serverSwitchScreenSwitchesHost() throws Exception {
		register();
		File apk = new File(app.getFilesDir(), "cysaro.apk");
		// The plugin apk is fetched over HTTPS from the stub.
		try (InputStream in = new URL("https://" + server.host() + "/plugin/cysaro.apk").openStream()) {
			Files.copy(in, apk.toPath());
		}
		RePlugin.install(apk.getPath());
		HostCommUtils host = HostCommUtils.getInstance();
		// Both switches are expected to move the host off this value to the same other host. The
		// publish switch also starts a plugin screen.
		host.initServerInfo("www.jianmian37.cn", "1.0", "yuehui");
		Activity s = Robolectric.buildActivity(ServerSwitchActivity.class).setup().get();
		CheckBox publish = s.findViewById(R.id.radio_publish);
		assertFalse(publish.isChecked());
		s.findViewById(R.id.switch_publish).performClick();
		assertTrue(publish.isChecked());
		assertEquals("www.jianmian38.cn", host.getmServerHost());
		assertEquals("com.cysaro.plugin", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		host.initServerInfo("www.jianmian37.cn", "1.0", "yuehui");
		s.findViewById(R.id.switch_default).performClick();
		assertEquals("www.jianmian38.cn", host.getmServerHost());
		RePlugin.uninstall("com.cysaro.plugin");
	}
}
