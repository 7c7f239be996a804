/*
 * Exercises the main pages after one-key registration: the bottom tabs, the unread badges, the
 * timed publish prompt, the notification prompt, the phone-bind guide, the plugin broadcasts and
 * installs, the video hall page and the home card. nearby brings every test to the same start,
 * going from the launcher through registration to NearbyActivity. start builds an activity from an
 * Intent or a Class and settles it. next pops intents off the application's started-activity queue
 * until one names the wanted class. Because skipped intents are lost, the order of next calls in
 * each test follows the order of the starts.
 */
package cn.pelderix.meetoftuhao.activity;

import android.app.*;
import android.content.Intent;
import android.os.*;
import android.view.*;
import android.widget.*;

import cn.pelderix.meetoftuhao.AppTestBase;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.base.activity.*;
import cn.pelderix.meetoftuhao.module.base.view.*;
import cn.pelderix.meetoftuhao.module.calling.activity.CallingMainActivity;
import cn.pelderix.meetoftuhao.module.date.activity.*;
import cn.pelderix.meetoftuhao.module.freshfeel.activity.NearbyActivity;
import cn.pelderix.meetoftuhao.module.message.activity.NewsActivity;
import cn.pelderix.meetoftuhao.module.user.activity.*;
import cn.pelderix.meetoftuhao.recevier.Receiver;
import cn.pelderix.meetoftuhao.utils.*;
import cn.pelderix.meetoftuhao.view.PublishDialog;
import com.cysaro.host.utils.UserMode;
import com.qihoo360.replugin.RePlugin;
import frame.prefs.PrefsUtil;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.message.TextMessage;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.*;
import java.time.Duration;
import java.util.zip.*;

import static android.view.View.*;
import static io.rong.imlib.model.Conversation.ConversationType.PRIVATE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * This asks Robolectric to instrument the classes in the calling activity package as well.
 */
@Config(instrumentedPackages = "cn.pelderix.meetoftuhao.module.calling.activity")
public class MainTabsTest extends AppTestBase {
	/**
	 * The plugin's welcome screen is matched only by its class name string.
	 */
	private static final String WELCOME = "com.cysaro.plugin.body.ui.welcome.WelcomeActivity";
	private final PluginManager pm = PluginManager.getInstance();

	/**
	 * An Intent is used as given and a Class is wrapped in an explicit Intent. Any other type
	 * throws ClassCastException, and the intent must carry a component.
	 */
	private Activity start(Object page) throws Exception {
		Intent i = page instanceof Intent p ? p : new Intent(app, (Class<?>) page);
		var a = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
		settle();
		return a;
	}

	/**
	 * Each non-matching intent is discarded on the way. If the queue empties without a match, the
	 * AssertionError carries the wanted class name.
	 */
	private Intent next(Object page) {
		String name = page instanceof Class<?> c ? c.getName() : (String) page;
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
			if (i.getComponent() != null && name.equals(i.getComponent().getClassName())) return i;
		throw new AssertionError(name);
	}

	/** Launcher, one-key registration, Nearby. */
	private NearbyActivity nearby() throws Exception {
		MyApplication.mIsCheckPlugin = false;
		var splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		splash.findViewById(R.id.yh_user_regist_btn_boy).performClick();
		// The latest dialog is the picker opened by the boy button, and confirming it sends the
		// registration.
		dialog().findViewById(R.id.yh_user_age_picker_confirm).performClick();
		// The splash finishes only after the server answers, so this waits up to 5 s and fails the
		// test otherwise.
		assertTrue(waitFor(splash::isFinishing, 5000));
		return (NearbyActivity) start(next(NearbyActivity.class));
	}

