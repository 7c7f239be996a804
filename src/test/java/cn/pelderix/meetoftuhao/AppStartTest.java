/*
 * Checks that the launcher intent resolves to LoadingActivity under MyApplication, and that the
 * splash shows its bottom registration panel, the boy registration button text and a host label
 * built from the stub server.
 */
package cn.pelderix.meetoftuhao;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.module.base.activity.LoadingActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppTestBase {

    @Test
    public void launcherIntentShowsSplashWithRegisterPanelAndServerLabel() {
        assertTrue(app instanceof MyApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());

        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        // This lets the splash's posted work and requests finish before the views are read.
        settle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_bottom_rl).getVisibility());
        assertEquals("我是男生", ((TextView) activity.findViewById(R.id.yh_user_regist_btn_boy)).getText().toString());
        // The label is the host and the file name "srv" that AppTestBase stored in the netconfig
        // preferences, followed by a fixed suffix.
        assertEquals(server.host() + "/srv（测试）", ((TextView) activity.findViewById(R.id.tv_host_switch)).getText().toString());
    }
}
