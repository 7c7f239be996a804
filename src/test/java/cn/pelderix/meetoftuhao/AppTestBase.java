package cn.pelderix.meetoftuhao;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.cysaro.host.utils.HostCommUtils;
import com.cysaro.host.utils.common.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a device does (permissions granted, storage mounted, no user left from an
 * earlier test) with its host setting pointed at a fresh stub back end on loopback, as the host
 * switch would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;
    protected Application app;

    /**
     * Runs before every test. The user, session and user mode are static, so they are cleared
     * here; otherwise a user from an earlier test would carry over.
     */
    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        MyApplication.user = null;
        HostCommUtils.getInstance().setSession(null);
        HostCommUtils.getInstance().setmUserMode(null);
        // Grants every permission the manifest requests, so no runtime permission prompt stops the
        // screens.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The stub host is written both to preferences and to HostCommUtils, so code reading
        // either source reaches the stub.
        SharedPreferencesUtils.putString("netconfig", "srv_ip", server.host());
        SharedPreferencesUtils.putString("netconfig", "srv_file", "srv");
        HostCommUtils.getInstance().initServerInfo(server.host(), "1.0", "srv");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets requests on worker threads come back and the main looper run what they post. */
    public static void settle() {
        // The condition never holds, so this always runs the full 1500 ms.
        waitFor(() -> false, 1500);
    }

    /** Runs the main looper until the condition holds or the time (ms) is up; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        // The deadline uses wall-clock time because worker threads run in real time. Meanwhile the
        // main looper advances in 50 ms steps of fake time.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored. Later sleeps then return at once, and the loop
                // spins until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // A last idle runs anything posted during the final sleep before the condition is read
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
