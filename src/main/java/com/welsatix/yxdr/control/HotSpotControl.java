/*
 * Fetches the home page data and the friends news feed from the server, turning each JSON reply
 * into plain string maps and keeping a copy on disk. Each public request method turns away a
 * repeat request on its path and calls cancelRequest. It then starts a new thread that first
 * passes a cache key to doCacheCall. Unless a fresh hotspots cache stops it there, the thread
 * sends a GET whose callback carries a type byte. That byte comes back into parseJson, which
 * routes the body to parseHotSpots or parseFriendsDynamic. The parsed model is written to a file
 * under BASE_PATH named after the cache key, and the class is one shared instance reached through
 * getInstance.
 */
package com.welsatix.yxdr.control;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.request.OrderedArgList;
import com.welsatix.yxdr.Const;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.model.HotSpots;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * model : 首页数据
 */
public class HotSpotControl extends BaseControl {
    // 首页数据
    public static final String KEY_DATA_BANNER = "banners"; // 首页焦点图
    public static final String KEY_DATA_BOSS_SELECT = "posts"; // 首页大神精选
    public static final String KEY_DATA_BOSS_RECOMMEND = "users"; // 首页大神推荐
    /**
     * 好友动态
     */
    public static final String KEY_FRIEND_DYNAMIC_ID = "dynamic_id";
    /**
     * User fields are read from the nested user object of a feed item, and the user id keeps the
     * plain key id. The item id and the target id are stored under dynamic_id and target_id, so
     * the three ids can share one map.
     */
    public static final String KEY_FRIEND_DYNAMIC_USER_ID = "id";
    public static final String KEY_FRIEND_DYNAMIC_USER_NAME = "name";
    public static final String KEY_FRIEND_DYNAMIC_USER_ICON = "profile_picture_url";
    public static final String KEY_FRIEND_DYNAMIC_TARGET_ID = "target_id"; // 目标ID
    public static final String KEY_FRIEND_DYNAMIC_TARGET_TEXT1 = "text1"; // 目标文本1
    public static final String KEY_FRIEND_DYNAMIC_TARGET_TEXT2 = "text2"; // 目标文本2
    public static final String KEY_FRIEND_DYNAMIC_TARGET_ICON = "target_icon"; // 目标图标
    public static final String KEY_FRIEND_DYNAMIC_TARGET_TEXT = "content"; // 内容
    public static final String KEY_FRIEND_DYNAMIC_TARGET_TYPE = "target_type"; // 目标类型
    public static final String KEY_FRIEND_DYNAMIC_TIME = "time"; // 时间
    public static final String KEY_FRIEND_DYNAMIC_RVIEWCOUNT = "review_count"; // 评论总数

    // 焦点
    public static final String KEY_SPOTLIGHTS_ID = "id";
    public static final String KEY_SPOTLIGHTS_BANNER = "banner";
    public static final String KEY_SPOTLIGHTS_SOURCE_TYPE = "source_type";
    public static final String KEY_SPOTLIGHTS_DESCRIPTION = "description";

    // 大神
    public static final String KEY_USER_ID = "id";
    public static final String KEY_USER_NAME = "name";
    public static final String KEY_USER_ICON = "profile_picture_url";
    public static final String KEY_USER_SEX = "sex";

    /**
     * Banner keys hold the same strings as the spotlight id, banner and source_type keys, so a
     * banner map is a spotlight map without the description.
     */
    public static final String KEY_BANNER_ID = "id";
    public static final String KEY_BANNER_PIC_URL = "banner";
    public static final String KEY_BANNER_TYPE = "source_type";

    // 大神推荐
    public static final String KEY_REC_ID = "id";
    public static final String KEY_REC_NAME = "name";
    public static final String KEY_REC_ICON = "profile_picture_url";
    public static final String KEY_REC_MATCH = "exponential";
    public static final String KEY_REC_DETAIL = "descriptive";

