/*
 * Fetches friend-search results from the server's /c9/friends endpoints and turns each JSON reply
 * into serializable lists and maps for the caller. Each search method checks isReuested for its
 * path and then calls cancelRequest. It then starts a new thread that calls doCacheCall with a
 * cache name, builds a GET request, stores it in the inherited baseRequest field and executes it.
 * searchUserWithShake skips the cache call. The byte function code given to getHttpCallback is the
 * value parseJson later switches on to pick the matching parser. Most methods also pass a
 * Save2LocalCallback that writes the parsed model under the same cache name through getFilePath.
 * reqAddFriend instead posts on the caller's thread with its own HttpCallback and brackets the
 * request with addRequest and removeRequest.
 */
package com.welsatix.yxdr.control;

import com.welsatix.ofhttp.HttpCallback;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.request.BaseRequest;
import com.welsatix.ofhttp.internal.request.OrderedArgList;
import com.welsatix.utils.UserLogs;
import com.welsatix.yxdr.Const;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.model.GameInfo;
import com.welsatix.yxdr.model.MyArrayList;
import com.welsatix.yxdr.model.MyHashMap;
import com.welsatix.yxdr.model.UserInfo;
import com.welsatix.yxdr.view.SquareView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton control for friend search. Its only mutable state is the inherited baseRequest field
 * and whatever the request-tracking calls keep, all shared by every caller through the one
 * instance below.
 */
public class SearchFriendControl extends BaseControl {


    /**
     * Root folder for cached search results. getFilePath appends the cache name and ".b", so
     * "nearsearch" maps to Const.sdFileRoot + "searchfriend/nearsearch.b".
     */
    private static final String BASE_PATH = Const.sdFileRoot + "searchfriend/";

    /**
     * Private so that the eager instance below is the only one; every caller therefore shares the
     * same inherited baseRequest field.
     */
    private SearchFriendControl() {
    }

    /**
     * Created when the class loads, so getInstance never returns null and needs no lock.
     */
    private static SearchFriendControl instance = new SearchFriendControl();

    public static SearchFriendControl getInstance() {
        return instance;
    }

    /**
     * Parser selectors. Each search method passes one of these to getHttpCallback, and parseJson
     * switches on the same value. They must stay distinct, and a code with no case in parseJson
     * yields a null model.
     */
    private final static byte FUNCTION_INDEX_SEARCH = 0;
    private final static byte FUNCTION_SHAKE_SEARCH = 1;
    private final static byte FUNCTION_SEX_SEARCH = 2;
    private final static byte FUNCTION_NAME_SEARCH = 3;
    private final static byte FUNCTION_GAME_SEARCH = 4;
    private final static byte FUNCTION_NEAR_SEARCH = 5;
    private final static byte FUNCTION_MOREGAME_SEARCH = 6;
    private final static byte FUNCTION_INDEX_SEARCH_RECOMMEND = 7;
    private final static byte FUNCTION_INDEX_SEARCH_TAB1 = 8;

    // 首页搜索，
    public final static String KEY_USER = "user";
    /**
     * The KEY_USER_* strings are both the field names read from each reply's "user" object and the
     * keys of the maps handed to callers. Renaming one changes what the server is expected to send
     * as well as what readers of the maps look up.
     */
    public final static String KEY_USER_NAME = "name";
    public final static String KEY_USER_ID = "id";
    public final static String KEY_USER_ICON = "profile_picture_url";
    public final static String KEY_USER_STATUS = "friendship_status";
    public final static String KEY_USER_SIGNIN_COUNT = "game_sign_in_count";
    public final static String KEY_USER_LEVEL = "experience_level";
    public final static String KEY_USER_LEVEL_ICON = "experience_level_icon";
    public final static String KEY_USER_GAME_COUNT = "game_nubmer";
    public final static String KEY_USER_BLOG_COUNT = "blog_nubmer";
    public final static String KEY_USER_PHOTO_COUNT = "photo_nubmer";
    public final static String KEY_USER_SEX = "sex";
    public final static String KEY_PLAYER = "player";
    /**
     * These share their strings with KEY_USER_ID, KEY_USER_NAME and KEY_USER_ICON, so a "together"
     * row built in parseIndexSearch can be read with either set of constants.
     */
    public final static String KEY_REC_ID = "id";
    public final static String KEY_REC_NAME = "name";
    public final static String KEY_REC_ICON = "profile_picture_url";
    public final static String KEY_REC_MATCH = "exponential";
    public final static String KEY_REC_DETAIL = "descriptive";
    public final static String KEY_USER_PHOTO_SEX = "sex";

    //搜索
    public final static String KEY_MONITOR = "monitor";
    public final static String KEY_RECOMMEND = "recommend";
    public final static String KEY_M_OR_R = "monitor_or_recommend";
    //摇一摇
    public final static String KEY_DISTANCE = "distance";
    // 游戏搜索
    public final static String KEY_GAMELIST = "monitor_apps";
    /**
     * Map keys for one game row in parseGameSearch. The values come from the "monitor_app" fields
     * "name", "icon", "id" and "total_signed_users_count", not from fields with these names.
     */
    public final static String KEY_GAME_NAME = "gamename";
    public final static String KEY_GAME_ICON = "gameicon";
    public final static String KEY_GAME_ID = "gamenid";
    public final static String KEY_GAME_SIGNIN_USER_COUNT = "gamesigncount";
    /**
     * Equal to the keys parseGameSearch builds as KEY_USER_ID + k and the like for k from 0 to 3;
     * for example, k = 1 gives "profile_picture_url1". A game with only two users has just the
     * index 0 and 1 keys.
     */
    public final static String KEY_GAME_USER0_ID = "id0";
    public final static String KEY_GAME_USER0_NAME = "name0";
    public final static String KEY_GAME_USER0_ICON = "profile_picture_url0";
    public final static String KEY_GAME_USER0_STATUS = "friendship_status0";
    public final static String KEY_GAME_USER1_ID = "id1";
    public final static String KEY_GAME_USER1_NAME = "name1";
    public final static String KEY_GAME_USER1_ICON = "profile_picture_url1";
    public final static String KEY_GAME_USER1_STATUS = "friendship_status1";
    public final static String KEY_GAME_USER2_ID = "id2";
    public final static String KEY_GAME_USER2_NAME = "name2";
    public final static String KEY_GAME_USER2_ICON = "profile_picture_url2";
    public final static String KEY_GAME_USER2_STATUS = "friendship_status2";
    public final static String KEY_GAME_USER3_ID = "id3";
    public final static String KEY_GAME_USER3_NAME = "name3";
    public final static String KEY_GAME_USER3_ICON = "profile_picture_url3";
    public final static String KEY_GAME_USER3_STATUS = "friendship_status3";

