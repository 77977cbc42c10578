/*
 * Fetches the game-tab feeds from the server through OFHttpProxy, turns each JSON reply into a
 * Serializable model, and keeps a copy on local storage. The seven GET methods follow one pattern.
 * Each checks its request path with isReuested, calls cancelRequest, and starts a thread. That
 * thread usually reads the cache by a mark string, then executes a request whose callback comes
 * from getHttpCallback with a tab byte and a Save2LocalCallback. The tab byte is one of the cases
 * the parseJson override switches on, so it selects the parse method for that feed. reqPraise
 * instead sends a PUT and reports straight to its BaseCallback.
 */
package com.welsatix.yxdr.control;

import com.welsatix.ofhttp.HttpCallback;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.request.BaseRequest;
import com.welsatix.ofhttp.internal.request.OrderedArgList;
import com.welsatix.yxdr.Const;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.model.Banner;
import com.welsatix.yxdr.model.DailyFlagship;
import com.welsatix.yxdr.model.MyArrayList;
import com.welsatix.yxdr.model.MyHashMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏的（主题、建议、好友在玩）请求
 *
 */
public class GameListControl extends BaseControl {
	/**
	 * Cache directory under Const.sdFileRoot; getFilePath appends a mark and the .b suffix to it.
	 */
	private static final String BASE_PATH = Const.sdFileRoot + "gamelist/";
	/**
	 * Tab codes, one per feed. Each is passed to getHttpCallback and matched by a case in
	 * parseJson. Some are also appended to a cache mark, where the byte prints as its decimal
	 * digits.
	 */
	public static final byte GAME_MAIN = 0;
	public static final byte GAME_TOPICS = 1;
	public static final byte GAME_SUGGEST = 2;
	public static final byte GAME_FRIEND_PLAYING = 3;
	public static final byte GAME_EXCLUSIVE = 4;
	public static final byte GAME_WEEKSSELECT = 5;
	public static final byte GAME_ONLINE = 6;
	/**
	 * Top-level keys of the map parseGameFriendPlay returns: the friends total and the list of
	 * per-game maps.
	 */
	public static final String KEY_DATA_APP_LIST = "list";
	public static final String KEY_DATA_FRIENDS_COUNT = "total_friends_count";
	/**
	 * Keys of each per-game map in the friends-playing list. The same strings are read from each
	 * JSON item and reused as map keys.
	 */
	public static final String KEY_GAME_ID = "id";
	public static final String KEY_GAME_ICON = "icon";
	public static final String KEY_GAME_NAME = "name";
	public static final String KEY_GAME_COUNT = "count";
	/**
	 * Keys of each topic map built by parseGameTopics. They match the JSON field names, and only
	 * the visit count value is altered, by a suffix.
	 */
	public static final String KEY_TOPICS_NAME = "name";
	public static final String KEY_TOPICS_ICON = "icon";
	public static final String KEY_TOPICS_VISIT_COUNT = "visit_count";
	public static final String KEY_TOPICS_DEC = "description";
	public static final String KEY_TOPICS_ID = "id";
	/**
	 * Keys of each player map added to the DailyFlagship players list. They are also the field
	 * names read from each players item.
	 */
	public static final String KEY_USER_PIC_URL = "profile_picture_url";
	public static final String KEY_USER_ID = "id";
	public static final String KEY_USER_NAME = "name";
	public static final String KEY_USER_SEX = "sex";
	// 除每日精品之外的顶部条目
	public static final String KEY_SUGGEST_TOP_APPS = "top_apps";
	/**
	 * Fields of each top_apps item, copied into a Banner: top_banner to icon, id to id,
	 * top_description to text and type to type.
	 */
	public static final String KEY_TOP_APP_BANNER = "top_banner";
	public static final String KEY_TOP_APP_DESCRIPTION = "top_description";
	public static final String KEY_TOP_APP_ID = "id";
	public static final String KEY_TOP_APP_TYPE = "type";
	/**
	 * Type strings. Only APP_TYPE_APP_TOPIC is used in this class, as the extra argument when
	 * reading each apps item's type.
	 */
	public static final String APP_TYPE_APP_TOPIC = "app_topic";
	public static final String APP_TYPE_MARKETING_ACTIVITY = "marketing_activity";
	public static final String APP_TYPE_MONITOR_APPLICATION = "monitor_application";
	public static final String KEY_APP_DESCRIPTION = "description";
	// 除每日精品之外的列表条目
	public static final String KEY_SUGGEST_APPS = "apps";
	/**
	 * Keys of each apps map in parseGameSuggest, equal to the JSON field names they are read from.
	 */
	public static final String KEY_APP_ICON = "icon";
	public static final String KEY_APP_ID = "id";
	public static final String KEY_APP_NAME = "name";
	public static final String KEY_APP_TYPE = "type";
	/**
	 * These strings equal the literal keys parseGameSuggest writes. They are the three list keys
	 * in its top-level map and the five field keys in each new_games, others and prop_store item
	 * map, so callers can read the data back with these names.
	 */
	public static final String KEY_SUGGEST_MANY_APPS_NEWSGAME = "many_newsgame";
	public static final String KEY_SUGGEST_MANY_APPS_OTHER = "many_other";
	public static final String KEY_SUGGEST_MANY_APPS_STROE = "many_stroe";
	public static final String KEY_SUGGEST_MANY_BANNER = "many_banner";
	public static final String KEY_SUGGEST_MANY_DESCRIPTION = "many_description";
	public static final String KEY_SUGGEST_MANY_ID = "many_id";
	public static final String KEY_SUGGEST_MANY_POSITION = "many_position";
	public static final String KEY_SUGGEST_MANY_TYPE = "many_type";

