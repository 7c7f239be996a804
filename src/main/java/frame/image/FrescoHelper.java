/*
 * Static shortcut that turns a Uri into a resized ImageRequest and a controller for the given view
 * through the shared FrescoConfigConstants, with no controller listener.
 */
package frame.image;

import android.net.Uri;

import com.cysaro.host.utils.common.imageloader.FrescoConfigConstants;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

public final class FrescoHelper {
    private FrescoHelper() {
    }

    /**
     * 按 width x height 缩放解码的控制器
     */
    public static DraweeController buildController(SimpleDraweeView view, Uri uri, int width, int height) {
        FrescoConfigConstants fresco = FrescoConfigConstants.getInstance();
        // A width or height of 0 or less sends no resize, since getImageRequest resizes only when
        // both are positive.
        return fresco.getDraweeController(fresco.getImageRequest(uri.toString(), width, height), view, null);
    }
}