    /**
     * Key of the hot-games array in the reply and of the hot-games list in parseGameSearch's
     * result. KEY_GAMELIST plays the same double role for "monitor_apps".
     */
    public final static String KEY_HOT_GAMELIST = "hot_games";
    // 游戏更多
    public final static String KEY_MORE_GAME_INFO = "gameinfo";
    /**
     * Keys of parseMoreGameSearch's result. "gameinfo" holds a GameInfo and is absent when the
     * "monitor_app" object could not be read. "users" also names the reply array read there.
     */
    public final static String KEY_MORE_GAME_USER_LIST = "users";
    //活跃人气
    public final static String FUNCTION_INDEX_SEARCH_TAB1_POST_TOP3 = "post_top3";
    public final static String FUNCTION_INDEX_SEARCH_TAB1_POST_REST = "post_rest";
    public final static String FUNCTION_INDEX_SEARCH_TAB1_SIGNIN_TOP3 = "signin_top3";
    public final static String FUNCTION_INDEX_SEARCH_TAB1_SIGNIN_REST = "signin_rest";
    public final static String FUNCTION_INDEX_SEARCH_TAB1_FOLLOWING_TOP3 = "following_requests_top3";
    public final static String FUNCTION_INDEX_SEARCH_TAB1_FOLLOWING_REST = "following_requests_rest";
    public final static String FUNCTION_INDEX_SEARCH_TAB1_PHOTOS_TOP3 = "photos_top3";
    public final static String FUNCTION_INDEX_SEARCH_TAB1_PHOTOS_REST = "photos_rest";
    public final static String FUNCTION_INDEX_SEARCH_TAB1_APPSIGNS_TOP3 = "app_signs_top3";
    public final static String FUNCTION_INDEX_SEARCH_TAB1_APPSIGNS_REST = "app_signs_rest";
    public final static String FUNCTION_INDEX_SEARCH_TAB1_ROBOTS_TOP3 = "robots_top3";
    public final static String FUNCTION_INDEX_SEARCH_TAB1_ROBOTS_REST = "robots_rest";
    /**
     * Field names read from each Tab1 item by getList and reused unchanged as the keys of its row
     * map.
     */
    public final static String FUNCTION_INDEX_SEARCH_TAB1_NAME = "name";
    public final static String FUNCTION_INDEX_SEARCH_TAB1_URL = "profile_picture_url";
    public final static String FUNCTION_INDEX_SEARCH_TAB1_DESC = "desc";
    public final static String FUNCTION_INDEX_SEARCH_TAB1_ID = "id";
    public final static String FUNCTION_INDEX_SEARCH_TAB1_SEX = "sex";


    /**
     * Decodes the reply with the platform default charset, parses it as one JSON object and
     * dispatches on the function code. A body that is not a JSON object throws before any parser
     * runs, and exceptions thrown by a parser propagate unchanged.
     */
    @Override
    protected Serializable parseJson(byte[] jsonData, byte function)
            throws Exception {
        String jstring = new String(jsonData);
        JSONObject json = new JSONObject(jstring);
        // Logs the whole raw reply for every function code, not just the index search.
        Log.e("cxs", "朋友首页＝" + jstring);
        Serializable serializable = null;
        // For example, searchUserWithRecommend passes 7, so the same /search_index reply that code
        // 0 turns into a user/player map is turned here by parseIndexSearchMap into a flat user
        // list.
        switch (function) {
        case FUNCTION_INDEX_SEARCH:
            serializable = parseIndexSearch(json);
            break;
        case FUNCTION_SHAKE_SEARCH:
            serializable = parseShakeSearch(json);
            break;
        case FUNCTION_SEX_SEARCH:
            serializable = parseSexSearch(json);
            break;
        case FUNCTION_NAME_SEARCH:
            serializable = parseNameSearch(json);
            break;
        case FUNCTION_GAME_SEARCH:
            serializable = parseGameSearch(json);
            break;
        case FUNCTION_NEAR_SEARCH:
            serializable = parseNearSearch(json);
            break;
        case FUNCTION_MOREGAME_SEARCH:
            serializable = parseMoreGameSearch(json);
            break;
        case FUNCTION_INDEX_SEARCH_RECOMMEND:
            serializable = parseIndexSearchMap(json);
            break;
        case FUNCTION_INDEX_SEARCH_TAB1:
            serializable = parseTab1SearchMap(json);
            break;
        }
        // Still null when the code matched no case.
        return serializable;
    }

    /**
     * Every cache name goes into the one folder, and two calls with the same name share a file;
     * for example, "indexSearch" gives BASE_PATH + "indexSearch.b".
     */
    @Override
    protected String getFilePath(String name) {
        return BASE_PATH + name + ".b";
    }

    /**
     * Maps the key straight to the same file path that the save callbacks in the search methods
     * pass to save2LocalFile.
     */
    @Override
    protected String getPathFromDB(String key) {
        return getFilePath(key);
    }

