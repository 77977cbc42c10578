/*
 * Fetches game data from several server endpoints (details, signed-in users, reviews, bosses,
 * original zone), turns each JSON reply into a Serializable structure and caches it as a file
 * keyed by a per-game mark. Each req method follows the same order: a duplicate check on the
 * request path, cancelRequest, then a worker thread that calls doCacheCall with the mark. Details
 * and sign-in users then skip the network while their cached copy is still fresh; otherwise the
 * request is stored in the shared baseRequest field and executed. The byte id passed to
 * getHttpCallback is the same constant that parseJson switches on, and the Save2LocalCallback
 * writes the result to getFilePath(mark). Posting a review is the exception: it runs on the
 * caller's thread and brackets the call with addRequest and removeRequest.
 */
package com.welsatix.yxdr.control;

import com.welsatix.database.CachesDB;
import com.welsatix.ofhttp.HttpCallback;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.request.BaseRequest;
import com.welsatix.ofhttp.internal.request.OrderedArgList;
import com.welsatix.yxdr.Const;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.model.GameInfo;
import com.welsatix.yxdr.model.MyArrayList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏信息 1.游戏详情 2.签到用户列表 id 3.评论列表 id
 * source_type monitor_application 4.达人列表 5.游戏原创
 */
public class GameInfoControl extends BaseControl {

	/** 游戏详情 */
	public static final String GAME_HEPLAY_URL = "profile_picture_url", GAME_HEPLAY_NAME = "name",
			GAME_HEPLAY_SEX = "sex", GAME_HEPLAY_ID = "id", GAME_IS_DOWNLOAD = "display_download_start_button";

	/* 游戏评论列表 */
	public static final String GAME_PINGLUN_COUNT = "review_count", GAME_PINGLUN_URL = "profile_picture_url",
			GAME_PINGLUN_NAME = "name", GAME_PINGLUN_BODY = "body", GAME_PINGLUN_TIME = "time",
			GAME_PINGLUN_USERID = "user_id", GAME_PINGLUN_ID = "id";
	/**
	 * Stored in the latest-comment map, but read from the top level of the details reply, not from
	 * latest_comment.
	 */
	public static final String GAME_PINGLUN_ALL_COUNT = "comments_count";

	/* 原创专区 */
	public static final String GAME_ORIGINAL_TOP = "game_original_top", GAME_ORIGINAL_GAME = "game_original_game",
			GAME_ORIGINAL_HEPLAY = "game_original_heplay", GAME_ORIGINAL_PROPS = "game_original_props",
			GAME_ORIGINAL_PROPS_ICON = "icon", GAME_ORIGINAL_PROPS_ID = "id",
			GAME_ORIGINAL_GAME_SMALL = "game_original_game_small", GAME_ORIGINAL_GAME_BIG = "game_original_game_big",
			GAME_ORIGINAL_GAME_INFO = "description";

	/**
	 * Keys of each player map in the original-zone player list, copied one to one from the
	 * app_users entries.
	 */
	public static final String GAME_ORIGINAL_HEPLAY_ICON = "profile_picture_url",
			GAME_ORIGINAL_HEPLAY_LEVELICON = "experience_level_icon", GAME_ORIGINAL_HEPLAY_ISFRIEND = "friendship_status",
			GAME_ORIGINAL_HEPLAY_NAME = "name", GAME_ORIGINAL_HEPLAY_LEVE = "experience_level",
			GAME_ORIGINAL_HEPLAY_ID = "id", GAME_ORIGINAL_HEPLAY_SEX = "sex";

	/**
	 * GAME_ORIGINAL_HEPLAY_BOSS is used both as the JSON key passed to optJSONObject and as the
	 * key of the boss map in the result.
	 */
	public static final String GAME_ORIGINAL_HEPLAY_BOSS = "boss",
			GAME_ORIGINAL_HEPLAY_BOSS_ICON = "profile_picture_url", GAME_ORIGINAL_HEPLAY_BOSS_NAME = "username",
			GAME_ORIGINAL_HEPLAY_BOSS_ID = "id";