    /**
     * These type bytes are passed to getHttpCallback with each request and handed back to
     * parseJson to pick the parser.
     */
    private static final byte TAB_FRIENDS_DYNAMIC = 1;
    private static final byte TAB_HOT_SPOTS = 2;

    private static final String BASE_PATH;

    static {
        // Cache files live in a hot subfolder of Const.sdFileRoot; the leading separator is added
        // here, so the root is used as given.
        BASE_PATH = Const.sdFileRoot + "/hot/";
    }

    private static HotSpotControl instace = new HotSpotControl();

    public static HotSpotControl getInstance() {
        return instace;
    }

    private HotSpotControl() {

    }

    @Override
    protected String getFilePath(String name) {
        // Maps a cache key to its file: hotspots becomes sdFileRoot + /hot/hotspots.b, and page 3
        // of the feed becomes sdFileRoot + /hot/dynamic3.b.
        return BASE_PATH + name + ".b";
    }

    @Override
    protected String getPathFromDB(String key) {
        // No database lookup happens; the key is turned into the same path getFilePath gives, so
        // saving and loading use one file.
        return getFilePath(key);
    }

    @Override
    protected Serializable parseJson(byte[] response, byte type) throws Exception {
        String jstring = new String(response);
        JSONObject json = new JSONObject(jstring);
        Serializable obj;

        Log.e("cxs", "首页数据＝" + jstring);

        // The type byte comes from the getHttpCallback call that made the request; an unknown type
        // yields null rather than an exception.
        switch (type) {
        case TAB_HOT_SPOTS:
            obj = parseHotSpots(json);
            break;

        case TAB_FRIENDS_DYNAMIC:
            obj = parseFriendsDynamic(json);
            break;

        default:
            obj = null;
            break;
        }

        return obj;
    }

    private Serializable parseHotSpots(JSONObject json) throws Exception {
        HotSpots hotspots = new HotSpots();
        // The creation time stamped here is the one isHotspotsCachePastDue later measures the
        // cache age from.
        hotspots.setCreateTime(getCurrentTime());
        ArrayList<Map<String, String>> spots_info = hotspots.getSpotlights();
        ArrayList<Map<String, String>> boss_info = hotspots.getPlayers();
        ArrayList<Map<String, String>> banners_info = hotspots.getBanners();
        ArrayList<Map<String, String>> boss_rec_info = hotspots.getRecommends();

        // Each of the four arrays is fetched with getJSONArray, which throws when the key is
        // missing. A reply lacking any one of banners, spotlights, players or together therefore
        // fails the whole parse and gives no partial model.
        JSONArray jarry = json.getJSONArray(KEY_DATA_BANNER);
        for (int i = 0; i < jarry.length(); i++) {
            JSONObject jobject = jarry.getJSONObject(i);
            HashMap<String, String> banner = new HashMap<String, String>();
            banner.put(KEY_BANNER_ID, getJSONString(jobject, KEY_BANNER_ID));
            banner.put(KEY_BANNER_PIC_URL, getJSONString(jobject, KEY_BANNER_PIC_URL));
            banner.put(KEY_BANNER_TYPE, getJSONString(jobject, KEY_BANNER_TYPE));
            banners_info.add(banner);
        }

        // 焦点
        jarry = json.getJSONArray("spotlights");
        for (int i = 0; i < jarry.length(); i++) {
            JSONObject jobject = jarry.getJSONObject(i);
            HashMap<String, String> banner = new HashMap<String, String>();
            banner.put(KEY_SPOTLIGHTS_SOURCE_TYPE, getJSONString(jobject, KEY_SPOTLIGHTS_SOURCE_TYPE));
            banner.put(KEY_SPOTLIGHTS_ID, getJSONString(jobject, KEY_SPOTLIGHTS_ID));
            banner.put(KEY_SPOTLIGHTS_BANNER, getJSONString(jobject, KEY_SPOTLIGHTS_BANNER));
            banner.put(KEY_SPOTLIGHTS_DESCRIPTION, getJSONString(jobject, KEY_SPOTLIGHTS_DESCRIPTION));
            spots_info.add(banner);
        }

        // 大神秀
        jarry = json.getJSONArray("players");
        for (int i = 0; i < jarry.length(); i++) {
            JSONObject jobject = jarry.getJSONObject(i);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(KEY_USER_ID, getJSONString(jobject, KEY_USER_ID));
            map.put(KEY_USER_ICON, getJSONString(jobject, KEY_USER_ICON));
            map.put(KEY_USER_NAME, getJSONString(jobject, KEY_USER_NAME));
            map.put(KEY_USER_SEX, getJSONString(jobject, KEY_USER_SEX));
            boss_info.add(map);
        }

        // 大神推荐
        jarry = json.getJSONArray("together");
        Log.v("CW","jarry "+jarry.toString());
        for (int i = 0; i < jarry.length(); i++) {
            JSONObject jobject = jarry.getJSONObject(i);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(KEY_REC_ID, getJSONString(jobject, KEY_REC_ID));
            map.put(KEY_REC_ICON, getJSONString(jobject, KEY_REC_ICON));
            map.put(KEY_REC_NAME, getJSONString(jobject, KEY_REC_NAME));
            map.put(KEY_REC_MATCH, getJSONString(jobject, KEY_REC_MATCH));
            map.put(KEY_REC_DETAIL, getJSONString(jobject, KEY_REC_DETAIL));
            boss_rec_info.add(map);
        }
        return hotspots;
    }