    /**
     * Reads every element of "users", takes its nested "user" object and copies eleven fields as
     * strings into one map per user, in reply order. Unlike parseIndexSearch, it has no cap of
     * four and no "together" section. A missing "users" array or a missing "user" object throws
     * JSONException, so the whole reply fails rather than one row being skipped. An empty array
     * gives an empty list.
     */
    private Serializable parseIndexSearchMap(JSONObject json) throws Exception {
        JSONArray jArry = json.getJSONArray("users");
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (int i = 0; i < jArry.length(); i++) {
            JSONObject juser = jArry.getJSONObject(i).getJSONObject(KEY_USER);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(KEY_USER_ICON, getJSONString(juser, KEY_USER_ICON));
            map.put(KEY_USER_NAME, getJSONString(juser, KEY_USER_NAME));
            map.put(KEY_USER_ID, getJSONString(juser, KEY_USER_ID));
            map.put(KEY_USER_STATUS, getJSONString(juser, KEY_USER_STATUS));
            map.put(KEY_USER_LEVEL, getJSONString(juser, KEY_USER_LEVEL));
            map.put(KEY_USER_LEVEL_ICON, getJSONString(juser, KEY_USER_LEVEL_ICON));
            map.put(KEY_USER_GAME_COUNT, getJSONString(juser, KEY_USER_GAME_COUNT));
            map.put(KEY_USER_SIGNIN_COUNT, getJSONString(juser, KEY_USER_SIGNIN_COUNT));
            map.put(KEY_USER_BLOG_COUNT, getJSONString(juser, KEY_USER_BLOG_COUNT));
            map.put(KEY_USER_PHOTO_COUNT, getJSONString(juser, KEY_USER_PHOTO_COUNT));
            map.put(KEY_USER_SEX, getJSONString(juser, KEY_USER_SEX));
            list.add(map);
        }
        return list;
    }


    /**
     * Builds a map of twelve lists, one per group and part: robots, post, app_signs,
     * following_requests, photos and signers, each with "top3" and "rest". Each getList call
     * throws if its group or array is missing, and nothing catches it here, so one absent group
     * fails the whole parse.
     */
    private Serializable parseTab1SearchMap(JSONObject json) throws Exception {
        HashMap<String, Object> allmap = new HashMap<String,Object>();
        allmap.put(FUNCTION_INDEX_SEARCH_TAB1_ROBOTS_TOP3, getList(json,"robots", "top3"));
        allmap.put(FUNCTION_INDEX_SEARCH_TAB1_ROBOTS_REST, getList(json,"robots", "rest"));
        allmap.put(FUNCTION_INDEX_SEARCH_TAB1_POST_TOP3, getList(json,"post", "top3"));
        allmap.put(FUNCTION_INDEX_SEARCH_TAB1_POST_REST,getList(json,"post", "rest"));
        allmap.put(FUNCTION_INDEX_SEARCH_TAB1_APPSIGNS_TOP3, getList(json,"app_signs", "top3"));
        allmap.put(FUNCTION_INDEX_SEARCH_TAB1_APPSIGNS_REST,getList(json,"app_signs", "rest"));
        allmap.put(FUNCTION_INDEX_SEARCH_TAB1_FOLLOWING_TOP3, getList(json,"following_requests", "top3"));
        allmap.put(FUNCTION_INDEX_SEARCH_TAB1_FOLLOWING_REST,getList(json,"following_requests", "rest"));
        allmap.put(FUNCTION_INDEX_SEARCH_TAB1_PHOTOS_TOP3, getList(json,"photos", "top3"));
        allmap.put(FUNCTION_INDEX_SEARCH_TAB1_PHOTOS_REST,getList(json,"photos", "rest"));
        allmap.put(FUNCTION_INDEX_SEARCH_TAB1_SIGNIN_TOP3, getList(json,"signers", "top3"));
        allmap.put(FUNCTION_INDEX_SEARCH_TAB1_SIGNIN_REST,getList(json,"signers", "rest"));
        return allmap;
    }
    
    /**
     * Reads json[parentKey][arrayKey] and turns each element into a map of five string fields:
     * picture URL, sex, name, id and desc. Items are read directly, without the nested "user"
     * object the other parsers expect. A missing key raises JSONException to the caller. For
     * example, ("signers", "top3") with three items returns three maps in reply order.
     */
    public List<HashMap<String,String>> getList(JSONObject json,String parentKey,String arrayKey) throws JSONException{
        JSONObject js_obj = json.getJSONObject(parentKey);
        List<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
        JSONArray js_array = js_obj.getJSONArray(arrayKey);
        for (int i = 0; i < js_array.length(); i++) {
            JSONObject date = js_array.getJSONObject(i);
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put(FUNCTION_INDEX_SEARCH_TAB1_URL,
                    getJSONString(date, FUNCTION_INDEX_SEARCH_TAB1_URL));
            hashMap.put(FUNCTION_INDEX_SEARCH_TAB1_SEX,
                    getJSONString(date, FUNCTION_INDEX_SEARCH_TAB1_SEX));
            hashMap.put(FUNCTION_INDEX_SEARCH_TAB1_NAME,
                    getJSONString(date, FUNCTION_INDEX_SEARCH_TAB1_NAME));
            hashMap.put(FUNCTION_INDEX_SEARCH_TAB1_ID,
                    getJSONString(date, FUNCTION_INDEX_SEARCH_TAB1_ID));
            hashMap.put(FUNCTION_INDEX_SEARCH_TAB1_DESC,
                    getJSONString(date, FUNCTION_INDEX_SEARCH_TAB1_DESC));
            list.add(hashMap);
        }
        return list;
    }

