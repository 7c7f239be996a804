/*
 * Hosts the hall screen. onCreate inflates the layout holding a HallFragment, registers a Handler
 * that turns plugin events into logout or private-conversation calls, and positions the
 * mask_download view from screen metrics. It then picks a start-up route from the signed-in user
 * and the plugin state. The bottom navigation is built only on routes that keep the activity open,
 * and onResume keeps retrying until it exists so the home tab can be selected. The back key must
 * be pressed twice within three seconds to close the app, and view lookups go through a per-id
 * cache.
 */
package cn.pelderix.meetoftuhao.module.calling.activity

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import cn.pelderix.meetoftuhao.R
import cn.pelderix.meetoftuhao.activity.BaseWithRedActivity
import cn.pelderix.meetoftuhao.module.base.activity.HomeActivity
import cn.pelderix.meetoftuhao.module.base.view.MainBottomNavView
import cn.pelderix.meetoftuhao.module.calling.view.HallFragment
import cn.pelderix.meetoftuhao.utils.AppLog
import cn.pelderix.meetoftuhao.utils.IntentUtils
import cn.pelderix.meetoftuhao.utils.MyApplication
import cn.pelderix.meetoftuhao.utils.PluginManager
import com.cysaro.host.utils.HostCommUtils
import com.cysaro.host.utils.common.DpSpPxSwitch

/**
 * 大厅入口 Activity，承载 [HallFragment]。
 */
class CallingMainActivity : BaseWithRedActivity() {

    /** 大厅 Fragment 引用 */
    private var hallFragment: HallFragment? = null

    /**
     * 跳转欢迎页的时间
     */
    private var welcomeJumpTime: Long = 0L
    private val requestCodeOne = 19
    private val requestCodeTwo = 20
    /**
     * 记录按键事件时间
     */
    private var lastBackPressTime: Long = 0
    /**
     * Filled on the first lookup of each id by findViewByIdCached, so later lookups of the same id
     * skip findViewById.
     */
    private val lazyViewCache: HashMap<Int, View> by lazy { HashMap<Int, View>() }

    private var referenceWidth = 1080

    // handler事件处理
    private val messageHandler = object : Handler() {
        // Message code 104 triggers the plugin logout, and 102 opens a private conversation with
        // the message's Bundle; any other code is ignored.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                104 -> PluginManager.getInstance().LogOut()
                102 -> PluginManager.getInstance().startPrivateConversation(this@CallingMainActivity, msg.data)
                else -> {}
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aty_calling_main_layout)
        // Registered before any routing, so plugin manager events reach messageHandler even when
        // the welcome screen is launched below.
        PluginManager.getInstance().setEventHandler(messageHandler)
        // The cast throws if the layout has no HallFragment under hall_fgt.
        hallFragment = supportFragmentManager.findFragmentById(R.id.hall_fgt) as HallFragment

        val height = DpSpPxSwitch.dp2px(this, 48)
        val publish = (MyApplication.phoneInfo.screenWidth * 2.437037f).toInt()
        // The bottom margin is the screen height minus the status bar, the 48dp bar and a
        // width-scaled block. For width 720, (720 × 2.437037).toInt() = 1754, so a height of 2400,
        // a status bar of 60 and a 96 px bar leave 2400 − 60 − 96 − 1754 = 490.
        val margin = MyApplication.phoneInfo.screenHeight - getStatusBarHeight() - height - publish
        val layout = findViewByIdCached(R.id.mask_download) as RelativeLayout
        val lp = layout.layoutParams as RelativeLayout.LayoutParams
        lp.bottomMargin = margin
        layout.layoutParams = lp

        when {
            // With no user the activity hands off and finishes before initBottomNav runs, so
            // binding stays null.
            MyApplication.user == null -> {
                // 用户为空时跳转到 HomeActivity
                IntentUtils.startActivity(this, HomeActivity::class.java)
                finish()
                return
            }
            PluginManager.getInstance().isPluginInstalled -> {
                // When the host's user mode already belongs to the current user, the welcome jump
                // is skipped and only the navigation is built.
                if (HostCommUtils.getInstance().getmUserMode() != null
                        && HostCommUtils.getInstance().getmUserMode().id == MyApplication.user.getUserId().toString()) {
                    initBottomNav()
                    return
                }
                welcomeJumpTime = System.currentTimeMillis()
                AppLog.d("info", "calling main activity jump to welcome activity time : $welcomeJumpTime")
                PluginManager.getInstance().jumpToWelcome(this, true, true)
                initBottomNav()
            }
            else -> initBottomNav()
        }
    }

    /**
     * 通过反射读取系统状态栏高度，失败时返回 0
     */
    private fun getStatusBarHeight(): Int {
        // Reads the status_bar_height resource id from the internal dimen class through
        // reflection; any exception, such as a missing class or field, ends in 0, which makes the
        // margin in onCreate larger by the status bar height.
        val resId: Int
        try {
            val clazz = Class.forName("com.android.internal.R\$dimen")
            val instance = clazz.newInstance()
            val field = clazz.getField("status_bar_height")
            resId = Integer.parseInt(field.get(instance).toString())
            return resources.getDimensionPixelSize(resId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    override fun onResume() {
        super.onResume()
        selectHomeTab()
    }

    override fun onRedPointRefresh() {
    }

    override fun onDataConfigRefreshed() {
    }

    private fun selectHomeTab() {
        // binding is set only by initBottomNav; until then this method re-posts itself every 50
        // ms.
        if (binding != null) {
            binding!!.selectTab(binding!!.homeTab)
        } else {
            Handler().postDelayed({ selectHomeTab() }, 50)
        }
    }

    private fun initBottomNav() {
        binding = MainBottomNavView(this, findViewByIdCached(R.id.yh_bottom))
    }

    /**
     * Every key code routed here goes to the exit prompt and is reported as handled.
     */
    override fun handleKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        showNotificationPrompt()
        return true
    }

    override fun showNotificationPrompt() {
        val currentTime = System.currentTimeMillis()
        // The first press always shows the toast because lastBackPressTime starts at 0. Presses at
        // 10 000 ms and 12 500 ms are 2 500 apart, so the second one closes the app, whereas a gap
        // of 3 500 ms only restarts the window with another toast.
        if (currentTime - lastBackPressTime > 3000) {
            lastBackPressTime = currentTime
            showToast("再按一次退出程序")
        } else {
            MyApplication.doClose(getCurrentActivity())
        }
    }

    /**
     * 按 id 缓存查找到的 View
     */
    fun findViewByIdCached(id: Int): View? {
        return lazyViewCache.getOrPut(id) { findViewById(id) }
    }
}