	/**
	 * Created eagerly with the class, and the private constructor allows no other, so every caller
	 * shares this one object and its inherited baseRequest field.
	 */
	private static GameListControl instance = new GameListControl();

	private GameListControl() {
	}

	public static GameListControl getInstance() {
		return instance;
	}

	/**
	 * Decodes the bytes with the platform default charset and parses them as a JSON object, which
	 * throws if the body is not an object. The whole body is logged at error level under the tag
	 * cxs before the switch. A tab outside 0 to 6 matches no case and null is returned. Exceptions
	 * from a parser propagate unchanged.
	 */
	@Override
	protected Serializable parseJson(byte[] jsonBytes, byte tab)
			throws Exception {
		String jsonStr = new String(jsonBytes);
		JSONObject jsonObject = new JSONObject(jsonStr);
		Log.e("cxs", "游戏tab＝" + jsonStr);
		Serializable model = null;
		switch (tab) {
		case GAME_MAIN:
			model = parseGameMain(jsonObject);
			break;
		case GAME_TOPICS:
			model = parseGameTopics(jsonObject);
			break;
		case GAME_SUGGEST:
			model = parseGameSuggest(jsonObject);
			break;
		case GAME_FRIEND_PLAYING:
			model = parseGameFriendPlay(jsonObject);
			break;
		case GAME_EXCLUSIVE:
			model = parseGameExclusive(jsonObject);
			break;
		case GAME_WEEKSSELECT:
			model = parseWeeksselect(jsonObject);
			break;
		case GAME_ONLINE:
			model = parseGameOnline(jsonObject);
			break;
		}
		return model;
	}

