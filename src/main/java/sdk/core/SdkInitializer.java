/*
 * Runs third-party setup in order: RongIM with the key from PluginManager, then the image loader,
 * which creates the Fresco loader. Under Robolectric, SoLoader is put in test mode before the
 * image loader is initialized.
 */
package sdk.core;

import android.app.Application;
import android.os.Build;

import cn.pelderix.meetoftuhao.utils.PluginManager;

import com.cysaro.host.utils.common.imageloader.ImageLoader;
import com.facebook.soloader.SoLoader;

import io.rong.imkit.RongIM;

/**
 * 第三方 SDK 初始化：融云 IM、图片加载（Fresco）
 */
public class SdkInitializer {
    private static final SdkInitializer INSTANCE = new SdkInitializer();

    public static SdkInitializer getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        RongIM.init(application, PluginManager.getRongAppKey(application));
        // Robolectric 下没有 Fresco 的本地库
        if ("robolectric".equals(Build.FINGERPRINT)) {
            SoLoader.setInTestMode();
        }
        ImageLoader.getInstance().init(application);
    }
}