    /**
     * Returns a map with two entries. KEY_USER holds at most four UserInfo objects from "users",
     * and KEY_PLAYER holds one map per "together" element. For example, seven users and two
     * together rows give four UserInfo objects and two maps. Both arrays are required, and missing
     * either throws. Sex is read with getJSONInt, the only field here not read as a string.
     */
    private Serializable parseIndexSearch(JSONObject json) throws Exception {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        JSONArray jArry = json.getJSONArray("users");
        ArrayList<UserInfo> list = new ArrayList<UserInfo>();
        // The i < 4 bound stops after the fourth user even if more arrived. Elements past it are
        // never read, so a malformed fifth element cannot fail the parse.
        for (int i = 0; i < jArry.length() && i < 4; i++) {
            JSONObject juser = jArry.getJSONObject(i).getJSONObject(KEY_USER);
            UserInfo user = new UserInfo();
            user.setIcon(getJSONString(juser, KEY_USER_ICON));
            user.setUserName(getJSONString(juser, KEY_USER_NAME));
            user.setUserId(getJSONString(juser, KEY_USER_ID));
            user.setFirendStatus(getJSONString(juser, KEY_USER_STATUS));
            user.setSex(getJSONInt(juser, KEY_USER_SEX));
            user.setLevel(getJSONString(juser, KEY_USER_LEVEL));
            user.setLevelicon(getJSONString(juser, KEY_USER_LEVEL_ICON));
            user.setSigninCount(getJSONString(juser, KEY_USER_SIGNIN_COUNT));
            list.add(user);
        }
        // "together" rows are flat objects, not wrapped in "user", and have no cap.
        ArrayList<Map<String, String>> players = new ArrayList<Map<String, String>>();
        JSONArray jarry = json.getJSONArray("together");
        for (int index = 0; index < jarry.length(); index++) {
            JSONObject jobject = jarry.getJSONObject(index);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(KEY_REC_ID, getJSONString(jobject, KEY_REC_ID));
            map.put(KEY_REC_ICON,
                    getJSONString(jobject, KEY_REC_ICON));
            map.put(KEY_REC_NAME,
                    getJSONString(jobject, KEY_REC_NAME));
            map.put(KEY_REC_MATCH,
                    getJSONString(jobject, KEY_REC_MATCH));
            map.put(KEY_REC_DETAIL, 
                    getJSONString(jobject, KEY_REC_DETAIL));
            players.add(map);
        }

        // Both entries are put only after both loops finish, so a throw in either loop leaves no
        // partly filled result.
        hashMap.put(KEY_USER, list);
        hashMap.put(KEY_PLAYER, players);
        return hashMap;
    }

    /**
     * Keeps four fields per user: icon, name, id and friendship status. Every element of "users"
     * is read, and an element missing its "user" object throws.
     */
    private Serializable parseSexSearch(JSONObject json) throws Exception {
        Log.d("zqt", "" + json);
        JSONArray jArry = json.getJSONArray("users");
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (int i = 0; i < jArry.length(); i++) {
            JSONObject juser = jArry.getJSONObject(i).getJSONObject(KEY_USER);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(KEY_USER_ICON, getJSONString(juser, KEY_USER_ICON));
            map.put(KEY_USER_NAME, getJSONString(juser, KEY_USER_NAME));
            map.put(KEY_USER_ID, getJSONString(juser, KEY_USER_ID));
            map.put(KEY_USER_STATUS, getJSONString(juser, KEY_USER_STATUS));
            list.add(map);
        }
        return list;
    }

    /**
     * Same row shape as parseIndexSearchMap without sex: ten string fields per user, for every
     * user, in reply order.
     */
    private Serializable parseNameSearch(JSONObject json) throws Exception {
        JSONArray jArry = json.getJSONArray("users");
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (int i = 0; i < jArry.length(); i++) {
            JSONObject jFriend = jArry.getJSONObject(i).getJSONObject(KEY_USER);
            HashMap<String, String> hashmap = new HashMap<String, String>();
            hashmap.put(KEY_USER_ID, getJSONString(jFriend, KEY_USER_ID));
            hashmap.put(KEY_USER_NAME,
                    getJSONString(jFriend, KEY_USER_NAME));
            hashmap.put(KEY_USER_ICON,
                    getJSONString(jFriend, KEY_USER_ICON));
            hashmap.put(KEY_USER_LEVEL,
                    getJSONString(jFriend, KEY_USER_LEVEL));
            hashmap.put(KEY_USER_LEVEL_ICON,
                    getJSONString(jFriend, KEY_USER_LEVEL_ICON));
            hashmap.put(KEY_USER_GAME_COUNT,
                    getJSONString(jFriend, KEY_USER_GAME_COUNT));
            hashmap.put(KEY_USER_SIGNIN_COUNT,
                    getJSONString(jFriend, KEY_USER_SIGNIN_COUNT));
            hashmap.put(KEY_USER_BLOG_COUNT,
                    getJSONString(jFriend, KEY_USER_BLOG_COUNT));
            hashmap.put(KEY_USER_PHOTO_COUNT,
                    getJSONString(jFriend, KEY_USER_PHOTO_COUNT));
            hashmap.put(KEY_USER_STATUS,
                    getJSONString(jFriend, KEY_USER_STATUS));
            list.add(hashmap);
        }
        return list;
    }

