/*
 * Fetches the list of web games from the server and hands it to a callback as a list of string
 * maps. getInternalGameList sends a GET with no arguments. On a 2xx reply parseJson reads the apps
 * array and copies seven fields of each entry under the KEY_* names. A non-2xx reply or a parse
 * error instead reaches onFailed with a short message, after the raw body is logged. The class
 * keeps no state and needs no instance.
 */
package com.welsatix.yxdr.control;

import android.util.Log;

import com.welsatix.ofhttp.HttpCallback;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.request.BaseRequest;
import com.welsatix.ofhttp.internal.request.OrderedArgList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InternalGameListControl {
    
    /**
     * JSON field names; each is used both to read an entry and as its key in the result map.
     */
    public static final String KEY_ROOT = "apps";
    public static final String KEY_TITLE = "title";
    public static final String KEY_ID = "id";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_SCREEN_ORIENTATION = "screen_type";
    public static final String KEY_GAME_URL = "web_url";
    public static final String KEY_ICON = "icon";
    public static final String KEY_GAME_TYPE = "game_type";
    
    public final static String SCREEN_ORIENTATION_PORTRAIT = "shu";
    public final static String SCREEN_ORIENTATION_LANDSCAPE = "heng";
    
    /**
     * Receives the parsed list on success or a short message on failure.
     */
    public interface InternalGameListCallback {
        public void onSuccess(List<Map<String, String>> list);
        public void onFailed(String detail);
    }
    
    public static void getInternalGameList(final InternalGameListCallback callback) {
        OrderedArgList argList = new OrderedArgList();
        BaseRequest baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(
                "/c9/web_apps/list",
                OFHttpProxy.Method.Get,
                argList,
                new HttpCallback() {
                    @Override
                    public void onResponse(int responseCode, byte[] responseBody) {
                        // Accepts only 2xx, as the other controls do.
                        if (responseCode >= 200 && responseCode < 300) {
                            try {
                                // Only a JSONException is caught here, so a malformed body is
                                // reported as 数据解析出错 after the raw text is logged.
                                List<Map<String, String>> list = parseJson(responseBody);
                                callback.onSuccess(list);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onFailed("数据解析出错");
                                Log.i(InternalGameListControl.class.getSimpleName(), "数据解析出错：" + new String(responseBody));
                            }
                        } else {
                            callback.onFailed("获取游戏列表失败");
                            Log.i(InternalGameListControl.class.getSimpleName(), "获取游戏列表失败：" + new String(responseBody));
                        }
                    }
                });
        OFHttpProxy.getInstance().executeRequest(baseRequest);
    }
    
    private static List<Map<String, String>> parseJson(byte[] responseBody) throws JSONException {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        String jsonString = new String(responseBody);
        // The body must be an object with an apps array; an empty array yields an empty list,
        // which is still passed to onSuccess.
        JSONArray jarry = new JSONObject(jsonString).getJSONArray(KEY_ROOT);
        
        for (int i = 0; i < jarry.length(); ++i) {
            Map<String, String> map = new HashMap<String, String>();
            JSONObject jobject = jarry.getJSONObject(i);
            // getString throws for a missing field, so one incomplete entry fails the whole list
            // instead of being skipped.
            map.put(KEY_TITLE, jobject.getString(KEY_TITLE));
            map.put(KEY_ID, jobject.getString(KEY_ID));
            map.put(KEY_DESCRIPTION, jobject.getString(KEY_DESCRIPTION));
            map.put(KEY_SCREEN_ORIENTATION, jobject.getString(KEY_SCREEN_ORIENTATION));
            map.put(KEY_GAME_URL, jobject.getString(KEY_GAME_URL));
            map.put(KEY_ICON, jobject.getString(KEY_ICON));
            map.put(KEY_GAME_TYPE, jobject.getString(KEY_GAME_TYPE));
            
            list.add(map);
        }
        
        return list;
    }
}