	/**
	 * This advances the main looper clock by ms and runs the tasks that fall due, without waiting
	 * in real time as settle does.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * The archive holds only plugin.properties. An empty pkg gives "package=" with no value, which
	 * the plugin install test expects to fail. try-with-resources closes the stream so the file is
	 * complete before it is returned.
	 */
	private static File plugin(File f, String pkg) throws Exception {
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
			z.putNextEntry(new ZipEntry("plugin.properties"));
			z.write(("package=" + pkg + "\nversion=5\nhigh=1\nlow=2\n").getBytes());
		}
		return f;
	}

	private void send(Intent broadcast) {
		app.sendBroadcast(broadcast);
		// A short idle runs the receivers that the broadcast queued on the main looper.
		idle(10);
	}

	private void news(boolean reminderChecked) {
		// Only the last flag varies between calls. startNewsService makes the app poll the server,
		// and settle waits for that answer.
		server.setRedPoints(0, 0, 0, false, reminderChecked);
		app.sendBroadcast(new Intent(app, Receiver.class).setAction("startNewsService"));
		settle();
	}

	@Test
	public void bottomBarTabs() throws Exception {
		var n = nearby();
		assertTrue(n.binding.nearbyTab.isSelected());
		for (int tab : new int[]{R.id.main_nav_home, R.id.main_nav_date, R.id.main_nav_news, R.id.main_nav_mine}) {
			n.findViewById(tab).performClick();
			// Each tab records a start on the application, and the page built from it must show
			// the same tab selected.
			assertTrue(start(shadowOf(app).getNextStartedActivity()).findViewById(tab).isSelected());
		}
	}

	@Test
	public void redPointBadges() throws Exception {
		var n = nearby();
		assertEquals(VISIBLE, n.binding.miniBadge.getVisibility());
		// A hundred unread messages from "7" push the message badge past its cap, so it reads
		// "99+".
		for (int i = 0; i < 100; i++)
			RongIMClient.getInstance().receiveMessage(io.rong.imlib.model.Message.obtain("7", PRIVATE, TextMessage.obtain("hi")));
		news(true);
		assertEquals(GONE, n.binding.miniBadge.getVisibility());
		assertEquals(VISIBLE, n.binding.messageBadge.getVisibility());
		assertEquals("99+", text(n.binding.messageBadge));
		Bundle b = new Bundle();
		b.putString("", "7");
		// After the conversation with "7" is opened and the reminder flag comes back false, the
		// two badges swap back.
		pm.startPrivateConversation(n, b);
		news(false);
		assertEquals(VISIBLE, n.binding.miniBadge.getVisibility());
		assertEquals(GONE, n.binding.messageBadge.getVisibility());
	}

	@Test
	public void publishPromptOnce() throws Exception {
		nearby();
		// One minute of looper time lets the delayed publish prompt appear.
		idle(60_000);
		assertTrue(dialog() instanceof PublishDialog);
		dialog().findViewById(R.id.publish_dialog_btn).performClick();
		next(CreateDateActivity.class);
		// Tapping publish clears the flag, so the prompt is not offered again.
		assertFalse(PrefsUtil.getFlag("show_publish_dialog"));
	}

	@Test
	public void notificationPrompt() throws Exception {
		var nm = shadowOf(app.getSystemService(NotificationManager.class));
		// With notifications off, the back press on Nearby shows the prompt and sets the counter
		// to 1.
		nm.setNotificationsEnabled(false);
		nearby().onBackPressed();
		assertTrue(dialog() instanceof NotificationPromptDialog);
		assertEquals(1, PrefsUtil.getInt("isNotificationEnabled", 0));
		dialog().findViewById(R.id.notification_prompt_open).performClick();
		assertTrue(dialog() instanceof OpenNoticeGuideDialog);
		dialog().findViewById(R.id.open_notice_guide_btn).performClick();
		assertEquals("package:" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
		// With the counter at 3, back goes straight to the guide dialog and the page finishes.
		PrefsUtil.putInt("isNotificationEnabled", 3);
		var page = start(NearbyActivity.class);
		page.onBackPressed();
		assertTrue(dialog() instanceof OpenNoticeGuideDialog);
		assertTrue(page.isFinishing());
		// With the counter at 0, cancelling the prompt returns to LoadingActivity and sets
		// doClose.
		PrefsUtil.putInt("isNotificationEnabled", 0);
		start(NearbyActivity.class).onBackPressed();
		dialog().findViewById(R.id.notification_prompt_cancel).performClick();
		next(LoadingActivity.class);
		assertTrue(PrefsUtil.getFlag("doClose"));
		nm.setNotificationsEnabled(true);
		// Once notifications are on again, opening Mine records the success flag.
		start(MineActivity.class);
		assertTrue(PrefsUtil.getFlag("onEventOpenNotificationSuccess"));
	}

	@Test
	public void phoneBoundGuideForVip() throws Exception {
		nearby();
		Intent guide = new Intent("showPhoneBoundGuideDialog").putExtra("bind_guide", 2).putExtra("bind_phone_content", "绑定手机");
		send(guide);
		// A non-VIP user gets no guard. After setVip the same broadcast shows a non-cancelable
		// guard whose tap passes guide type 2 on to PhoneBoundActivity.
		assertFalse(dialog() instanceof FloatWindowGuard);
		MyApplication.user.setVip(true);
		send(guide);
		assertTrue(dialog() instanceof FloatWindowGuard);
		assertEquals("绑定手机", text(dialog().findViewById(R.id.float_guard_content)));
		assertFalse(shadowOf(dialog()).isCancelable());
		dialog().findViewById(R.id.float_guard_root).performClick();
		assertEquals(2, next(PhoneBoundActivity.class).getIntExtra("mGuideType", 0));
	}

	@Test
	public void pluginBroadcasts() throws Exception {
		var n = nearby();
		MyApplication.user.setVip(true);
		// Result 19 with 1 shows the video tab and stores "1" under the key "<app version>_<plugin
		// version>_compatible". Result 20 with 0 shows the home tab instead.
		pm.sendPluginLoginResult(19, 1L);
		idle(10);
		assertEquals(VISIBLE, n.binding.videoTab.getVisibility());
		assertEquals("1", pm.getConfig().getString(pm.getAppVersionName(n) + "_" + pm.getPluginVersion() + "_compatible", null));
		n.binding.videoTab.performClick();
		next(CallingMainActivity.class);
		pm.sendPluginLoginResult(20, 0L);
		idle(10);
		assertEquals(VISIBLE, n.binding.homeTab.getVisibility());
		// The same external file is rewritten on each pass. The empty package fails to install and
		// "com.cysaro.plugin" succeeds, as the two toasts show.
		for (String pkg : new String[]{"", "com.cysaro.plugin"}) {
			plugin(new File(Environment.getExternalStorageDirectory(), "cysaro.apk"), pkg);
			send(new Intent("startPluginDownload"));
			((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle(10);
			assertEquals(pkg.isEmpty() ? "安装直播插件失败" : "安装直播插件成功", toast());
		}
		// The successful install queued a logged-in welcome start, and the pluginInstalled
		// broadcast queues one more welcome start.
		assertTrue(next(WELCOME).getBooleanExtra("isLogin", false));
		send(new Intent("pluginInstalled"));
		next(WELCOME);
		start(MineActivity.class);
		// Opening Mine queues two welcome starts, first with isLogin false and then with isLogin
		// true, and next pops them in that order.
		assertFalse(next(WELCOME).getBooleanExtra("isLogin", true));
		assertTrue(next(WELCOME).getBooleanExtra("isLogin", false));
		// A user model with the current user's id, followed by onResume, keeps the video tab
		// visible.
		pm.sendUserModel(new UserMode(String.valueOf(MyApplication.user.getUserId()), "", "", "", "0"));
		((BaseWithRedActivity) n).onResume();
		assertEquals(VISIBLE, n.binding.videoTab.getVisibility());
	}

	@Test
	public void videoHallPage() throws Exception {
		nearby();
		// Installing a fake plugin lets CallingMainActivity open. It starts the welcome screen,
		// which is popped right away.
		RePlugin.install(plugin(new File(app.getFilesDir(), "p.apk"), "com.cysaro.plugin").getPath());
		var c = (CallingMainActivity) start(CallingMainActivity.class);
		next(WELCOME);
		assertNotNull(c.getSupportFragmentManager().findFragmentById(R.id.hall_fgt));
		assertTrue(c.binding.homeTab.isSelected());
		// Worked value: (int) (320 * 2.437037f) = 779, so the expected bottom margin is 470 - 24 -
		// 48 - 779 = -381.
		assertEquals(470 - 24 - 48 - (int) (320 * 2.437037f), ((RelativeLayout.LayoutParams) c.findViewById(R.id.mask_download).getLayoutParams()).bottomMargin);
		// The first back press only shows the toast. After 3001 ms the second press counts as a
		// new first press and starts nothing, while the third, 2999 ms later, exits to
		// LoadingActivity.
		c.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("再按一次退出程序", toast());
		idle(3001);
		c.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertNull(shadowOf(app).getNextStartedActivity());
		idle(2999);
		c.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		next(LoadingActivity.class);
		Bundle b = new Bundle();
		b.putString("", "a1");
		pm.openConversationWindow(b);
		idle(10);
		assertEquals("a1", RongIM.getInstance().getLastConversation().getTargetId());
		// After connecting, the error message disconnects IM within 2 s, sets loginOut, returns to
		// LoadingActivity and toasts.
		pm.connectRongIM(app);
		pm.sendErrorMsg();
		idle(2000);
		assertEquals("DISCONNECTED", RongIM.getInstance().getCurrentConnectionStatus().name());
		assertTrue(PrefsUtil.getFlag("loginOut"));
		next(LoadingActivity.class);
		assertEquals("该账户在别的地方登陆，请重新登录", toast());
		// Without a user, CallingMainActivity finishes during create and starts HomeActivity.
		MyApplication.user = null;
		assertTrue(Robolectric.buildActivity(CallingMainActivity.class).create().get().isFinishing());
		next(HomeActivity.class);
	}

	@Test
	public void onlineCardInHome() throws Exception {
		nearby();
		// The controller is kept so the lifecycle can be replayed later to reload the card.
		var home = Robolectric.buildActivity(HomeActivity.class).setup();
		settle();
		var h = home.get();
		assertEquals("小雨", text(h.findViewById(R.id.nicknameTv)));
		assertEquals("20银币/分", text(h.findViewById(R.id.priceTv)));
		// Back and next move between the stub's two anchors.
		h.findViewById(R.id.btnBack).performClick();
		assertEquals("小蝶", text(h.findViewById(R.id.nicknameTv)));
		h.findViewById(R.id.btnNext).performClick();
		assertEquals("小雨", text(h.findViewById(R.id.nicknameTv)));
		h.findViewById(R.id.btnBack).performClick();
		// Single quotes are swapped for double quotes so the literal becomes valid JSON, which
		// replaces the stub's anchors.
		server.setAnchors("[{'id':'20002','nickname':'甜甜','sex':0}]".replace('\'', '"'));
		home.pause().stop().restart().start().resume();
		settle();
		assertEquals("甜甜", text(h.findViewById(R.id.nicknameTv)));
		// With no active network, the restart only toasts network_off.
		shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		home.pause().stop().restart().start().resume();
		assertEquals(app.getString(R.string.network_off), toast());
	}
}