    /**
     * Wraps its result in a MyHashMap stamped with getCurrentTime and fills the map returned by
     * getHashmap with up to two lists: KEY_GAMELIST from "monitor_apps" and KEY_HOT_GAMELIST from
     * "hot_games". Each section has its own try whose catch ignores every exception, so a broken
     * section only leaves its own key out. The holder is returned even when both sections fail.
     */
    private Serializable parseGameSearch(JSONObject json) throws Exception {
        MyHashMap myhashmap = new MyHashMap();
        myhashmap.setCreateTime(getCurrentTime());
        HashMap<String, Object> map = myhashmap.getHashmap();
        // The list is put only after the loop, so an error on any one game drops the whole
        // KEY_GAMELIST entry, not just that game.
        try {
            ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
            JSONArray jgames = json.getJSONArray(KEY_GAMELIST);
            for (int i = 0; i < jgames.length(); i++) {
                // Each element wraps its game in "monitor_app". The game fields are read under the
                // reply's own names and stored under the KEY_GAME_* keys.
                JSONObject japp = jgames.getJSONObject(i).getJSONObject("monitor_app");
                HashMap<String, String> game = new HashMap<String, String>();
                game.put(KEY_GAME_NAME, getJSONString(japp, "name"));
                game.put(KEY_GAME_ICON, getJSONString(japp, "icon"));
                game.put(KEY_GAME_ID, getJSONString(japp, "id"));
                game.put(KEY_GAME_SIGNIN_USER_COUNT,
                        getJSONString(japp, "total_signed_users_count"));
                JSONArray jusers = japp.getJSONArray("users");
                // Up to four users per game are flattened into the same row map by appending the
                // index to the key; the third user's id, for example, goes under "id2". Users past
                // the fourth are ignored.
                for (int k = 0; k < jusers.length() && k < 4; k++) {
                    JSONObject juser = jusers.getJSONObject(k).getJSONObject("user");
                    game.put(KEY_USER_NAME + k, 
                            getJSONString(juser, KEY_USER_NAME));
                    game.put(KEY_USER_ID + k,
                            getJSONString(juser, KEY_USER_ID));
                    game.put(KEY_USER_ICON + k,
                            getJSONString(juser, KEY_USER_ICON));
                    game.put(KEY_USER_STATUS + k,
                            getJSONString(juser, KEY_USER_STATUS));
                }
                list.add(game);
            }
            map.put(KEY_GAMELIST, list);
        } catch (Exception e) {
        }
        // Same row building as above, applied to "hot_games". This try runs even when the first
        // one failed.
        try {
            JSONArray jhotgames = json.getJSONArray(KEY_HOT_GAMELIST);
            ArrayList<Map<String, String>> hotGamelist = new ArrayList<Map<String, String>>();
            for (int i = 0; i < jhotgames.length(); i++) {
                JSONObject japp = jhotgames.getJSONObject(i).getJSONObject("monitor_app");
                HashMap<String, String> game = new HashMap<String, String>();
                game.put(KEY_GAME_NAME, getJSONString(japp, "name"));
                game.put(KEY_GAME_ICON, getJSONString(japp, "icon"));
                game.put(KEY_GAME_ID, getJSONString(japp, "id"));
                game.put(KEY_GAME_SIGNIN_USER_COUNT,
                        getJSONString(japp, "total_signed_users_count"));
                JSONArray jusers = japp.getJSONArray("users");
                for (int k = 0; k < jusers.length() && k < 4; k++) {
                    JSONObject juser = jusers.getJSONObject(k).getJSONObject("user");
                    game.put(KEY_USER_NAME + k, 
                    		getJSONString(juser, KEY_USER_NAME));
                    game.put(KEY_USER_ID + k,
                    		getJSONString(juser, KEY_USER_ID));
                    game.put(KEY_USER_ICON + k,
                    		getJSONString(juser, KEY_USER_ICON));
                    game.put(KEY_USER_STATUS + k,
                    		getJSONString(juser, KEY_USER_STATUS));
                }
                hotGamelist.add(game);
            }
            map.put(KEY_HOT_GAMELIST, hotGamelist);
        } catch (Exception e) {
        }
        return myhashmap;
    }

    /**
     * Returns a map with KEY_MORE_GAME_INFO, a GameInfo built from "monitor_app", and
     * KEY_MORE_GAME_USER_LIST, which holds one ten-field string map per user in reply order.
     */
    private Serializable parseMoreGameSearch(JSONObject json) throws Exception {
        HashMap<String, Object> hashmap = new HashMap<String, Object>();
        // A failure reading the game object is swallowed and only leaves KEY_MORE_GAME_INFO out;
        // the user list is still parsed.
        try {
            JSONObject jobject = json.getJSONObject("monitor_app");
            GameInfo gameinfo = new GameInfo();
            gameinfo.setName(getJSONString(jobject, "name"));
            gameinfo.setIcon(getJSONString(jobject, "icon"));
            gameinfo.setId(getJSONString(jobject, "id"));
            gameinfo.setDownload_url(
                    getJSONString(jobject, "download_url"));
            gameinfo.setTotal_signed_users_count(
                    getJSONString(jobject, "total_signed_users_count"));
            hashmap.put(KEY_MORE_GAME_INFO, gameinfo);
        } catch (Exception e) {
        }

        // Unlike the game object, the "users" array is outside any try. If it or any user's "user"
        // object is missing, the exception leaves parseJson and no model is produced, even when
        // the game object parsed.
        JSONArray jusers = json.getJSONArray(KEY_MORE_GAME_USER_LIST);
        ArrayList<Map<String, String>> userlist = new ArrayList<Map<String, String>>();
        for (int k = 0; k < jusers.length(); k++) {
            // Each element must wrap its user in a "user" object.
            JSONObject juser = jusers.getJSONObject(k).getJSONObject(KEY_USER);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(KEY_USER_NAME, getJSONString(juser, KEY_USER_NAME));
            map.put(KEY_USER_ID, getJSONString(juser, KEY_USER_ID));
            map.put(KEY_USER_ICON,
                    getJSONString(juser, KEY_USER_ICON));
            map.put(KEY_USER_GAME_COUNT,
                    getJSONString(juser, KEY_USER_GAME_COUNT));
            map.put(KEY_USER_SIGNIN_COUNT,
                    getJSONString(juser, KEY_USER_SIGNIN_COUNT));
            map.put(KEY_USER_LEVEL, getJSONString(juser, KEY_USER_LEVEL));
            map.put(KEY_USER_BLOG_COUNT,
                    getJSONString(juser, KEY_USER_BLOG_COUNT));
            map.put(KEY_USER_PHOTO_COUNT,
                    getJSONString(juser, KEY_USER_PHOTO_COUNT));
            map.put(KEY_USER_LEVEL_ICON,
                    getJSONString(juser, KEY_USER_LEVEL_ICON));
            map.put(KEY_USER_STATUS,
                    getJSONString(juser, KEY_USER_STATUS));
            userlist.add(map);
        }
        hashmap.put(KEY_MORE_GAME_USER_LIST, userlist);
        return hashmap;
    }