	/**
	 * Builds a DailyFlagship stamped with getCurrentTime. Fields read outside the try blocks are
	 * required: getInt throws when user_id is missing or not a number, and getJSONArray throws
	 * when players is absent, failing the whole parse. The app block and the two promotion blocks
	 * are optional. An exception inside one stops that block where it happened, so setters already
	 * called keep their values; a b_promotion with no id keeps its description and icon but gets
	 * no id or type.
	 */
	private Serializable parseGameMain(JSONObject jsonObject) throws Exception {
		DailyFlagship flagship = new DailyFlagship();
		flagship.setCreateTime(getCurrentTime());
		ArrayList<Map<String, String>> players = flagship.getPlayers();
		flagship.setId(getJSONString(jsonObject, "id"));
		flagship.setPraiseCount(getJSONString(jsonObject, "praise_count"));
		flagship.setAppBanner(getJSONString(jsonObject, "app_banner"));
		flagship.setAppId(getJSONString(jsonObject, "app_id"));
		flagship.setHoverAd(getJSONString(jsonObject, "hover_ad"));
		flagship.setSignCount(getJSONString(jsonObject, "sign_in_count"));
		// user_id is read as an int and stored as its decimal string, so 42 becomes "42".
		flagship.setUserId(String.valueOf(jsonObject.getInt("user_id")));
		flagship.setUserName(getJSONString(jsonObject, "username"));
		flagship.setUserSay(getJSONString(jsonObject, "user_say"));
		flagship.setUserIcon(getJSONString(jsonObject, "profile_picture_url"));
		try {
			flagship.setAppName(getJSONString(jsonObject, "app_name"));
			flagship.setAppPacketname(getJSONString(jsonObject,
					"package_identifier"));
			flagship.setDownloadUrl(getJSONString(jsonObject, "download_url"));
			flagship.setPublisher(getJSONString(jsonObject, "publisher"));
		} catch (Exception e) {
		}
		try {
			// Promotion ids are read as ints too, so a non-numeric id ends the block at that
			// point.
			JSONObject a_promotion = jsonObject.getJSONObject("a_promotion");
			flagship.setCenterPromotionDescription(getJSONString(a_promotion,
					"description"));
			flagship.setCenterPromotionIcon(getJSONString(a_promotion, "icon"));
			flagship.setCenterPromotionId(String.valueOf(a_promotion.getInt("id")));
			flagship.setCenterPromotionType(getJSONString(a_promotion, "type"));
		} catch (Exception e) {
		}
		try {
			JSONObject b_promotion = jsonObject.getJSONObject("b_promotion");
			flagship.setBottomPromotionDescription(getJSONString(b_promotion,
					"description"));
			flagship.setBottomPromotionIcon(getJSONString(b_promotion, "icon"));
			flagship.setBottomPromotionId(String.valueOf(b_promotion.getInt("id")));
			flagship.setBottomPromotionType(getJSONString(b_promotion, "type"));		
		} catch (Exception e) {
		}

		JSONArray array = jsonObject.getJSONArray("players");
		// An empty players array adds nothing. Each element must be an object or getJSONObject
		// throws and the whole parse fails.
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			HashMap<String, String> player_map = new HashMap<String, String>();
			player_map.put(KEY_USER_PIC_URL,
					getJSONString(object, KEY_USER_PIC_URL));
			player_map.put(KEY_USER_ID, getJSONString(object, KEY_USER_ID));
			player_map.put(KEY_USER_NAME, getJSONString(object, KEY_USER_NAME));
			player_map.put(KEY_USER_SEX, getJSONString(object, KEY_USER_SEX));
			players.add(player_map);
		}
		return flagship;
	}

	/**
	 * Reads the required app_topics array into the list of a MyArrayList stamped with
	 * getCurrentTime; a missing array or a non-object element throws.
	 */
	private Serializable parseGameTopics(JSONObject jsonObject)
			throws Exception {
		MyArrayList tarr = new MyArrayList();
		tarr.setCreateTime(getCurrentTime());
		ArrayList<Map<String, String>> mMaps = tarr.getList();
		JSONArray jArray = jsonObject.getJSONArray("app_topics");
		for (int i = 0; i < jArray.length(); i++) {
			HashMap<String, String> item = new HashMap<String, String>();
			JSONObject jsonItem = jArray.getJSONObject(i);
			// visit_count is turned into display text by appending 次阅读, so a value of 37 is stored
			// as 37次阅读.
			item.put(KEY_TOPICS_VISIT_COUNT,
					getJSONString(jsonItem, KEY_TOPICS_VISIT_COUNT) + "次阅读");
			item.put(KEY_TOPICS_NAME, getJSONString(jsonItem, KEY_TOPICS_NAME));
			item.put(KEY_TOPICS_ICON, getJSONString(jsonItem, KEY_TOPICS_ICON));
			item.put(KEY_TOPICS_DEC, getJSONString(jsonItem, KEY_TOPICS_DEC));
			item.put(KEY_TOPICS_ID, getJSONString(jsonItem, KEY_TOPICS_ID));
			mMaps.add(item);
		}
		return tarr;
	}

	/**
	 * Collects every section into the map held by a MyHashMap stamped with getCurrentTime.
	 * top_apps is optional, while apps, new_games, others and prop_store are required. A missing
	 * required section fails the whole parse.
	 */
	private Serializable parseGameSuggest(JSONObject jsonObject)
			throws Exception {
		MyHashMap hashMap=new MyHashMap();
		hashMap.setCreateTime(getCurrentTime());
		HashMap<String, Object> allData=hashMap.getHashmap();
		ArrayList<Banner> banners = new ArrayList<Banner>();
		// KEY_SUGGEST_TOP_APPS is put only after the loop finishes, so any failure inside drops
		// the banner list entirely rather than storing part of it.
		try {
			JSONArray topJArray = jsonObject.getJSONArray(KEY_SUGGEST_TOP_APPS);
			for (int i = 0; i < topJArray.length(); i++) {
				JSONObject jsonObject2 = topJArray.getJSONObject(i);
				Banner banner = new Banner();
				banner.setIcon(getJSONString(jsonObject2, KEY_TOP_APP_BANNER));
				banner.setId(getJSONString(jsonObject2, KEY_TOP_APP_ID));
				banner.setText(getJSONString(jsonObject2, KEY_TOP_APP_DESCRIPTION));
				banner.setType(getJSONString(jsonObject2, KEY_TOP_APP_TYPE));
				banners.add(banner);
			}
			allData.put(KEY_SUGGEST_TOP_APPS, banners);
		} catch (Exception e) {
		}
		
		// The banner list is already in allData by now, but an exception here still ends the
		// method and the model is never returned.
		JSONArray jArray = jsonObject.getJSONArray(KEY_SUGGEST_APPS);
		ArrayList<Map<String, String>> mMaps = new ArrayList<Map<String, String>>();
		for (int i = 0; i < jArray.length(); i++) {
			JSONObject jsonObject2 = jArray.getJSONObject(i);
			HashMap<String, String> gameInfo = new HashMap<String, String>();
			// Only type uses the three-argument getJSONString, with APP_TYPE_APP_TOPIC as the
			// extra argument.
			gameInfo.put(
					KEY_APP_TYPE,
					getJSONString(jsonObject2, KEY_APP_TYPE,
							GameListControl.APP_TYPE_APP_TOPIC));
			gameInfo.put(KEY_APP_ICON,
					getJSONString(jsonObject2, KEY_APP_ICON));
			gameInfo.put(KEY_APP_DESCRIPTION,
					getJSONString(jsonObject2, KEY_APP_DESCRIPTION));
			gameInfo.put(KEY_APP_ID, getJSONString(jsonObject2, KEY_APP_ID));
			gameInfo.put(KEY_APP_NAME, getJSONString(jsonObject2, KEY_APP_NAME));
			mMaps.add(gameInfo);
		}
		//拓展接口
		ArrayList<Map<String, String>> list_newgame=new ArrayList<Map<String,String>>();
		ArrayList<Map<String, String>> list_other=new ArrayList<Map<String,String>>();
		ArrayList<Map<String, String>> list_store=new ArrayList<Map<String,String>>();
		
		// All three arrays are fetched before any loop runs, so if one is missing none of these
		// sections is parsed.
		JSONArray jsonnewgame=jsonObject.getJSONArray("new_games");
		JSONArray jsonother=jsonObject.getJSONArray("others");
		JSONArray jsonstore=jsonObject.getJSONArray("prop_store");
		
		// The three loops do the same mapping: type, top_description, id, top_banner and
		// baner_position become many_type, many_description, many_id, many_banner and
		// many_position.
		for (int i = 0; i < jsonnewgame.length(); i++) {
			JSONObject jsonItem = jsonnewgame.getJSONObject(i);
			Map<String, String> map_newgame = new HashMap<String, String>();
			map_newgame.put("many_type", getJSONString(jsonItem, "type"));
			map_newgame.put("many_description", getJSONString(jsonItem,"top_description"));
			map_newgame.put("many_id", getJSONString(jsonItem, "id"));
			map_newgame.put("many_banner", getJSONString(jsonItem, "top_banner"));
			map_newgame.put("many_position", getJSONString(jsonItem, "baner_position"));
			list_newgame.add(map_newgame);
		}
		
		for (int i = 0; i < jsonother.length(); i++) {
			JSONObject jsonItem = jsonother.getJSONObject(i);
			Map<String, String> map_other = new HashMap<String, String>();
			map_other.put("many_type", getJSONString(jsonItem, "type"));
			map_other.put("many_description", getJSONString(jsonItem,"top_description"));
			map_other.put("many_id", getJSONString(jsonItem, "id"));
			map_other.put("many_banner", getJSONString(jsonItem, "top_banner"));
			map_other.put("many_position", getJSONString(jsonItem, "baner_position"));
			list_other.add(map_other);
		}
		for (int i = 0; i < jsonstore.length(); i++) {
			JSONObject jsonItem = jsonstore.getJSONObject(i);
			Map<String, String> map_store = new HashMap<String, String>();
			map_store.put("many_type", getJSONString(jsonItem, "type"));
			map_store.put("many_description", getJSONString(jsonItem,"top_description"));
			map_store.put("many_id", getJSONString(jsonItem, "id"));
			map_store.put("many_banner", getJSONString(jsonItem, "top_banner"));
			map_store.put("many_position", getJSONString(jsonItem, "baner_position"));
			list_store.add(map_store);
		}
		// The lists go in under many_newsgame, many_stroe and many_other. many_stroe holds the
		// prop_store items, and the apps list goes last under KEY_SUGGEST_APPS.
		allData.put("many_newsgame", list_newgame);
		allData.put("many_stroe", list_store);
		allData.put("many_other", list_other);
		allData.put(KEY_SUGGEST_APPS, mMaps);
		return hashMap;
	}

	/**
	 * Returns a plain HashMap holding the friends total from getJSONInt and the parsed apps list
	 * under KEY_DATA_APP_LIST. apps is required.
	 */
	private Serializable parseGameFriendPlay(JSONObject jsonObject)
			throws Exception {
		HashMap<String, Object> allData = new HashMap<String, Object>();
		allData.put(KEY_DATA_FRIENDS_COUNT,
				getJSONInt(jsonObject, KEY_DATA_FRIENDS_COUNT));
		JSONArray childAry = jsonObject.getJSONArray("apps");
		ArrayList<Map<String, String>> mMaps = new ArrayList<Map<String, String>>();
		for (int i = 0; i < childAry.length(); i++) {
			JSONObject jsonGame = childAry.getJSONObject(i);
			HashMap<String, String> itemMap = new HashMap<String, String>();
			itemMap.put(KEY_GAME_ID, getJSONString(jsonGame, KEY_GAME_ID));
			itemMap.put(KEY_GAME_ICON, getJSONString(jsonGame, KEY_GAME_ICON));
			itemMap.put(KEY_GAME_NAME, getJSONString(jsonGame, KEY_GAME_NAME));
			// count becomes display text, so a count of 3 is stored as 3个好友在玩.
			itemMap.put(KEY_GAME_COUNT,
					getJSONString(jsonGame, KEY_GAME_COUNT) + "个好友在玩");
			mMaps.add(itemMap);
		}
		allData.put(KEY_DATA_APP_LIST, mMaps);
		return allData;
	}

	/**
	 * Returns a HashMap with up to two lists. toped_apps is optional and is stored under
	 * GAME_EXCLUSIVE_TOPAPP only when every item parses. apps is required and is stored under
	 * GAME_EXCLUSIVE_APP. Item map keys are the GAME_EXCLUSIVE_* strings, which equal the JSON
	 * field names, so each value keeps the name it had in the response.
	 */
	private Serializable parseGameExclusive(JSONObject jsonObject)
			throws Exception {
		HashMap<String, Object> allData = new HashMap<String, Object>();
		
		try {
			JSONArray childAry1 = jsonObject.getJSONArray("toped_apps");
			ArrayList<Map<String, String>> mMaps1 = new ArrayList<Map<String, String>>();
			for (int i = 0; i < childAry1.length(); i++) {
				JSONObject jsonGame = childAry1.getJSONObject(i);
				HashMap<String, String> itemMap = new HashMap<String, String>();
				itemMap.put(GAME_EXCLUSIVE_TOPAPP_ID,getJSONString(jsonGame, GAME_EXCLUSIVE_TOPAPP_ID));
				itemMap.put(GAME_EXCLUSIVE_TOPAPP_URL, getJSONString(jsonGame, GAME_EXCLUSIVE_TOPAPP_URL));
				mMaps1.add(itemMap);
			}
			allData.put(GAME_EXCLUSIVE_TOPAPP,mMaps1);
		} catch (Exception e) {
		}
		
		
		JSONArray childAry = jsonObject.getJSONArray("apps");
		ArrayList<Map<String, String>> mMaps = new ArrayList<Map<String, String>>();
		for (int i = 0; i < childAry.length(); i++) {
			JSONObject jsonGame = childAry.getJSONObject(i);
			HashMap<String, String> itemMap = new HashMap<String, String>();
			itemMap.put(GAME_EXCLUSIVE_PACKAGE,
					getJSONString(jsonGame, GAME_EXCLUSIVE_PACKAGE));
			itemMap.put(GAME_EXCLUSIVE_ICON,
					getJSONString(jsonGame, GAME_EXCLUSIVE_ICON));
			itemMap.put(GAME_EXCLUSIVE_RECOMMENDATION,
					getJSONString(jsonGame, GAME_EXCLUSIVE_RECOMMENDATION));
			itemMap.put(GAME_EXCLUSIVE_TITLE,
					getJSONString(jsonGame, GAME_EXCLUSIVE_TITLE));
			itemMap.put(GAME_EXCLUSIVE_APPID,
					getJSONString(jsonGame, GAME_EXCLUSIVE_APPID));
			itemMap.put(GAME_EXCLUSIVE_DOWNLOADURL,
					getJSONString(jsonGame, GAME_EXCLUSIVE_DOWNLOADURL));
			itemMap.put(GAME_EXCLUSIVE_ID, getJSONString(jsonGame, GAME_EXCLUSIVE_ID));
			mMaps.add(itemMap);
		}
		allData.put(GAME_EXCLUSIVE_APP, mMaps);
		return allData;
	}
	
	/**
	 * Same shape as parseGameExclusive. toped_online_games is optional and is stored under
	 * GAME_ONLINE_TOP only if all items parse. online_games is required and is stored under
	 * GAME_ONLINE_LIST. Item keys are the JSON field names themselves.
	 */
	private Serializable parseGameOnline(JSONObject jsonObject)
			throws Exception {
		HashMap<String, Object> allData = new HashMap<String, Object>();
		
		try {
			JSONArray childAry1 = jsonObject.getJSONArray("toped_online_games");
			ArrayList<Map<String, String>> mMaps1 = new ArrayList<Map<String, String>>();
			for (int i = 0; i < childAry1.length(); i++) {
				JSONObject jsonGame = childAry1.getJSONObject(i);
				HashMap<String, String> itemMap = new HashMap<String, String>();
				itemMap.put(GAME_ONLINE_TOP_INFO, getJSONString(jsonGame, GAME_ONLINE_TOP_INFO));
				itemMap.put(GAME_ONLINE_TOP_URL,getJSONString(jsonGame, GAME_ONLINE_TOP_URL));
				itemMap.put(GAME_ONLINE_TOP_ID, getJSONString(jsonGame, GAME_ONLINE_TOP_ID));
				itemMap.put(GAME_ONLINE_TOP_TARGETID, getJSONString(jsonGame, GAME_ONLINE_TOP_TARGETID));
				itemMap.put(GAME_ONLINE_TOP_TYPE,getJSONString(jsonGame,GAME_ONLINE_TOP_TYPE));
				mMaps1.add(itemMap);
			}
			allData.put(GAME_ONLINE_TOP,mMaps1);
		} catch (Exception e) {
		}
		
		
		JSONArray childAry = jsonObject.getJSONArray("online_games");
		ArrayList<Map<String, String>> mMaps = new ArrayList<Map<String, String>>();
		for (int i = 0; i < childAry.length(); i++) {
			JSONObject jsonGame = childAry.getJSONObject(i);
			HashMap<String, String> itemMap = new HashMap<String, String>();
			itemMap.put(GAME_ONLINE_LIST_INFO,getJSONString(jsonGame, GAME_ONLINE_LIST_INFO));
			itemMap.put(GAME_ONLINE_LIST_DOWNLOADURL,getJSONString(jsonGame, GAME_ONLINE_LIST_DOWNLOADURL));
			itemMap.put(GAME_ONLINE_LIST_PACKAGENAME,getJSONString(jsonGame, GAME_ONLINE_LIST_PACKAGENAME));
			itemMap.put(GAME_ONLINE_LIST_ICON,getJSONString(jsonGame, GAME_ONLINE_LIST_ICON));
			itemMap.put(GAME_ONLINE_LIST_NAME,getJSONString(jsonGame, GAME_ONLINE_LIST_NAME));
			itemMap.put(GAME_ONLINE_LIST_ID, getJSONString(jsonGame, GAME_ONLINE_LIST_ID));
			itemMap.put(GAME_ONLINE_LIST_TARGETID, getJSONString(jsonGame, GAME_ONLINE_LIST_TARGETID));
			mMaps.add(itemMap);
		}
		allData.put(GAME_ONLINE_LIST, mMaps);
		return allData;
	}
	/**
	 * The key is appended unchanged, so it must be a valid file name; the mark suggest2 gives
	 * Const.sdFileRoot + gamelist/suggest2.b.
	 */
	@Override
	protected String getFilePath(String key) {
		return BASE_PATH + key + ".b";
	}

	/**
	 * Returns the same path as getFilePath, so both lookups point at one file per key.
	 */
	@Override
	protected String getPathFromDB(String key) {
		return getFilePath(key);
	}

	/**
	 * Keys of each weekly-pick map and of the list that holds them. The JSON field id goes to
	 * weeksselect_type, description to weeksselect_info, name to weeksselect_title and screenshot
	 * to weeksselect_url.
	 */
	public static final String GAME_WEEKSSELECT_MORE="weeksselect";
	public static final String GAME_WEEKSSELECT_MORE_INFO="weeksselect_info";
	public static final String GAME_WEEKSSELECT_MORE_TITLE="weeksselect_title";
	public static final String GAME_WEEKSSELECT_MORE_URL="weeksselect_url";
	public static final String GAME_WEEKSSELECT_MORE_TYPE="weeksselect_type";
	
	/**
	 * Keys of the app_topic summary map. name goes to name, description to mon, time to type and
	 * visit_count to size.
	 */
	public static final String GAME_WEEKSSELECT_TOP="top";
	public static final String GAME_WEEKSSELECT_TOP_SIZE="size";
	public static final String GAME_WEEKSSELECT_TOP_NAME="name";
	public static final String GAME_WEEKSSELECT_TOP_MON="mon";
	public static final String GAME_WEEKSSELECT_TOP_TYPE="type";
	
	/**
	 * GAME_EXCLUSIVE_APP and GAME_EXCLUSIVE_TOPAPP are top-level keys of the parsed map; the
	 * others are both JSON field names and item map keys.
	 */
	public static final String GAME_EXCLUSIVE_APP="game_exclusive_app";
	public static final String GAME_EXCLUSIVE_PACKAGE="package_identifier";
	public static final String GAME_EXCLUSIVE_ICON="icon";
	public static final String GAME_EXCLUSIVE_RECOMMENDATION="recommendation";
	public static final String GAME_EXCLUSIVE_TITLE="title";
	public static final String GAME_EXCLUSIVE_APPID="monitor_application_id";
	public static final String GAME_EXCLUSIVE_DOWNLOADURL="download_url";
	public static final String GAME_EXCLUSIVE_ID="id";
	
	public static final String GAME_EXCLUSIVE_TOPAPP="game_exclusive_topapp";
	public static final String GAME_EXCLUSIVE_TOPAPP_ID="id";
	public static final String GAME_EXCLUSIVE_TOPAPP_URL="top_banner";
	
	/**
	 * GAME_ONLINE_LIST and GAME_ONLINE_TOP are top-level keys. The others are field names shared
	 * between the two groups, so both INFO constants are recommendation and both TARGETID
	 * constants are target_id.
	 */
	public static final String GAME_ONLINE_LIST="game_online_list";
	public static final String GAME_ONLINE_LIST_INFO="recommendation";
	public static final String GAME_ONLINE_LIST_DOWNLOADURL="download_url";
	public static final String GAME_ONLINE_LIST_PACKAGENAME="package_identifier";
	public static final String GAME_ONLINE_LIST_ICON="icon";
	public static final String GAME_ONLINE_LIST_NAME="name";
	public static final String GAME_ONLINE_LIST_ID="id";
	public static final String GAME_ONLINE_LIST_TARGETID="target_id";
	
	public static final String GAME_ONLINE_TOP="game_online_top";
	public static final String GAME_ONLINE_TOP_INFO="recommendation";
	public static final String GAME_ONLINE_TOP_URL="banner";
	public static final String GAME_ONLINE_TOP_TYPE="target_type";
	public static final String GAME_ONLINE_TOP_TARGETID="target_id";
	public static final String GAME_ONLINE_TOP_ID="id";
	
	/**
	 * 每日精品
	 */
	public void reqGameMain(final ModelCallback callback) {
		// Unlike the other GET methods, this takes no page arguments and builds its request on the
		// calling thread with an empty argument list.
		final String requestPath="/c9/daily_promotions/random";
		// When isReuested reports the path, the callback gets doFaileOperateRepeat and the method
		// returns, so neither the cache read nor the request happens.
		if (isReuested(requestPath)) {
			doFaileOperateRepeat(callback);
			return;
		}
		// baseRequest is one field shared by every tab method of this singleton. The request built
		// by this call is stored right after cancelRequest, before the new thread starts.
		// A byte appended to a String prints as its decimal value, so this mark is
		// "mainpage0" and the cache file is BASE_PATH + "mainpage0.b". The same mark is
		// passed to doCacheCall and to save2LocalFile, so the cache read and the save use
		// one file.
		final String mark = "mainpage" + GAME_MAIN;
		OrderedArgList request_args = new OrderedArgList();
		final BaseRequest request = OFHttpProxy.getInstance().makeDefaultRequest(
				requestPath,
				OFHttpProxy.Method.Get,
				request_args,
				getHttpCallback(callback,
						new Save2LocalCallback() {

							@Override
							public void doSave(Serializable model) {
								save2LocalFile(mark,getFilePath(mark), model);
							}
						}, GAME_MAIN, requestPath));
		cancelRequest();
		baseRequest = request;
		// Cache lookup and execution run on this new thread, so the caller returns at once.
		new Thread() {
			@Override
			public void run() {
				// doCacheCall returns before executeRequest on the same thread, so the cache step
				// always finishes before the request is sent.
				doCacheCall(callback, mark);
				OFHttpProxy.getInstance().executeRequest(request);
			}
		}.start();
	}

	/**
	 * 游戏主题
	 */
	public void reqGameTopics(final int page, final int per_page, final ModelCallback callback) {
		// page and per_page are put as decimal strings, so page 2 with per_page 20 become "2" and
		// "20".
		final String requestPath="/c9/app_topics/list";
		if (isReuested(requestPath)) {
			doFaileOperateRepeat(callback);
			return;
		}
		// cancelRequest runs on the caller's thread, but baseRequest is replaced only later on the
		// worker thread, after doCacheCall returns.
		cancelRequest();
		new Thread() {
			@Override
			public void run() {
				// The mark is topics1, so the cache read and the save both use gamelist/topics1.b.
				final String mark = "topics" + GAME_TOPICS;
				doCacheCall(callback, mark);
				OrderedArgList request_args = new OrderedArgList();
				request_args.put("page", String.valueOf(page));
				request_args.put("per_page", String.valueOf(per_page));
				baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(
						requestPath,
						OFHttpProxy.Method.Get,
						request_args,
						getHttpCallback(callback,
								new Save2LocalCallback() {

									@Override
									public void doSave(Serializable model) {
										save2LocalFile(mark, getFilePath(mark), model);
									}
								}, GAME_TOPICS, requestPath));
				OFHttpProxy.getInstance().executeRequest(baseRequest);
			}
		}.start();
	}

	/**
	 * 游戏建议
	 */
	public void reqGameSuggest(final int page, final int per_page, final ModelCallback callback) {
		final String requestPath="/c9/app_channels/list";
		if (isReuested(requestPath)) {
			doFaileOperateRepeat(callback);
			return;
		}
		cancelRequest();
		new Thread() {
			@Override
			public void run() {
				// The mark is suggest2, so this feed's cache file is gamelist/suggest2.b.
				final String mark = "suggest" + GAME_SUGGEST;
				doCacheCall(callback, mark);
				OrderedArgList request_args = new OrderedArgList();
				request_args.put("page", String.valueOf(page));
				request_args.put("per_page", String.valueOf(per_page));
				baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(
						requestPath,
						OFHttpProxy.Method.Get,
						request_args,
						getHttpCallback(callback,
								new Save2LocalCallback() {

									@Override
									public void doSave(Serializable model) {
										save2LocalFile(mark, getFilePath(mark), model);
									}
								}, GAME_SUGGEST, requestPath));
				OFHttpProxy.getInstance().executeRequest(baseRequest);
			}
		}.start();
	}

	/**
	 * 好友正在玩的游戏
	 */
	public void reqGameFriendPlay(final int page, final int per_page, final ModelCallback callback) {
		final String requestPath="/c9/monitor_applications/friends_playing_apps";
		if (isReuested(requestPath)) {
			doFaileOperateRepeat(callback);
			return;
		}
		cancelRequest();
		new Thread() {
			@Override
			public void run() {
				// The mark is fiendsplaying3, giving gamelist/fiendsplaying3.b for both the cache
				// read and the save.
				final String mark = "fiendsplaying" + GAME_FRIEND_PLAYING;
				doCacheCall(callback, mark);
				OrderedArgList request_args = new OrderedArgList();
				request_args.put("page", String.valueOf(page));
				request_args.put("per_page", String.valueOf(per_page));
				baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(
						requestPath,
						OFHttpProxy.Method.Get, request_args,
						getHttpCallback(callback,
								new Save2LocalCallback() {

									@Override
									public void doSave(Serializable model) {
										save2LocalFile(mark,getFilePath(mark), model);
									}
								}, GAME_FRIEND_PLAYING, requestPath));
				OFHttpProxy.getInstance().executeRequest(baseRequest);
			}
		}.start();
	}

	/**
	 * 主游戏获取游戏专属
	 */
	public void reqGameExclusive(final int page, final int per_page, final ModelCallback callback) {
		final String requestPath="/c9/internal_applications/list";
		if (isReuested(requestPath)) {
			doFaileOperateRepeat(callback);
			return;
		}
		cancelRequest();
		new Thread() {
			@Override
			public void run() {
				// The mark is main_exclusive4, giving gamelist/main_exclusive4.b.
				final String mark = "main_exclusive" + GAME_EXCLUSIVE;
				doCacheCall(callback, mark);
				OrderedArgList request_args = new OrderedArgList();
				request_args.put("page", String.valueOf(page));
				request_args.put("per_page", String.valueOf(per_page));
				baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(
						requestPath,
						OFHttpProxy.Method.Get,
						request_args,
						getHttpCallback(callback,
								new Save2LocalCallback() {

									@Override
									public void doSave(Serializable model) {
										save2LocalFile(mark, getFilePath(mark), model);
									}
								}, GAME_EXCLUSIVE, requestPath));
				OFHttpProxy.getInstance().executeRequest(baseRequest);
			}
		}.start();
	}
	
	/**
	 * 游戏网游
	 */
	public void reqGameOnline(final int page, final int per_page, final ModelCallback callback) {
		final String requestPath="/c9/online_games/list";
		if (isReuested(requestPath)) {
			doFaileOperateRepeat(callback);
			return;
		}
		cancelRequest();
		new Thread() {
			@Override
			public void run() {
				final String mark = "GameOnline" + GAME_EXCLUSIVE;
				doCacheCall(callback, mark);
				OrderedArgList request_args = new OrderedArgList();
				request_args.put("page", String.valueOf(page));
				request_args.put("per_page", String.valueOf(per_page));
				baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(
						requestPath,
						OFHttpProxy.Method.Get,
						request_args,
						getHttpCallback(callback,
								new Save2LocalCallback() {

									@Override
									public void doSave(Serializable model) {
										save2LocalFile(mark, getFilePath(mark), model);
									}
								}, GAME_ONLINE, requestPath));
				OFHttpProxy.getInstance().executeRequest(baseRequest);
			}
		}.start();
	}
	
	/**
	 * 每日精品中的点赞功能
	 * @param id 游戏id
	 */
	public void reqPraise(String id,final BaseCallback callback){
		// Unlike the GET methods, this neither cancels nor replaces baseRequest and makes no cache
		// call. It registers the path with addRequest itself and removes it in onResponse.
		final String requestPath="/c9/daily_promotions/praise";
		if (isReuested(requestPath)) {
			doFaileOperateRepeat(callback);
			return;
		}else{
			addRequest(requestPath);
		}
		OrderedArgList request_args = new OrderedArgList();
		// userID is called on getCurrentUser directly, so a current user must exist when this
		// runs.
		request_args.put("user_id", OFHttpProxy.getInstance().getCurrentUser().userID());
		request_args.put("id", String.valueOf(id));
		BaseRequest req = OFHttpProxy.getInstance().makeDefaultRequest(
				requestPath,
				OFHttpProxy.Method.Put, request_args,new HttpCallback() {
					
					@Override
					public void onResponse(int errorCode, byte[] response) {
						// removeRequest runs first on both branches, so the path is released
						// before either callback method is called.
						removeRequest(requestPath);
						// Any status from 200 to 299 counts as success. In that case the
						// response body is not read and onSuccess receives null.
						if (errorCode<300&&errorCode>=200) {
							callback.onSuccess(null);
						}else {
							// Any status outside 200 to 299 is reported as SERVER_EXCEPTION, with
							// a message built from the response by getServerExceptionMessage.
							callback.onFailed(BaseCallback.Status.SERVER_EXCEPTION, getServerExceptionMessage(response));
						}
					}
				});
		OFHttpProxy.getInstance().executeRequest(req);
	}
	
	
	/**
	 * 本周佳作
	 */
	public void reqWeeksSelect(final int page, final int per_page, final ModelCallback callback){
		// Topic 1752 is fixed in the path, and no doCacheCall is made before the request.
		// GAME_WEEKSSELECT makes parseJson use parseWeeksselect.
		final String requestPath="/c9/app_topics/1752";
		if (isReuested(requestPath)) {
			doFaileOperateRepeat(callback);
			return;
		}
		cancelRequest();
		new Thread() {
			@Override
			public void run() {
				OrderedArgList request_args = new OrderedArgList();
				request_args.put("page", String.valueOf(page));
				request_args.put("per_page", String.valueOf(per_page));
				baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(
						requestPath,
						OFHttpProxy.Method.Get, request_args,
						getHttpCallback(callback,
								new Save2LocalCallback() {

									@Override
									public void doSave(Serializable model) {
										
									}
								}, GAME_WEEKSSELECT, requestPath));
				OFHttpProxy.getInstance().executeRequest(baseRequest);
			}
		}.start();
	}

	/**
	 * Requires an app_topic object and an apps array, and either one missing throws. The four
	 * summary fields act as a group: topmap is put under GAME_WEEKSSELECT_TOP only after all four
	 * reads succeed. Each apps item becomes a map of four strings.
	 */
	private Serializable parseWeeksselect(JSONObject jsonObject)throws Exception{
		HashMap<String, Object> allmap=new HashMap<String, Object>();
		HashMap<String, String> topmap=new HashMap<String, String>();
		ArrayList<HashMap<String, String>> maplist=new ArrayList<HashMap<String,String>>();
		JSONObject app_topic = jsonObject.getJSONObject("app_topic");
	
		try{
			topmap.put(GAME_WEEKSSELECT_TOP_NAME, getJSONString(app_topic, "name"));
			topmap.put(GAME_WEEKSSELECT_TOP_MON, getJSONString(app_topic, "description"));
			topmap.put(GAME_WEEKSSELECT_TOP_TYPE, getJSONString(app_topic, "time"));
			topmap.put(GAME_WEEKSSELECT_TOP_SIZE, getJSONString(app_topic, "visit_count"));
			allmap.put(GAME_WEEKSSELECT_TOP, topmap);
		}catch (Exception e) {
		}
		
		
		// An empty apps array still stores an empty list, so GAME_WEEKSSELECT_MORE is present in
		// every map this method returns.
		JSONArray jArray = jsonObject.getJSONArray("apps");
		for (int i = 0; i < jArray.length(); i++) {
			JSONObject jsonObject2 = jArray.getJSONObject(i);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(GAME_WEEKSSELECT_MORE_TYPE, getJSONString(jsonObject2, "id"));
			map.put(GAME_WEEKSSELECT_MORE_INFO, getJSONString(jsonObject2, "description"));
			map.put(GAME_WEEKSSELECT_MORE_TITLE, getJSONString(jsonObject2, "name"));
			map.put(GAME_WEEKSSELECT_MORE_URL, getJSONString(jsonObject2, "screenshot"));
			maplist.add(map);
		}
		allmap.put(GAME_WEEKSSELECT_MORE, maplist);
		return allmap;
	}
}