	/**
	 * Keys of the top map in the original-zone result; each value is read from the JSON key of the
	 * same spelling, including "backgroup_img".
	 */
	public static final String GAME_ORIGINAL_TOP_PACKAGE = "package_identifier",
			GAME_ORIGINAL_TOP_DOWNLOADURL = "download_url", GAME_ORIGINAL_TOP_ICON = "icon",
			GAME_ORIGINAL_TOP_USERCOUNT = "users_count", GAME_ORIGINAL_TOP_RATE = "rate",
			GAME_ORIGINAL_TOP_TITLE = "title", GAME_ORIGINAL_TOP_APPID = "monitor_application_id",
			GAME_ORIGINAL_TOP_BACKIMG = "backgroup_img", GAME_ORIGINAL_TOP_ID = "id";




	// tab id ==3
	public static final String KEY_BOSS_USER_NAME = "username";
	public static final String KEY_BOSS_USER_ICON = "profile_picture_url";
	public static final String KEY_BOSS_USER_ID = "user_id";
	public static final String KEY_BOSS_OBTAIN_AT = "obtain_at";
	// tab id ==1
	public static final String KEY_SIGN_USER_ICON = "profile_picture_url";
	public static final String KEY_SIGN_USER_ID = "id";
	public static final String KEY_SIGN_USER_NAME = "name";
	public static final String KEY_SIGN_USER_SEX = "sex";
	// tab id == 2
	public static final String KEY_COMMENTS_BODY = "body";
	public static final String KEY_COMMENTS_TIME = "time";
	public static final String KEY_COMMENTS_USER_ID = "user_id";
	public static final String KEY_COMMENTS_USER_NAME = "username";
	public static final String KEY_COMMENTS_USER_ICON = "profile_picture_url";

	/**
	 * Cache files go under this folder; getFilePath appends the mark and ".b".
	 */
	private static final String BASE_PATH = Const.sdFileRoot + "/gameinfo/";

	/**
	 * Eagerly created singleton; the private constructor makes getInstance the only way to reach
	 * it.
	 */
	private static GameInfoControl instance = new GameInfoControl();

	private GameInfoControl() {
		super();
	}

	public static GameInfoControl getInstance() {
		return instance;
	}

	@Override
	protected String getPathFromDB(String url) {
		// Cache lookups map a url key to a stored file path through CachesDB.
		return CachesDB.queryUrl(url);
	}

	@Override
	protected void doInsert2DB(String url, String path) {
		// Records the url-to-path pair so that getPathFromDB can find the cached file later.
		CachesDB.insert(url, path);
	}


	// ----------------------------------游戏详情----------------------------------
	private static final byte GAME_DETAILS = 0;
	private static final byte GAME_SIGNIN = 1;
	private static final byte GAME_COMMENTS = 2;
	private static final byte GAME_BOSSES = 3;
	private static final byte GAME_ORIGINAL = 4;

	/**
	 * The id comes from the GAME_* constants declared just above (0 to 4), which the req methods
	 * pass to getHttpCallback; any other id leaves cacheData null and null is returned. The bytes
	 * are decoded with the platform default charset, and a body that is not a JSON object throws
	 * from the JSONObject constructor before the switch.
	 */
	@Override
	protected Serializable parseJson(byte[] data, byte id) throws Exception {
		// The full reply is logged before parsing, so even very large replies go to the log.
		String jstring = new String(data);
		JSONObject json = new JSONObject(jstring);
		Log.e("cxs", "游戏详细 json="+jstring);

		Serializable cacheData = null;
		switch (id) {
			case GAME_DETAILS:
				cacheData = parsrGameDetails(json);
				break;
			case GAME_SIGNIN:
				cacheData = parsrGameSignInUsers(json);
				break;
			case GAME_COMMENTS:
				cacheData = parsrComments(json);
				break;
			case GAME_BOSSES:
				cacheData = parsrBosses(json);
				break;
			case GAME_ORIGINAL:
				cacheData = parsrOriginal(json);
				break;
		}
		return cacheData;
	}