    /**
     * Turns every element of "users" into a UserInfo with ten string fields set, including level,
     * the four counts and friendship status, but not sex.
     */
    private Serializable parseShakeSearch(JSONObject json) throws Exception {
        JSONArray jArry = json.getJSONArray("users");
        ArrayList<UserInfo> list = new ArrayList<UserInfo>();
        for (int i = 0; i < jArry.length(); i++) {
            JSONObject juser = jArry.getJSONObject(i).getJSONObject(KEY_USER);
            UserInfo user = new UserInfo();

            user.setIcon(getJSONString(juser, KEY_USER_ICON));
            user.setUserName(getJSONString(juser, KEY_USER_NAME));
            user.setUserId(getJSONString(juser, KEY_USER_ID));
            user.setGameCount(getJSONString(juser, KEY_USER_GAME_COUNT));
            user.setSigninCount(getJSONString(juser, KEY_USER_SIGNIN_COUNT));
            user.setPhotoCount(getJSONString(juser, KEY_USER_PHOTO_COUNT));
            user.setBlogCount(getJSONString(juser, KEY_USER_BLOG_COUNT));
            user.setLevel(getJSONString(juser, KEY_USER_LEVEL));
            user.setLevelicon(getJSONString(juser, KEY_USER_LEVEL_ICON));
            user.setFirendStatus(getJSONString(juser, KEY_USER_STATUS));
            list.add(user);
        }
        return list;
    }

    /**
     * Returns a MyArrayList stamped with getCurrentTime. Rows are added to the list obtained from
     * its getList, and each row carries distance plus ten other string fields.
     */
    private Serializable parseNearSearch(JSONObject json) throws Exception {
        MyArrayList mylist = new MyArrayList();
        mylist.setCreateTime(getCurrentTime());
        JSONArray users = json.getJSONArray("users");
        ArrayList<Map<String, String>> list = mylist.getList();
        // At most eight users are kept even when per_page asked for more; a reply of twenty users
        // gives eight rows.
        for (int i = 0; i < users.length() && i < 8; i++) {
            JSONObject juser = users.getJSONObject(i).getJSONObject(KEY_USER);
            HashMap<String, String> hashmap = new HashMap<String, String>();
            hashmap.put(KEY_USER_ID, getJSONString(juser, KEY_USER_ID));
            hashmap.put(KEY_USER_NAME, getJSONString(juser, KEY_USER_NAME));
            hashmap.put(KEY_USER_ICON,
                    getJSONString(juser, KEY_USER_ICON));
            hashmap.put(KEY_DISTANCE, getJSONString(juser, KEY_DISTANCE));
            hashmap.put(KEY_USER_LEVEL, getJSONString(juser, KEY_USER_LEVEL));
            hashmap.put(KEY_USER_LEVEL_ICON,
                    getJSONString(juser, KEY_USER_LEVEL_ICON));
            hashmap.put(KEY_USER_PHOTO_COUNT,
                    getJSONString(juser, KEY_USER_PHOTO_COUNT));
            hashmap.put(KEY_USER_BLOG_COUNT,
                    getJSONString(juser, KEY_USER_BLOG_COUNT));
            hashmap.put(KEY_USER_GAME_COUNT,
                    getJSONString(juser, KEY_USER_GAME_COUNT));
            hashmap.put(KEY_USER_SIGNIN_COUNT,
                    getJSONString(juser, KEY_USER_SIGNIN_COUNT));
            hashmap.put(KEY_USER_STATUS,
                    getJSONString(juser, KEY_USER_STATUS));
            list.add(hashmap);
        }
        return mylist;
    }

    /**
     * Loads the active-user lists. It starts only if isReuested does not report the path. It then
     * calls cancelRequest and, on a new thread, calls doCacheCall with "searchTab1", builds a GET
     * with no arguments and executes it. Function code 8 routes the reply to parseTab1SearchMap,
     * and the save callback writes the model under "searchTab1".
     */
    public void searchTab1(ModelCallback callback) {
        final String path = "/c9/friends/active_users_list";
        if (isReuested(path)) {
            // When isReuested returns true, the callback goes to doFaileOperateRepeat and no
            // thread or request is started.
            doFaileOperateRepeat(callback);
        } else {
            // Runs on the caller's thread before the worker starts; the worker then replaces the
            // shared baseRequest field with its own request.
            cancelRequest();
            final ModelCallback callBack = callback;
            new Thread() {
                @Override
                public void run() {
                    // The name here and the name in doSave below are the same, so the cache lookup
                    // and the saved file refer to one entry. Changing one without the other splits
                    // them.
                    doCacheCall(callBack, "searchTab1");
                    OrderedArgList args =  new OrderedArgList();
                    // baseRequest is an inherited field of the singleton, so it holds whichever
                    // request a worker thread assigned last.
                    baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(
                            path, OFHttpProxy.Method.Get,
                            args, getHttpCallback(callBack,
                                    new Save2LocalCallback() {
                                        @Override
                                        public void doSave(Serializable model) {
                                            save2LocalFile("searchTab1",
                                                    getFilePath("searchTab1"),
                                                    model);
                                        }
                                    }, FUNCTION_INDEX_SEARCH_TAB1,path));
                    // Executed on the worker thread, not the caller's.
                    OFHttpProxy.getInstance().executeRequest(baseRequest);
                }
            }.start();

        }
        

    }
    
    /**
     * 首页推荐搜索
     * 
     * @param callback
     */
    public void searchUserWithIndex(ModelCallback callback) {
        // Uses the same path as searchUserWithRecommend but function code 0 and cache name
        // "indexSearch", so the reply becomes the two-part map from parseIndexSearch.
        final String path = "/c9/friends/search_index";
        if (isReuested(path)) {
            doFaileOperateRepeat(callback);
        } else {
            cancelRequest();
            final ModelCallback callBack = callback;
            new Thread() {
                @Override
                public void run() {
                    doCacheCall(callBack, "indexSearch");
                    OrderedArgList args = new OrderedArgList();
                    baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(
                            path, OFHttpProxy.Method.Get,
                            args, getHttpCallback(callBack,
                                    new Save2LocalCallback() {
                                        @Override
                                        public void doSave(Serializable model) {
                                            save2LocalFile("indexSearch",
                                                    getFilePath("indexSearch"),
                                                    model);
                                        }
                                    }, FUNCTION_INDEX_SEARCH,path));
                    OFHttpProxy.getInstance().executeRequest(baseRequest);
                }
            }.start();

        }
    }
    
