/*
 * Lets the user switch the app between two server hosts, shown as a publish checkbox and a test
 * checkbox that work as an exclusive pair. On create it reads the current host from HostCommUtils
 * and checks the matching box. Tapping the unselected row flips both boxes, then
 * applyServerSelection picks the host from the new box state and calls jumpToWelcome. The default
 * button re-initialises with the publish host and then re-reads the host to refresh the boxes.
 */
package cn.pelderix.meetoftuhao.module.cysaro.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout

import cn.pelderix.meetoftuhao.R
import cn.pelderix.meetoftuhao.utils.PluginManager

import com.cysaro.host.utils.HostCommUtils

/**
 * One listener object serves all four clickable views, and onClick dispatches on the view id.
 */
class ServerSwitchActivity : Activity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_switch)
        // The layout must be set before any findViewById call. Boxes are set before listeners
        // exist, so no click can see half-initialised state.
        updateCheckedState()
        bindClickListeners()
    }

    private fun updateCheckedState() {
        val host = HostCommUtils.getInstance().getmServerHost()
        // The boxes come only from string equality with the current host. An unrecognised host
        // leaves both unchecked, and then neither row tap acts, since each branch needs the other
        // box checked.
        findViewById<CheckBox>(R.id.radio_publish).isChecked = host == "www.jianmian38.cn"
        findViewById<CheckBox>(R.id.radio_test).isChecked = host == "www.jianmian37.cn"
    }

    private fun bindClickListeners() {
        findViewById<ImageView>(R.id.switch_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.switch_publish).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.switch_test).setOnClickListener(this)
        findViewById<Button>(R.id.switch_default).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.switch_back -> finish()
            R.id.switch_publish -> {
                // Tapping the row that is already selected does nothing.
                if (findViewById<CheckBox>(R.id.radio_test).isChecked) {
                    findViewById<CheckBox>(R.id.radio_publish).isChecked = true
                    findViewById<CheckBox>(R.id.radio_test).isChecked = false
                    // Both boxes are updated first because applyServerSelection derives the host
                    // solely from radio_publish.
                    applyServerSelection()
                    return
                }
            }
            R.id.switch_test -> {
                if (findViewById<CheckBox>(R.id.radio_publish).isChecked) {
                    findViewById<CheckBox>(R.id.radio_publish).isChecked = false
                    findViewById<CheckBox>(R.id.radio_test).isChecked = true
                    applyServerSelection()
                    return
                }
            }
            R.id.switch_default -> {
                // Unlike applyServerSelection, this goes through init with the application object.
                // Afterwards updateCheckedState re-reads whatever host HostCommUtils now reports.
                HostCommUtils.getInstance().init(application, "www.jianmian38.cn", "1.0", "yuehui")
                PluginManager.getInstance().jumpToWelcome(this, true, true)
                updateCheckedState()
                return
            }
            else -> return
        }
    }

    private fun applyServerSelection() {
        // Once a manual switch has happened, the default button is enabled so the user can reset.
        findViewById<Button>(R.id.switch_default).isEnabled = true
        // A checked publish box selects the publish host. Anything else falls back to the test
        // host.
        val server = if (findViewById<CheckBox>(R.id.radio_publish).isChecked) "www.jianmian38.cn" else "www.jianmian37.cn"
        HostCommUtils.getInstance().initServerInfo(server, "1.0", "yuehui")
        PluginManager.getInstance().jumpToWelcome(this, true, true)
    }
}
