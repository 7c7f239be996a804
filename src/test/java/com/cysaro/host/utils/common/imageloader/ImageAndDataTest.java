/*
 * Checks image loading through Fresco and the host image loader against files served by the test
 * server, then EmptyView and several JSON-backed data classes. The image tests poll with waitFor
 * because the pipeline, prefetches and downloads finish off the test thread. They inspect the
 * bitmap memory cache, Fresco's disk cache and the head-photo directory under the app's files.
 * parseRules needs no network and covers round trips, defaults and required fields of the parsed
 * data.
 */
package com.cysaro.host.utils.common.imageloader;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.*;
import android.widget.*;

import com.cysaro.host.utils.*;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

import org.json.*;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.*;
import java.util.*;

import cn.pelderix.meetoftuhao.AppTestBase;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.base.activity.LoadingActivity;
import cn.pelderix.meetoftuhao.module.calling.data.*;
import cn.pelderix.meetoftuhao.module.cysaro.ui.pay.VideoPayActivity;
import cn.pelderix.meetoftuhao.module.cysaro.wedgit.EmptyView;
import cn.pelderix.meetoftuhao.net.ApiRequests;
import cn.pelderix.meetoftuhao.parser.PresentParser;
import cn.pelderix.meetoftuhao.utils.*;
import frame.net.RequestListener;
import frame.net.http.HttpResponse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Real bitmap decoding (Fresco reuses bitmaps) and windows that are shown. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageAndDataTest extends AppTestBase {

    private String img(String name) {
        // Builds the test server's url for a named image.
        return "https://" + server.host() + "/img/" + name;
    }

    @Test
    public void splashAndHeadPhotoReachTheirViews() throws Exception {
        Robolectric.buildActivity(LoadingActivity.class).setup();
        String splash = "res://cn.pelderix.meetoftuhao/" + R.drawable.splash_new;
        var pipeline = Fresco.getImagePipeline();
        // The splash must be cached under the request sized to half the screen width and height; a
        // plain request for the same uri has a different cache key, so it must miss.
        assertTrue(waitFor(() -> pipeline.isInBitmapMemoryCache(FrescoConfigConstants.getInstance().getImageRequest(splash,
                MyApplication.phoneInfo.screenWidth / 2, MyApplication.phoneInfo.screenHeight / 2)), 5000));
        assertFalse(pipeline.isInBitmapMemoryCache(ImageRequest.fromUri(splash)));

        // The registered user supplies the head-photo url the pay screen displays.
        ApiRequests.oneKeyRegister("小明", 1, "1990-01-01", null).request(new RequestListener() {
            public void onRequestSuccess(HttpResponse response, int id) { MyApplication.user = PresentParser.parseUser(response.getJson()); }
            public void onRequestFailed(int id) { }
        }, 111, "akeyRegist");
        assertTrue(waitFor(() -> MyApplication.user != null, 5000));
        MyApplication.save();
        String url = img("user_male.png");
        // The head image is prefetched to disk first; the pay screen's copy is made from the
        // cached file.
        Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(url), null);
        assertTrue(waitFor(() -> FrescoConfigConstants.getInstance().getCachedImageOnDisk(url) != null, 8000));
        Activity plugin = Robolectric.buildActivity(Activity.class).setup().get();
        PluginManager.getInstance().openVideoPayActivity(plugin, new Bundle());
        VideoPayActivity pay = Robolectric.buildActivity(VideoPayActivity.class,
                shadowOf(plugin).getNextStartedActivityForResult().intent).setup().get();
        SimpleDraweeView head = pay.findViewById(R.id.head_sdv);
        assertEquals(url, MyApplication.user.getHeadUrl());
        File webp = new File(app.getFilesDir(), "headphoto/user_male.webp");
        // At least 13 bytes ensure the four bytes read at offset 8 exist; a WebP file holds "WEBP"
        // there, after its RIFF header and size.
        assertTrue(waitFor(() -> webp.length() > 12, 8000));
        assertEquals("WEBP", new String(Files.readAllBytes(webp.toPath()), 8, 4, "US-ASCII"));

        // A url that is not an image is still saved under the head-photo directory with its own
        // file name.
        ImageLoader.getInstance().displayHeadPhoto(head, "https://" + server.host() + "/plugin/cysaro.apk");
        File saved = new File(app.getFilesDir(), "headphoto/cysaro.apk");
        assertTrue(waitFor(() -> saved.length() > 0, 8000));
    }

    @Test
    public void cacheCalls() throws Exception {
        var loader = new FrescoImageLoader(app, new ImageLoaderConfig(app));
        assertEquals(Arrays.asList("a.png", "file:///sd/a.png", "res://cn.pelderix.meetoftuhao/7", "asset://a.png"),
                Arrays.asList(loader.getNormalUrl("a.png", 0), loader.getNormalUrl("/sd/a.png", 1),
                        loader.getNormalUrl(7, 2), loader.getNormalUrl("a.png", 3)));
        String one = img("avatar1.png"), two = img("avatar2.png");
        File dir = new File(loader.getImageLoaderConfig().getHeadPhotoSavePath());
        for (String url : Arrays.asList(one, two)) {
            Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(url), null);
            // Each url is both prefetched into Fresco's disk cache and downloaded into the
            // head-photo directory.
            loader.getImageLoaderConfig().getDownloader().downLoad(url);
        }
        assertTrue(waitFor(() -> loader.getImageFileFromCache(one) != null && loader.getImageFileFromCache(two) != null
                && new File(dir, "avatar1.png").exists() && new File(dir, "avatar2.png").exists(), 8000));
        // The cached file must match the served source file byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/img/avatar1.png")),
                Files.readAllBytes(loader.getImageFileFromCache(one).toPath()));
        loader.clearCache(one);
        // A url prefixed with "thumb|" must clear the same disk entry and saved file as the plain
        // url, leaving the directory empty.
        loader.clearCache("thumb|" + two);
        assertTrue(waitFor(() -> loader.getImageFileFromCache(one) == null && loader.getImageFileFromCache(two) == null
                && dir.list().length == 0, 3000));

        Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(one), null);
        assertTrue(waitFor(() -> loader.getImageFileFromCache(one) != null, 8000));
        // Clearing everything removes cache entries and the head-photo directory itself.
        loader.clearAllCache();
        assertTrue(waitFor(() -> loader.getImageFileFromCache(one) == null && !dir.exists(), 3000));
    }

    @Test
    public void emptyViewSetsTextAndTextColor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The view comes from the list layout that contains it, so the test covers its inflated
        // child TextView.
        EmptyView empty = LayoutInflater.from(activity).inflate(R.layout.plugin_fgt_list_layout, null)
                .findViewById(R.id.plugin_fgt_no_data_layout);
        TextView text = empty.findViewById(R.id.empty_view_tv);
        empty.setText("稍后");
        empty.setTextColor(Color.RED);
        assertEquals("稍后", text.getText().toString());
        assertEquals(Color.RED, text.getCurrentTextColor());
    }

    @Test
    public void parseRules() throws Exception {
        JSONObject in = new JSONObject("{'id':'7','nickname':'n','avatar':'a.png','mini_avatar':'s.png',"
                + "'distance':3,'signature':'s','sex':1,'follows':4,'weight':50,'emotional_state':2,'fans':9,"
                + "'online_time':'t','constellation':'c','temperament':5,'job':'j','age':20,'height':170,"
                + "'hobby':'h','birthday':631152000000,'places':'p','isFollow':1,'live_id':'L7','ry_id':'r7',"
                + "'pics':[{'url':'p1','small_url':'s1','pic_id':1},{'url':'p2','pic_id':2}],"
                + "'video':[{'first_frame':'f3','id':3,'url':'v3'},{'first_frame':'f4','id':4,'url':'v4'}]}");
        var out = new UserInfoData(in).getJsonObjctFromData();
        // Every non-array field must come back with the same string form; arrays are checked
        // separately below.
        for (Iterator<String> keys = in.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!(in.get(key) instanceof JSONArray)) {
                assertEquals(key, in.get(key).toString(), out.get(key).toString());
            }
        }
        // The second picture has no small_url, and the output gives it as an empty string, so url
        // plus small_url is just "p2".
        JSONObject pic = out.getJSONArray("pics").getJSONObject(1);
        assertEquals("p2", pic.get("url") + pic.getString("small_url"));
        assertEquals(in.get("video").toString(), out.get("video").toString());
        // Parsing the output again must reproduce it exactly.
        var again = new UserInfoData(new JSONObject(out.toString())).getJsonObjctFromData();
        assertEquals(out.toString(), again.toString());

        // setDataByJson returns the object; a second call overwrites sign, adds mweb_url as the
        // url and keeps appid and the timestamp, read back as a string, while type stays null.
        var wx = new WeChatPayData().setDataByJson(new JSONObject("{'appid':'a','timestamp':1700000000,'sign':'f'}"));
        wx.setDataByJson(new JSONObject("{'sign':'g','mweb_url':'h'}"));
        assertEquals(Arrays.asList("a", "1700000000", "g", "h", null),
                Arrays.asList(wx.getAppId(), wx.getTimeStamp(), wx.getSign(), wx.getUrl(), wx.getType()));

        String option = "{'poid':2,'diamonds':'300','give_diamonds':'30','pay_amount':'30.00'}";
        var item = new RechargeItem(new JSONObject(option));
        // A missing copywriting field reads as an empty string.
        assertEquals(Arrays.asList("2", "300", "30.00", ""),
                Arrays.asList(item.getProductId(), item.getDiamonds(), item.getPayAmount(), item.getCopywriting()));
        // poid, diamonds and pay_amount are required: removing any one makes the constructor throw
        // JSONException.
        for (String key : new String[]{"poid", "diamonds", "pay_amount"}) {
            JSONObject partial = new JSONObject(option);
            partial.remove(key);
            assertThrows(key, JSONException.class, () -> new RechargeItem(partial));
        }
        var payOption = new PayOptionData().setDataByJson(new JSONObject(option));
        // give_diamonds is read as given, and a missing content field reads as an empty string.
        assertEquals(Arrays.asList("2", "30", ""),
                Arrays.asList(payOption.getMPoId(), payOption.getMGiveDiamonds(), payOption.getMContent()));

        var anchor = new AnchorInfo(new JSONObject("{'id':'20001','live_id':'L1','sex':0,'live_status':1}"));
        // Sex 0 selects the woman icons, the lobby label when true and the user icon when false;
        // sex 1 with true gives 0, meaning no icon.
        assertEquals(Arrays.asList("20001", 1, R.drawable.lobby_label_icon_woman, R.drawable.uesr_icon_woman, 0),
                Arrays.asList(anchor.getUserId(), anchor.getLiveStatus(), anchor.getSexIcon(true), anchor.getSexIcon(false),
                        new AnchorInfo(new JSONObject("{'sex':1}")).getSexIcon(true)));

        StringUtils.Companion str = StringUtils.Companion;
        // An empty string yields the default 1 and "3" parses to 3, but a non-number throws
        // instead of falling back to the default.
        assertEquals(Arrays.asList(1, 3), Arrays.asList(str.string2Integer("", 1), str.string2Integer("3", 1)));
        assertThrows(NumberFormatException.class, () -> str.string2Integer("x", 1));
    }
}