    /**
     * 首页推荐搜索 , 
     * 
     * @param callback
     */
    public void searchUserWithRecommend(ModelCallback callback) {
        // Same path and flow as searchUserWithIndex. Code 7 produces parseIndexSearchMap's flat
        // list, cached under "recommend". Both methods pass the same path to isReuested.
        final String path = "/c9/friends/search_index";
        if (isReuested(path)) {
            doFaileOperateRepeat(callback);
        } else {
            cancelRequest();
            final ModelCallback callBack = callback;
            new Thread() {
                @Override
                public void run() {
                    doCacheCall(callBack, "recommend");
                    OrderedArgList args =  new OrderedArgList();
                    baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(
                            path, OFHttpProxy.Method.Get,
                            args, getHttpCallback(callBack,
                                    new Save2LocalCallback() {
                                        @Override
                                        public void doSave(Serializable model) {
                                            save2LocalFile("recommend",
                                                    getFilePath("recommend"),
                                                    model);
                                        }
                                    }, FUNCTION_INDEX_SEARCH_RECOMMEND,path));
                    OFHttpProxy.getInstance().executeRequest(baseRequest);
                }
            }.start();

        }
        

    }

    /**
     * 按性别搜索
     * 
     * @param sex
     *            0 or 1
     * @param callback
     */
    public void searchUserWithSex(final String sex, final String page,
                                  final String per_page, ModelCallback callback) {
        // Only the exact strings "0" and "1" pass. Values such as "2" or " 1", or null, report
        // PARAMETER_EXCEPTION at once, with no thread, cache call or request. A null sex does not
        // throw, because equals is called on the literal.
        if (!"0".equals(sex) && !"1".equals(sex)) {
            callback.onFailed(BaseCallback.Status.PARAMETER_EXCEPTION, "参数错误");
        } else {

            final String path = "/c9/friends/search_gender";
            if (isReuested(path)) {
                doFaileOperateRepeat(callback);
            } else {
                cancelRequest();
                final ModelCallback callBack = callback;
                new Thread() {
                    @Override
                    public void run() {
                        // Every page is read and saved under the single "sexsearch" name and file.
                        doCacheCall(callBack, "sexsearch");
                        OrderedArgList args =  new OrderedArgList();
                        // Sent as given; page and per_page are not checked here.
                        args.put("sex", sex);
                        args.put("page", page);
                        args.put("per_page", per_page);
                        baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(
                                path, OFHttpProxy.Method.Get,
                                args, getHttpCallback(callBack,
                                        new Save2LocalCallback() {
                                            @Override
                                            public void doSave(Serializable model) {
                                                save2LocalFile("sexsearch",
                                                        getFilePath("sexsearch"),
                                                        model);
                                            }
                                        }, FUNCTION_SEX_SEARCH,path));
                        OFHttpProxy.getInstance().executeRequest(baseRequest);
                    }
                }.start();

            }

        }
    }

    /**
     * 摇一摇搜索，
     * 
     * @param callback
     */
    public void searchUserWithShake(ModelCallback callback) {
        // Unlike the other searches, it makes no doCacheCall and passes null where they pass a
        // Save2LocalCallback. No code here reads or writes a file for shake results.
        final String path = "/c9/friends/search_shake";
        if (isReuested(path)) {
            doFaileOperateRepeat(callback);
        } else {
            cancelRequest();
            final ModelCallback callBack = callback;
            new Thread() {
                @Override
                public void run() {
                    OrderedArgList args =  new OrderedArgList();
                    // No arguments are sent; function code 1 routes the reply to parseShakeSearch.
                    baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(
                            path, OFHttpProxy.Method.Get,
                            args, getHttpCallback(callBack,
                                 null, FUNCTION_SHAKE_SEARCH,path));
                    OFHttpProxy.getInstance().executeRequest(baseRequest);
                }
            }.start();

        }
    }
    
    

    /**
     * 按姓名搜索
     * 
     * @param name
     * @param callback
     */
    public void searchUserWithName(final String name, final String page,
                                   final String per_page, ModelCallback callback) {
        // name, page and per_page are sent unchanged, and an empty or null name is not checked
        // here. Every query and page uses the same "namesearch" entry.
        final String path = "/c9/friends/search_name";
        if (isReuested(path)) {
            doFaileOperateRepeat(callback);
        } else {
            cancelRequest();
            final ModelCallback callBack = callback;
            new Thread() {
                @Override
                public void run() {
                    doCacheCall(callBack, "namesearch");
                    OrderedArgList args =  new OrderedArgList();
                    args.put("name", name);
                    args.put("page", page);
                    args.put("per_page", per_page);
                    baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(
                            path, OFHttpProxy.Method.Get,
                            args, getHttpCallback(callBack,
                                    new Save2LocalCallback() {
                                        @Override
                                        public void doSave(Serializable model) {
                                            save2LocalFile("namesearch",
                                                    getFilePath("namesearch"),
                                                    model);
                                        }
                                    }, FUNCTION_NAME_SEARCH,path));
                    OFHttpProxy.getInstance().executeRequest(baseRequest);
                }
            }.start();

        }
    }

    /**
     * 按附近搜索
     * 
     * @param log
     *            longitude
     * @param lat
     *            latitude
     * @param callback
     */