    private Serializable parseFriendsDynamic(JSONObject json) throws Exception {
        // The reply must carry a news_feeds array, and each item must hold user and target
        // objects, because getJSONObject throws on a missing key and aborts the whole list.
        JSONArray jarry = json.getJSONArray("news_feeds");
        ArrayList<Map<String, CharSequence>> list = new ArrayList<Map<String, CharSequence>>();
        for (int i = 0; i < jarry.length(); i++) {
            JSONObject jobject = jarry.getJSONObject(i);
            HashMap<String, CharSequence> map = new HashMap<String, CharSequence>();
            JSONObject juser = jobject.getJSONObject("user");
            map.put(KEY_FRIEND_DYNAMIC_USER_ID, getJSONString(juser, KEY_FRIEND_DYNAMIC_USER_ID));
            map.put(KEY_FRIEND_DYNAMIC_USER_NAME, getJSONString(juser, KEY_FRIEND_DYNAMIC_USER_NAME));
            map.put(KEY_FRIEND_DYNAMIC_USER_ICON, getJSONString(juser, KEY_FRIEND_DYNAMIC_USER_ICON));

            JSONObject jtarget = jobject.getJSONObject("target");
            // The target's id is stored as target_id so it does not clash with the user id already
            // stored under id.
            map.put(KEY_FRIEND_DYNAMIC_TARGET_ID, getJSONString(jtarget, "id"));
            map.put(KEY_FRIEND_DYNAMIC_TARGET_TEXT, getJSONString(jtarget, KEY_FRIEND_DYNAMIC_TARGET_TEXT));
            map.put(KEY_FRIEND_DYNAMIC_TARGET_TEXT1, getJSONString(jtarget, KEY_FRIEND_DYNAMIC_TARGET_TEXT1));
            map.put(KEY_FRIEND_DYNAMIC_TARGET_TEXT2, getJSONString(jtarget, KEY_FRIEND_DYNAMIC_TARGET_TEXT2));

            // The item's own id goes under dynamic_id. target_type, time and target_icon are read
            // from the item itself, not from the target object.
            map.put(KEY_FRIEND_DYNAMIC_ID, getJSONString(jobject, "id"));
            map.put(KEY_FRIEND_DYNAMIC_TARGET_TYPE, getJSONString(jobject, KEY_FRIEND_DYNAMIC_TARGET_TYPE));
            map.put(KEY_FRIEND_DYNAMIC_TIME, getJSONString(jobject, KEY_FRIEND_DYNAMIC_TIME));
            map.put(KEY_FRIEND_DYNAMIC_TARGET_ICON, getJSONString(jobject, KEY_FRIEND_DYNAMIC_TARGET_ICON));

            // The review count is stored as display text, e.g. a review_count of 5 becomes 评论5次,
            // so the map no longer holds it as a bare number.
            map.put(KEY_FRIEND_DYNAMIC_RVIEWCOUNT,
                    "评论" + getJSONString(jobject, KEY_FRIEND_DYNAMIC_RVIEWCOUNT) + "次");
            list.add(map);
        }
        return list;
    }