	/**
	 * Builds one GameInfo stamped with the current time. The boss, recent-users and latest-comment
	 * blocks are optional and guarded by try blocks; monitor_app is required.
	 */
	private Serializable parsrGameDetails(JSONObject json) throws Exception {
		GameInfo gameinfo = new GameInfo();
		gameinfo.setCreateTime(getCurrentTime());
		try {
			// With org.json, getJSONObject throws when "boss" is missing or not an object, so the
			// catch leaves every boss field unset.
			JSONObject jobject = json.getJSONObject("boss");
			if (jobject != null) {
				gameinfo.setBoss_id(getJSONString(jobject, "id"));
				gameinfo.setBoss_profile_picture_url(getJSONString(jobject, "profile_picture_url"));
				gameinfo.setBoss_username(getJSONString(jobject, "username"));
				gameinfo.setBoss_sign_in_count(getJSONString(jobject, "sign_in_count"));
			}
		} catch (Exception e) {
		}
		// Outside any try, so a reply without a monitor_app object makes the whole parse throw.
		JSONObject jobject = json.getJSONObject("monitor_app");
		gameinfo.setCategory(getJSONString(jobject, "category"));
		gameinfo.setCompany_name(getJSONString(jobject, "company_name"));
		gameinfo.setDescription(getJSONString(jobject, "description"));
		gameinfo.setDownload_count(getJSONString(jobject, "download_count"));
		gameinfo.setDownload_url(getJSONString(jobject, "download_url"));
		gameinfo.setIcon(getJSONString(jobject, "icon"));
		gameinfo.setId(getJSONString(jobject, "id"));
		gameinfo.setName(getJSONString(jobject, "name"));
		gameinfo.setPackage_identifier(getJSONString(jobject, "package_identifier"));
		gameinfo.setPrice(getJSONString(jobject, "price"));
		gameinfo.setRelease_date(getJSONString(jobject, "release_date"));
		gameinfo.setScreenshot1(getJSONString(jobject, "screenshot1"));
		gameinfo.setScreenshot2(getJSONString(jobject, "screenshot2"));
		gameinfo.setScreenshot3(getJSONString(jobject, "screenshot3"));
		gameinfo.setSign_in_count(getJSONString(jobject, "sign_in_count"));
		gameinfo.setSize(getJSONString(jobject, "size"));
		gameinfo.setTotal_signed_users_count(getJSONString(jobject, "total_signed_users_count"));
		gameinfo.setVersion(getJSONString(jobject, "version"));
		gameinfo.setPublisher(getJSONString(jobject, "publisher"));

		// These two fields come from the top level of the reply, not from monitor_app.
		gameinfo.setIsdownload(getJSONString(json, "display_download_start_button"));
		gameinfo.setShijianid(getJSONString(json, "tag_id"));

		// Separate tries cover the user list and the latest comment. If recent_signed_users is
		// missing or bad, the latest comment is still read. Users added before a bad element stay
		// in the list.
		try {

			JSONArray jsonArray = json.getJSONArray("recent_signed_users");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put(GAME_HEPLAY_ID, getJSONString(jsonObject, "id"));
				hashMap.put(GAME_HEPLAY_NAME, getJSONString(jsonObject, "name"));
				hashMap.put(GAME_HEPLAY_URL, getJSONString(jsonObject, "profile_picture_url"));
				hashMap.put(GAME_HEPLAY_SEX, getJSONString(jsonObject, "sex"));
				gameinfo.getHeplay().add(hashMap);
			}
		} catch (Exception e) {
		}
		try {
			// Reuses the jobject variable; the monitor_app values were already copied above.
			jobject = json.getJSONObject("latest_comment");
			if (jobject != null) {
				gameinfo.getLast_comment().put(GAME_PINGLUN_TIME, getJSONString(jobject, "time"));
				gameinfo.getLast_comment().put(GAME_PINGLUN_BODY, getJSONString(jobject, "body"));
				gameinfo.getLast_comment().put(GAME_PINGLUN_COUNT, getJSONString(jobject, "review_count"));
				gameinfo.getLast_comment().put(GAME_PINGLUN_ID, getJSONString(jobject, "id"));
				// If "user" is missing this throws after time, body, review count and id have been
				// put, so the map holds those four entries but no user fields and no
				// comments_count.
				JSONObject jsonObject = jobject.getJSONObject("user");
				gameinfo.getLast_comment().put(GAME_PINGLUN_USERID, getJSONString(jsonObject, "id"));
				gameinfo.getLast_comment().put(GAME_PINGLUN_URL, getJSONString(jsonObject, "profile_picture_url"));
				gameinfo.getLast_comment().put(GAME_PINGLUN_NAME, getJSONString(jsonObject, "name"));
				gameinfo.getLast_comment().put(GAME_PINGLUN_ALL_COUNT, getJSONString(json, "comments_count"));
			}
		} catch (Exception e) {
		}
		return gameinfo;
	}

	/**
	 * Requires a "users" array; a missing array or a non-object element throws out of parseJson.
	 * The create time set here is what checkGameInfoSignInCacheDataPastDue later tests.
	 */
	private Serializable parsrGameSignInUsers(JSONObject json) throws Exception {
		MyArrayList mylist=new MyArrayList();
		mylist.setCreateTime(getCurrentTime());
		ArrayList<Map<String, String>> list = mylist.getList();
		JSONArray jArray = json.getJSONArray("users");
		for (int i = 0; i < jArray.length(); i++) {
			JSONObject jObject = jArray.getJSONObject(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put(KEY_SIGN_USER_ID, getJSONString(jObject, "id"));
			map.put(KEY_SIGN_USER_ICON, getJSONString(jObject, "profile_picture_url"));
			map.put(KEY_SIGN_USER_NAME, getJSONString(jObject, "name"));
			map.put(KEY_SIGN_USER_SEX, getJSONString(jObject, "sex"));
			list.add(map);
		}
		return mylist;
	}

	/**
	 * Requires a "reviews" array. Unlike the sign-in and boss parsers, it sets no create time on
	 * the list.
	 */
	private Serializable parsrComments(JSONObject json) throws Exception {
		MyArrayList mylist=new MyArrayList();
		ArrayList<Map<String, String>> list = mylist.getList();
		JSONArray jArray = json.getJSONArray("reviews");
		for (int i = 0; i < jArray.length(); i++) {
			JSONObject jObject = jArray.getJSONObject(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put(KEY_COMMENTS_USER_ID, getJSONString(jObject, "user_id"));
			map.put(KEY_COMMENTS_TIME, getJSONString(jObject, "time"));
			map.put(KEY_COMMENTS_USER_NAME, getJSONString(jObject, "username"));
			map.put(KEY_COMMENTS_BODY, getJSONString(jObject, "body"));
			map.put(KEY_COMMENTS_USER_ICON, getJSONString(jObject, "profile_picture_url"));
			list.add(map);
		}
		return mylist;
	}

	/**
	 * Requires a "bosses" array and stamps the list with the current time.
	 */
	private Serializable parsrBosses(JSONObject json) throws Exception {
		MyArrayList mylist=new MyArrayList();
		mylist.setCreateTime(getCurrentTime());
		ArrayList<Map<String, String>> list = mylist.getList();
		JSONArray jArray = json.getJSONArray("bosses");
		for (int i = 0; i < jArray.length(); i++) {
			JSONObject jObject = jArray.getJSONObject(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put(KEY_BOSS_USER_ICON, getJSONString(jObject, "profile_picture_url"));
			map.put(KEY_BOSS_USER_ID, getJSONString(jObject, "user_id"));
			map.put(KEY_BOSS_USER_NAME, getJSONString(jObject, "username"));
			// The stored value is display text, the label followed by the raw obtain_at, not the
			// bare timestamp.
			map.put(KEY_BOSS_OBTAIN_AT, "获得达人称号时间: " + getJSONString(jObject, "obtain_at"));
			list.add(map);
		}
		return mylist;
	}
	/**
	 * Returns a map of mixed values: the top map, two screenshot lists, the description string,
	 * the player list, the boss map and the props list. The app_users and props arrays are
	 * required, so a reply without either throws.
	 */
	private Serializable parsrOriginal(JSONObject json)throws Exception {
		HashMap<String, Object> allmap = new HashMap<String, Object>();
		HashMap<String, Object> topmap = new HashMap<String, Object>();

		topmap.put(GAME_ORIGINAL_TOP_PACKAGE, getJSONString(json, "package_identifier"));
		topmap.put(GAME_ORIGINAL_TOP_DOWNLOADURL, getJSONString(json, "download_url"));
		topmap.put(GAME_ORIGINAL_TOP_ICON, getJSONString(json, "icon"));
		topmap.put(GAME_ORIGINAL_TOP_USERCOUNT, getJSONString(json, "users_count"));
		topmap.put(GAME_ORIGINAL_TOP_RATE, getJSONString(json, "rate"));
		topmap.put(GAME_ORIGINAL_TOP_TITLE,getJSONString(json, "title"));
		topmap.put(GAME_ORIGINAL_TOP_APPID, getJSONString(json, "monitor_application_id"));
		topmap.put(GAME_ORIGINAL_TOP_BACKIMG, getJSONString(json, "backgroup_img"));
		topmap.put(GAME_ORIGINAL_TOP_ID, getJSONString(json, "id"));

		allmap.put(GAME_ORIGINAL_TOP, topmap);
		List<HashMap<String, String>> list_small = new ArrayList<HashMap<String, String>>();
		// i runs from 1 to 5, so the list always has five maps, read from screenshot1_small to
		// screenshot5_small, whether or not those keys exist.
		for (int i = 1; i <6; i++) {
			HashMap<String, String> map_small = new HashMap<String, String>();
			map_small.put("icon", getJSONString(json, "screenshot" + i + "_small"));
			list_small.add(map_small);
		}
		allmap.put(GAME_ORIGINAL_GAME_SMALL, list_small);

		List<HashMap<String, String>> list_big = new ArrayList<HashMap<String, String>>();
		// Same five slots for the full-size images, read from screenshot1 to screenshot5.
		for (int i = 1; i <6; i++) {
			HashMap<String, String> map_big = new HashMap<String, String>();
			map_big.put("icon", getJSONString(json, "screenshot" + i));
			list_big.add(map_big);
		}
		allmap.put(GAME_ORIGINAL_GAME_BIG, list_big);
		// GAME_ORIGINAL_GAME_INFO ("description") is both the JSON key and the result key.
		allmap.put(GAME_ORIGINAL_GAME_INFO, getJSONString(json, GAME_ORIGINAL_GAME_INFO));

		JSONArray jsonPlayers = json.getJSONArray("app_users");
		ArrayList<Map<String, String>> list_user = new ArrayList<Map<String, String>>();
		for (int i = 0; i <jsonPlayers.length(); i++) {
			JSONObject jsonGame = jsonPlayers.getJSONObject(i);
			HashMap<String, String> map_user = new HashMap<String, String>();
			map_user.put(GAME_ORIGINAL_HEPLAY_SEX, getJSONString(jsonGame, "sex"));
			map_user.put(GAME_ORIGINAL_HEPLAY_LEVELICON,getJSONString(jsonGame, "experience_level_icon"));
			map_user.put(GAME_ORIGINAL_HEPLAY_ISFRIEND,getJSONString(jsonGame, "friendship_status"));
			map_user.put(GAME_ORIGINAL_HEPLAY_ICON, getJSONString(jsonGame, "profile_picture_url"));
			map_user.put(GAME_ORIGINAL_HEPLAY_NAME, getJSONString(jsonGame, "name"));
			map_user.put(GAME_ORIGINAL_HEPLAY_LEVE, getJSONString(jsonGame, "experience_level"));
			map_user.put(GAME_ORIGINAL_HEPLAY_ID, getJSONString(jsonGame, "id"));
			list_user.add(map_user);

		}
		allmap.put(GAME_ORIGINAL_HEPLAY, list_user);

		HashMap<String, String> bos = new HashMap<String, String>();
		// optJSONObject returns null instead of throwing, so a missing boss still stores an empty
		// map under the boss key rather than leaving the key out.
		JSONObject jsonObject = json.optJSONObject(GAME_ORIGINAL_HEPLAY_BOSS);
		if (jsonObject != null) {

			bos.put(GAME_ORIGINAL_HEPLAY_BOSS_ICON,getJSONString(jsonObject, "profile_picture_url"));
			bos.put(GAME_ORIGINAL_HEPLAY_BOSS_NAME, getJSONString(jsonObject, "username"));
			bos.put(GAME_ORIGINAL_HEPLAY_BOSS_ID, getJSONString(jsonObject, "id"));
		}
		allmap.put(GAME_ORIGINAL_HEPLAY_BOSS, bos);

		JSONArray jsonProps = json.getJSONArray("props");
		ArrayList<Map<String, String>> list_props = new ArrayList<Map<String, String>>();

		for (int i = 0; i <jsonProps.length(); i++) {
			JSONObject jsonprops = jsonProps.getJSONObject(i);
			HashMap<String, String> map_props = new HashMap<String, String>();
			map_props.put(GAME_ORIGINAL_PROPS_ID, getJSONString(jsonprops, "id"));
			// The icon value is read from JSON key "icon" and stored under the same key.
			map_props.put(GAME_ORIGINAL_PROPS_ICON,getJSONString(jsonprops, GAME_ORIGINAL_PROPS_ICON));
			list_props.add(map_props);

		}
		allmap.put(GAME_ORIGINAL_PROPS, list_props);
		return allmap;
	}

	@Override
	protected String getFilePath(String key) {
		// Example: key "gamedetails42" gives Const.sdFileRoot + "/gameinfo/gamedetails42.b".
		StringBuilder builder = new StringBuilder(BASE_PATH);
		builder.append(key).append(".b");
		return builder.toString();
	}

	/*************************************
	 * 游戏详情
	 ***************************************************/
	public void reqGameDetails(final String gameId, final ModelCallback callback) {

		// The path contains gameId, so the duplicate check is per game.
		final String path = "/c9/monitor_applications/" + gameId;
		if (isReuested(path)) {
			doFaileOperateRepeat(callback);
			return;
		}
		// Called before the worker thread starts, so it runs on the caller's thread.
		cancelRequest();
		new Thread() {

			public void run() {
				final String mark = "gamedetails" + gameId;

				// The returned cache object decides whether the network is needed.
				Object cacheData = doCacheCall(callback, mark);
				// A false result means the cache is still fresh: the failure callback fires and no
				// request is sent. Null or wrong-typed cache counts as stale.
				if (!checkGameInfoCacheDataPastDue(cacheData)) {
					doFaileOperateOften(callback);
					return;
				}

				// The game id is already in the path, so no query arguments are sent.
				OrderedArgList args = new OrderedArgList();

				// baseRequest is the shared field, so the latest request made by any req method
				// replaces it.
				baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(path, OFHttpProxy.Method.Get, args,
						getHttpCallback(callback, new Save2LocalCallback() {
							@Override
							public void doSave(Serializable cacheData) {
								save2LocalFile(mark, getFilePath(mark), cacheData);
							}
						}, GAME_DETAILS, path));
				OFHttpProxy.getInstance().executeRequest(baseRequest);

			}

		}.start();
	}

	/***************************************** 签到用户列表 ************************************************/

	public void reqGameSignInUsers(final String gameId, final ModelCallback callback) {
		// The path is fixed and does not include gameId, so the duplicate check is the same for
		// every game.
		final String path = "/c9/monitor_applications/signed_users" ;
		if (isReuested(path)) {
			doFaileOperateRepeat(callback);
			return;
		}
		cancelRequest();
		new Thread() {

			public void run() {


				// The cache mark does include gameId, so each game has its own cache file.
				final String mark = "signinuser" + gameId;
				Object cacheData =doCacheCall(callback, mark);
				// Uses the shorter 6000 limit of checkGameInfoSignInCacheDataPastDue, so this list
				// is refetched sooner than the details.
				if (!checkGameInfoSignInCacheDataPastDue(cacheData)) {
					doFaileOperateOften(callback);
					return;
				}


				OrderedArgList args = new OrderedArgList();
				args.put("id", gameId);//对应的游戏id
				// Same string as path, written out again; the game goes in the "id" argument.
				baseRequest = OFHttpProxy.getInstance().makeDefaultRequest("/c9/monitor_applications/signed_users",
						OFHttpProxy.Method.Get, args, getHttpCallback(callback, new Save2LocalCallback() {
							@Override
							public void doSave(Serializable cacheData) {
								save2LocalFile(mark, getFilePath(mark), cacheData);
							}
						}, GAME_SIGNIN,
						"/c9/monitor_applications/signed_users"));
				OFHttpProxy.getInstance().executeRequest(baseRequest);

			}

		}.start();

	}



	/***************************************** 评论列表 ************************************************/

	public void reqGameComments(final String gameId, final int page, final int per_page, final ModelCallback callback) {
		final String path = "/c9/reviews/list";
		if (isReuested(path)) {
			doFaileOperateRepeat(callback);
			return;
		}
		cancelRequest();
		new Thread() {

			public void run() {



				// The mark includes gameId but not page or per_page, so every page that is loaded
				// is saved to the same file and overwrites the one before.
				final String mark = "comments" + gameId;
				// The return value is ignored: there is no freshness check, and the network
				// request always follows.
				doCacheCall(callback, mark);

				OrderedArgList args = new OrderedArgList();
				args.put("id", gameId);//String gameId =对应的游戏id
				// Tells the server the reviews belong to an application, the same source type the
				// review post sends.
				args.put("source_type", "monitor_application");
				args.put("page", String.valueOf(page));//当前页数
				args.put("per_page", String.valueOf(per_page) );//当前页数的加载数量
				baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(path, OFHttpProxy.Method.Get, args,
						getHttpCallback(callback, new Save2LocalCallback() {
							@Override
							public void doSave(Serializable cacheData) {
								save2LocalFile(mark, getFilePath(mark), cacheData);
							}
						}, GAME_COMMENTS, path));
				OFHttpProxy.getInstance().executeRequest(baseRequest);
			}

		}.start();

	}

	/***************************************** 达人列表 ************************************************/

	public void reqGameBosses(final String gameId, final int page, final int per_page, final ModelCallback callback) {
		final String path = "/c9/monitor_applications/bosses_list";
		if (isReuested(path)) {
			doFaileOperateRepeat(callback);
			return;
		}
		cancelRequest();
		new Thread() {

			public void run() {

				// As with comments, page is not part of the mark, so only the last loaded page
				// stays cached.
				final String mark = "bosses" + gameId;
				doCacheCall(callback, mark);

				OrderedArgList args = new OrderedArgList();
				args.put("id", gameId);//String gameId =对应的游戏id
				args.put("page", String.valueOf(page));//当前页数
				args.put("per_page", String.valueOf(per_page) );//当前页数的加载数量
				baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(path, OFHttpProxy.Method.Get, args,
						getHttpCallback(callback, new Save2LocalCallback() {
							@Override
							public void doSave(Serializable cacheData) {
								save2LocalFile(mark, getFilePath(mark), cacheData);
							}
						}, GAME_BOSSES, path));
				OFHttpProxy.getInstance().executeRequest(baseRequest);
			}

		}.start();
	}

	/***************************************** 原创 ************************************************/
	public void reqGameOriginal(final String gameId, final ModelCallback callback) {
		// Path includes gameId, so the duplicate check is per game; the cache file is keyed by
		// "game_original" plus the id.
		final String path = "/c9/internal_applications/" + gameId;

		if (isReuested(path)) {
			doFaileOperateRepeat(callback);
			return;
		}
		cancelRequest();
		new Thread() {

			public void run() {
				final String mark = "game_original" + gameId;
				// No freshness check, so the request always follows the cache call.
				doCacheCall(callback, mark);

				OrderedArgList args = new OrderedArgList();
				baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(path, OFHttpProxy.Method.Get, args,
						getHttpCallback(callback, new Save2LocalCallback() {
							@Override
							public void doSave(Serializable cacheData) {
								save2LocalFile(mark, getFilePath(mark), cacheData);
							}
						}, GAME_ORIGINAL, path));
				OFHttpProxy.getInstance().executeRequest(baseRequest);
			}

		}.start();

	}

	/***************************************** 评论游戏 ************************************************/

	public void publishedGameComment(String gameId, String content, final BaseCallback callback) {
		// The path is fixed, so only one review post can be marked as in flight at a time,
		// whatever the game.
		final String path = "/c9/reviews";
		if (isReuested(path)) {
			doFaileOperateRepeat(callback);
			return;
		}
		// Marks the path before sending; removeRequest in onResponse clears it, which lets the
		// next post through.
		addRequest(path);

		OrderedArgList args = new OrderedArgList();
		// String.valueOf on a null gameId sends the text "null" rather than throwing.
		args.put("review[monitor_application_id]", String.valueOf(gameId));//对应的游戏id
		args.put("review[body]", content);//评论内容
		args.put("review[source_type]", "monitor_application");

		// The request is held in a local variable, not the shared baseRequest field, and is built
		// and executed on the caller's thread.
		BaseRequest baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(path, OFHttpProxy.Method.Post, args, new HttpCallback() {
			@Override
			public void onResponse(int code, byte[] data) {
				// Cleared before the callback runs, so the path is released even if callback code
				// throws.
				removeRequest(path);

				// Any code from 200 to 299 counts as success, and the response body is
				// then ignored.
				if (code >= 200 && code < 300) {
					callback.onSuccess(null);
				} else {
					// Any status outside 200 to 299 is reported as a server exception, with the
					// message taken from the response body by getServerExceptionMessage.
					callback.onFailed(BaseCallback.Status.SERVER_EXCEPTION, getServerExceptionMessage(data));
				}
			}
		});
		OFHttpProxy.getInstance().executeRequest(baseRequest);
	}

	/**
	 * Returns true when the details must be fetched: no cache, cache that is not a GameInfo, or a
	 * create time that isPastDue reports as older than 30000. Only a fresh GameInfo returns false.
	 */
	private boolean checkGameInfoCacheDataPastDue(Object cacheData) {
		if (cacheData != null) {
			try {
				// A ClassCastException here is caught, printed, and falls through to true, so a
				// wrong cache type forces a refetch.
				GameInfo list = (GameInfo) cacheData;
				return isPastDue(list.getCreateTime(), 30000L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Same rule as the details check, but for a MyArrayList with a limit of 6000. Since
	 * parsrComments sets no create time, this check is only used for the sign-in list.
	 */
	private boolean checkGameInfoSignInCacheDataPastDue(Object cacheData) {
		if (cacheData != null) {
			try {
				MyArrayList list = (MyArrayList) cacheData;
				return isPastDue(list.getCreateTime(), 6000L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}


}