    public void searchUserWithNearPostion(final String page,
                                          final String per_page, final String log, final String lat,
                                          ModelCallback callback) {
        // Logs the raw coordinates before the repeat check.
        Log.v("cw", " log: " + log +" lat: " + lat);
        final String path = "/c9/friends/search_lacattion";
        if (isReuested(path)) {
            doFaileOperateRepeat(callback);
        } else {
            cancelRequest();
            final ModelCallback callBack = callback;
            new Thread() {
                @Override
                public void run() {
                    doCacheCall(callBack, "nearsearch");
                    OrderedArgList args =  new OrderedArgList();
                    args.put("page", page);
                    args.put("per_page", per_page);
                    // The log parameter is sent as "lng", and lat as "lat".
                    args.put("lat", lat);
                    args.put("lng", log);
                    baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(
                            path, OFHttpProxy.Method.Get,
                            args, getHttpCallback(callBack,
                                    new Save2LocalCallback() {
                                        @Override
                                        public void doSave(Serializable model) {
                                            save2LocalFile("nearsearch",
                                                    getFilePath("nearsearch"),
                                                    model);
                                        }
                                    }, FUNCTION_NEAR_SEARCH,path));
                    OFHttpProxy.getInstance().executeRequest(baseRequest);
                }
            }.start();

        }
    }

    /**
     * 按游戏搜索
     * 
     * @param callback
     */

    public void searchUserWithGame(final String page, final String per_page,
                                   ModelCallback callback) {
        // Sends only paging values. The reply is parsed by parseGameSearch into the time-stamped
        // MyHashMap and saved as "gamesearch".
        final String path = "/c9/friends/search_mygame.json";

        if (isReuested(path)) {
            doFaileOperateRepeat(callback);
        } else {
            cancelRequest();
            final ModelCallback callBack = callback;
            new Thread() {
                @Override
                public void run() {
                    doCacheCall(callBack, "gamesearch");
                    OrderedArgList args =  new OrderedArgList();
                    args.put("page", page);
                    args.put("per_page", per_page);
                    baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(
                            path, OFHttpProxy.Method.Get,
                            args, getHttpCallback(callBack,
                                    new Save2LocalCallback() {
                                        @Override
                                        public void doSave(Serializable model) {
                                            save2LocalFile("gamesearch",
                                                    getFilePath("gamesearch"),
                                                    model);
                                        }
                                    }, FUNCTION_GAME_SEARCH,path));
                    OFHttpProxy.getInstance().executeRequest(baseRequest);
                }
            }.start();

        }
    }

    /**
     * 按游戏搜索更多游戏里的用户
     * 
     * @param gameId
     * @param callback
     */

    public void searchMoreUserWithGame(final String gameId,
                                       final String page, final String per_page, ModelCallback callback) {
        // game_id selects the game. Every game and page shares the "moregamesearch" entry.
        final String path = "/c9/friends/search_mygame_more";
        if (isReuested(path)) {
            doFaileOperateRepeat(callback);
        } else {
            cancelRequest();
            final ModelCallback callBack = callback;
            new Thread() {
                @Override
                public void run() {
                    doCacheCall(callBack, "moregamesearch");
                    OrderedArgList args =  new OrderedArgList();
                    args.put("game_id", gameId);
                    args.put("page", page);
                    args.put("per_page", per_page);
                    baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(
                            path, OFHttpProxy.Method.Get,
                            args, getHttpCallback(callBack,
                                    new Save2LocalCallback() {
                                        @Override
                                        public void doSave(Serializable model) {
                                            save2LocalFile("moregamesearch",
                                                    getFilePath("moregamesearch"),
                                                    model);
                                        }
                                    }, FUNCTION_MOREGAME_SEARCH,path));
                    OFHttpProxy.getInstance().executeRequest(baseRequest);
                }
            }.start();

        }
    }

    /**
     * Posts friend_id to /c9/friend_requests. Unlike the searches, it marks the path itself,
     * starts no thread and does not touch baseRequest or the cache. The username is not sent; it
     * is used only for the local record after a 2xx reply.
     */
    public void reqAddFriend(final String userId, final String username, final BaseCallback callback) {
        final String requset_line = "/c9/friend_requests";
        if (isReuested(requset_line)) {
            doFaileOperateRepeat(callback);
        } else {
            // addRequest here and removeRequest in onResponse use the same string that isReuested
            // checks above.
            addRequest(requset_line);
            OrderedArgList args =  new OrderedArgList();
            args.put("friend_id", userId);

            BaseRequest request = OFHttpProxy.getInstance().makeDefaultRequest(
                    requset_line, OFHttpProxy.Method.Post,
                    args, new HttpCallback() {

                        @Override
                        public void onResponse(int responseCode,
                                byte[] responseBody) {
                            // Cleared before any parsing, so the mark is removed even when the
                            // body then fails to parse.
                            removeRequest(requset_line);
                            // Only 2xx statuses count as success; 300 and above are failures.
                            if (responseCode >= 200 && responseCode < 300) {
                                try {
                                    String jstring = new String(responseBody);
                                    Log.e("cxs", "jstring=" + jstring);
                                    JSONObject json = new JSONObject(jstring);
                                    // The success value is the reply's "experience" field as a
                                    // string, not the whole parsed object.
                                    String experience = getJSONString(json, "experience");
                                    callback.onSuccess(experience);
                                } catch (JSONException e) {
                                    // Only JSONException is caught here. Other exceptions thrown
                                    // from inside the callback are not caught by this method.
                                    callback.onFailed(BaseCallback.Status.PARSE_JSON_EXCEPTION,
                                            "JSON解析出错");
                                }
                                
                                // 统计日志
                                UserLogs.writeToCsv(UserLogs.Act.添加好友);
                                // These two calls run for every status from 200 to 299. That
                                // includes a reply whose body failed to parse and already sent
                                // onFailed, so the friend is recorded locally whenever the status
                                // was accepted.
                                SquareView.addFriendInPreferences(userId,username);
                            } else {
                                // Any status outside 200 to 299 reports SERVER_EXCEPTION with a
                                // message taken from the body by getServerExceptionMessage, and no
                                // log row or local record is written.
                                callback.onFailed(BaseCallback.Status.SERVER_EXCEPTION,
                                        getServerExceptionMessage(responseBody));

                            }
                        }
                    });
            // Executed directly on the calling thread, unlike the search methods' worker threads.
            OFHttpProxy.getInstance().executeRequest(request);
        }
    }


}