    /**
     * A missing cache counts as expired, and so does one that is not a HotSpots, since the cast
     * throws and is caught. Otherwise isPastDue decides, given the creation time set in
     * parseHotSpots and a limit of 30000.
     */
    private boolean isHotspotsCachePastDue(Object cacheData) {
        if (cacheData != null) {
            try {
                HotSpots hotspots = (HotSpots) cacheData;
                return isPastDue(hotspots.getCreateTime(), 30000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public void reqHotFriendDynamic(final int page, final int per_page, final ModelCallback callback) {
        // A pending request on the same path is answered through doFaileOperateRepeat instead of
        // being sent twice.
        if (isReuested("/c9/news_feeds/list")) {
            doFaileOperateRepeat(callback);
        } else {
            // cancelRequest runs on the calling thread before the new thread assigns the inherited
            // baseRequest field.
            cancelRequest();
            new Thread() {
                public void run() {
                    // Each page has its own cache key, e.g. page 2 uses dynamic2, so pages are
                    // cached separately. Unlike reqHotspots, this request is sent whether or not a
                    // cached copy exists.
                    final String mark = "dynamic" + page;
                    doCacheCall(callback, mark);
                    OrderedArgList argList = new OrderedArgList();
                    argList.put("page", String.valueOf(page));
                    argList.put("per_page", String.valueOf(per_page));
                    argList.put("scope", "all");
                    // The callback is built with TAB_FRIENDS_DYNAMIC so parseJson picks
                    // parseFriendsDynamic, and its save hook writes the parsed list to the file
                    // for this page's key.
                    baseRequest = OFHttpProxy.getInstance().makeDefaultRequest("/c9/news_feeds/list",
                            OFHttpProxy.Method.Get, argList, getHttpCallback(callback, new Save2LocalCallback() {
                                @Override
                                public void doSave(Serializable model) {
                                    save2LocalFile(mark, getFilePath(mark), model);
                                }
                            }, TAB_FRIENDS_DYNAMIC, "/c9/news_feeds/list"));
                    OFHttpProxy.getInstance().executeRequest(baseRequest);
                }
            }.start();

        }
    }

    /**
     * 得到热点
     */
    public void reqHotspots(final ModelCallback callback) {
        if (isReuested("/c9/hotspots")) {
            doFaileOperateRepeat(callback);
        } else {
            cancelRequest();
            new Thread() {
                public void run() {
                    Object cacheData = doCacheCall(callback, "hotspots"); // 缓存未过期就不需要请求了
                    // A fresh cache ends the call with doFaileOperateOften and no network request;
                    // only an expired or missing cache reaches the GET below.
                    if (!isHotspotsCachePastDue(cacheData)) {
                        doFaileOperateOften(callback);
                    } else {
                        OrderedArgList argList = new OrderedArgList();
                        // The request is built with TAB_HOT_SPOTS so the reply goes through
                        // parseHotSpots. The resulting model is saved under the fixed hotspots
                        // key, the same key passed to doCacheCall above.
                        baseRequest = OFHttpProxy.getInstance().makeDefaultRequest("/c9/hotspots",
                                OFHttpProxy.Method.Get, argList, getHttpCallback(callback, new Save2LocalCallback() {
                                    @Override
                                    public void doSave(Serializable model) {
                                        save2LocalFile("hotspots", getFilePath("hotspots"), model);
                                    }
                                }, TAB_HOT_SPOTS, "/c9/hotspots"));
                        OFHttpProxy.getInstance().executeRequest(baseRequest);
                    }
                }
            }.start();
        }
    }
}
