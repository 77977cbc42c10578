/*
 * Requests the game mall's data over HTTP and turns each JSON reply into maps of strings: the mall
 * home page, a game's prop list, a user's trade records and the result of buying a prop. Each req
 * method first checks isReuested on its endpoint and calls doFaileOperateRepeat if it reports
 * true. Otherwise it calls cancelRequest, then on a new thread builds the request, stores it in
 * the inherited baseRequest field and executes it. The byte tab each one hands to getHttpCallback
 * is one of the four constants that parseJson switches on to pick a parser.
 */
package com.welsatix.yxdr.control;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.request.OrderedArgList;
import com.welsatix.yxdr.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MallControl extends BaseControl
{
	/**
	 * Used both as the JSON key and as the result-map key for the value read with getJSONInt.
	 */
	public final static String MALL_USER_INTEGRAL="user_integral";
	/**
	 * Result-map key for the list built from the reply's "games" array; the next three keys name
	 * the fields copied from each game.
	 */
	public final static String MALL_GAME = "mall_game";
	public final static String MALL_GAMENAME = "name";
	public final static String MALL_GAMEID = "id";
	public final static String MALL_GAMEICON = "icon";
    
    /**
     * Result-map key for the list built from the "game_props" array; the keys below are both JSON
     * field names and map keys for each prop, used by parsMall and parsProps.
     */
    public final static String MALL_PROPS = "mall_props";
    public final static String MALL_PROPS_QUANTITY="quantity";
    public final static String MALL_PROPS_GAMENAME="game_name";
    public final static String MALL_PROPS__INFO="description";
    public final static String MALL_PROPS_ID="id";
    public final static String MALL_PROPS_STARTDATE="start_date";
    public final static String MALL_PROPS_GAMEID="game_id";
    public final static String MALL_PROPS_ENDDATE="end_date_date";
    public final static String MALL_PROPS_PRICE="price";
    public final static String MALL_PROPS_NAME="name";
    public final static String MALL_PROPS_ICONURL="icon_url";
    
    

    /**
     * Keys of each trade-record map. The game's name and id keep the plain keys "name" and "id",
     * while the prop's name and id go under "prop_name" and "prop_id", so values from the two
     * nested objects do not overwrite each other in one map.
     */
    public final static String MALL_RECORD_GAMENAME="name";
    public final static String MALL_RECORD_PROPNAME="prop_name";
    public final static String MALL_RECORD_PROPICON="icon";
    public final static String MALL_RECORD_DATE="date";
    public final static String MALL_RECORD_INTEGRAL="cost_integral";
    public final static String MALL_RECORD_QUANTITY="quantity";
    public final static String MALL_RECORD_PROPID="prop_id";
    public final static String MALL_RECORD_GAMEID="id";
    
    public final static String MALL_PROPS_RESULT="order_result";
    /**
     * From here on, parsExchange reads these names from the top level of the buy reply and reuses
     * them as its map keys.
     */
    public final static String MALL_PROPS_RESULT_INFO="description";
    public final static String MALL_PROPS_RESULT_NAME="name";
    public final static String MALL_PROPS_RESULT_ICON="icon";
    public final static String MALL_PROPS_RESULT_ID="id";
    public final static String MALL_PROPS_RESULT_QUANTITY="quantity";
    public final static String MALL_PROPS_RESULT_NUMBER="order_number";
    public final static String MALL_PROPS_RESULT_GAME_ID="game_id";
    public final static String MALL_PROPS_RESULT_DREW_BY="drew_by";
    
    
    
    /**
     * Result-map key for the optional "game" object of the home reply; the keys below name its
     * fields.
     */
    public final static String MALL_GAME_INFO = "mall_game_info";
    public final static String MALL_GAME_INFO_ID = "id";
    public final static String MALL_GAME_INFO_NAME = "name";
    public final static String MALL_GAME_INFO_APPID = "monitor_application_id";
    public final static String MALL_GAME_INFO_PACKAGE = "package";
    public final static String MALL_GAME_INFO_ICON = "icon";
    public final static String MALL_GAME_DOWNURL  = "download_url";
    
    /**
     * Tabs passed to getHttpCallback. parseJson maps 0 to parsMall, 1 to parsMallRecord, 2 to
     * parsProps and 3 to parsExchange, and returns null for any other value.
     */
    public final static byte MALL = 0;
    public final static byte MALL_RECORD = 1;
    public final static byte PROPS = 2;
    public final static byte PROPS_EXCHANGE = 3;
    
    /**
     * Created when the class loads, so getInstance never returns null and every caller shares this
     * one object and its baseRequest field.
     */
    private static MallControl instance = new MallControl();
    public static MallControl getInstance() {
        return instance;
    }
    @Override
    protected String getFilePath(String sessionId) {
        return null;
    }
    
	@Override
	protected Serializable parseJson(byte[] data, byte tab) throws Exception {
		// Decodes with the platform default charset, and the whole body is logged at error level
		// under tag "cxs" for every tab before parsing.
		String jstring = new String(data);
		JSONObject json = new JSONObject(jstring);
		Log.e("cxs", "商城主页="+jstring);
		Serializable obj = null;
		switch (tab) {
			case MALL:
				obj = parsMall(json);
				break;
           case MALL_RECORD:
        	    obj=parsMallRecord(json);
        	    break;
           case PROPS:
        	    obj=parsProps(json);
        	    break;
           case PROPS_EXCHANGE:
        	   obj=parsExchange(json);
        	   break;
			default:
				break;
		}
		return obj;
	}

    /**
	 * 	请求商城信息
	 * @param Userid
	 * @param GameId
	 * @param callback
	 * 	@params	user_id		用户id
	 * 	@params	game_id		游戏id
	 */
	public void reqMallInfo(final String  Userid, final String GameId,final ModelCallback callback) {
		// If isReuested reports the same path, the call goes to doFaileOperateRepeat and no second
		// request is built.
		if (isReuested("/c9/game_props/info")) {
			doFaileOperateRepeat(callback);
		} else {
			cancelRequest();
			new Thread() {
				public void run() {
					OrderedArgList args = new OrderedArgList();
					args.put("user_id", Userid);
					// game_id is sent only when GameId is non-null and non-empty. For example,
					// GameId "" sends just user_id, while GameId "7" sends both parameters.
					if (GameId != null && !GameId.equals("")) {
						args.put("game_id", GameId);
					}
					baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(
							"/c9/game_props/info", OFHttpProxy.Method.Get, args, getHttpCallback(
									callback, new Save2LocalCallback() {
										// doSave has an empty body, so nothing is done with the
										// parsed model here.
										public void doSave(Serializable model) {
										}
									}, MALL, "/c9/game_props/info"));
					OFHttpProxy.getInstance().executeRequest(baseRequest);
				};
			}.start();
		}
	}
	/**
	 * Builds the home-page map: user_integral, the MALL_GAME list and the MALL_PROPS list, plus
	 * the MALL_GAME_INFO map when the reply carries a non-empty "game" object.
	 */
	private Serializable parsMall(JSONObject json) throws Exception
	{
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		try
		{
			hashMap.put(MALL_USER_INTEGRAL, getJSONInt(json, MALL_USER_INTEGRAL));
			JSONArray jarray_game = json.getJSONArray("games");
			ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (int index = 0; index < jarray_game.length(); index++)
			{
				JSONObject jsonObject = jarray_game.getJSONObject(index);
				Map<String, String> map_game = new HashMap<String, String>();
				map_game.put(MALL_GAMEICON, getJSONString(jsonObject,MALL_GAMEICON));
				map_game.put(MALL_GAMENAME, getJSONString(jsonObject, MALL_GAMENAME));
				map_game.put(MALL_GAMEID, getJSONString(jsonObject, MALL_GAMEID));
				list.add(map_game);
			}
			hashMap.put(MallControl.MALL_GAME, list);
			
			JSONArray jarray_props = json.getJSONArray("game_props");
			ArrayList<Map<String, String>> list_props = new ArrayList<Map<String, String>>();
			for (int index = 0; index < jarray_props.length(); index++)
			{
				JSONObject jsonObject = jarray_props.getJSONObject(index);
				Map<String, String> map_props = new HashMap<String, String>();
				map_props.put(MALL_PROPS_QUANTITY, getJSONString(jsonObject,MALL_PROPS_QUANTITY));
				map_props.put(MALL_PROPS_GAMENAME, getJSONString(jsonObject, MALL_PROPS_GAMENAME));
				map_props.put(MALL_PROPS__INFO, getJSONString(jsonObject, MALL_PROPS__INFO));
				map_props.put(MALL_PROPS_STARTDATE, getJSONString(jsonObject, MALL_PROPS_STARTDATE));
				map_props.put(MALL_PROPS_GAMEID, getJSONString(jsonObject, MALL_PROPS_GAMEID));
				map_props.put(MALL_PROPS_ENDDATE, getJSONString(jsonObject, MALL_PROPS_ENDDATE));
				// The price gets the literal suffix "积分" appended, so a price of "50" is stored as
				// "50积分". Consumers therefore receive display text, not a number.
				map_props.put(MALL_PROPS_PRICE, getJSONString(jsonObject, MALL_PROPS_PRICE)+"积分");
				map_props.put(MALL_PROPS_NAME, getJSONString(jsonObject, MALL_PROPS_NAME));
				map_props.put(MALL_PROPS_ICONURL, getJSONString(jsonObject, MALL_PROPS_ICONURL));
				map_props.put(MALL_PROPS_ID, getJSONString(jsonObject, MALL_PROPS_ID));
				list_props.add(map_props);
			}
			hashMap.put(MallControl.MALL_PROPS, list_props);
			
			JSONObject js_gameinfo = json.optJSONObject("game");
			// Game info is added only when the object has at least one key; an empty {} leaves
			// MALL_GAME_INFO out of the map.
			if(js_gameinfo.length()!=0)
			{
			Map<String, String> map_gameinfo = new HashMap<String, String>();
			map_gameinfo.put(MALL_GAME_INFO_ICON, getJSONString(js_gameinfo, MALL_GAME_INFO_ICON));
			map_gameinfo.put(MALL_GAME_INFO_APPID, getJSONString(js_gameinfo, MALL_GAME_INFO_APPID));
			map_gameinfo.put(MALL_GAME_INFO_PACKAGE, getJSONString(js_gameinfo, MALL_GAME_INFO_PACKAGE));
			map_gameinfo.put(MALL_GAME_INFO_NAME, getJSONString(js_gameinfo, MALL_GAME_INFO_NAME));
			map_gameinfo.put(MALL_GAME_INFO_ID, getJSONString(js_gameinfo, MALL_GAME_INFO_ID));
			map_gameinfo.put(MALL_GAME_DOWNURL, getJSONString(js_gameinfo, MALL_GAME_DOWNURL));
			hashMap.put(MALL_GAME_INFO, map_gameinfo);
			}
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return hashMap;
	}
	
	/**
	 *	礼包兑换 
	 * @param userId
	 * @param props_id
	 * @param props_number
	 * @param callback
	 * 		
	 * @params	user_id				用户id
     *   @params game_prop_id 		道具id
     *   @params quantity 			兑换数量
	 */
	public void reqMallExchange(final String userId,final String props_id,final int props_number,final ModelCallback callback) {
		if (isReuested("/c9/game_props/buy.json")) {
			doFaileOperateRepeat(callback);
		} else {
			cancelRequest();
			new Thread() {
				public void run() {
					OrderedArgList args = new OrderedArgList();
					args.put("user_id", userId);
					args.put("game_prop_id", props_id);
					// The count is sent as its decimal string, so 2 becomes "2". This is the only
					// POST among the four requests.
					args.put("quantity", String.valueOf(props_number));
					baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(
							"/c9/game_props/buy.json", OFHttpProxy.Method.Post, args, getHttpCallback(
									callback, new Save2LocalCallback() {
										public void doSave(Serializable model) {
										}
									}, PROPS_EXCHANGE, "/c9/game_props/buy.json"));
					OFHttpProxy.getInstance().executeRequest(baseRequest);
				};
			}.start();
		}
	}
	
	/**
	 * 获取游戏礼包
	 * @param Gameid
	 * @param page
	 * @param per_page
	 * @param callback
	 * 
	 * 	params 	id
	    params  page
	    params  per_page
	 */
	public void reqProps(final String Gameid,final int page,final int per_page,final ModelCallback callback) {
		if (isReuested("/c9/game_props/list.json")) {
			doFaileOperateRepeat(callback);
		} else {
			cancelRequest();
			new Thread() {
				public void run() {
					OrderedArgList args = new OrderedArgList();
					// The game id goes under parameter "id". page and per_page are sent as decimal
					// strings, so page 1 and per_page 20 become "1" and "20".
					args.put("id", Gameid);
					args.put("page", String.valueOf(page));
					args.put("per_page", String.valueOf(per_page));
					baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(
							"/c9/game_props/list.json", OFHttpProxy.Method.Get, args, getHttpCallback(
									callback, new Save2LocalCallback() {
										public void doSave(Serializable model) {
										}
									}, PROPS, "/c9/game_props/list.json"));
					OFHttpProxy.getInstance().executeRequest(baseRequest);
				};
			}.start();
		}
	}
	/**
	 * Reads the "data" array into a list with the same per-prop fields as parsMall, except that
	 * description is not copied. There is no try block here, so a missing "data" array throws out
	 * of parseJson.
	 */
	private Serializable parsProps(JSONObject json) throws Exception
	{

		JSONArray jarray_props = json.getJSONArray("data");
		ArrayList<Map<String, String>> list_props = new ArrayList<Map<String, String>>();
		for (int index = 0; index < jarray_props.length(); index++)
		{
			JSONObject jsonObject = jarray_props.getJSONObject(index);
			Map<String, String> map_props = new HashMap<String, String>();
			map_props.put(MALL_PROPS_QUANTITY, getJSONString(jsonObject,MALL_PROPS_QUANTITY));
			map_props.put(MALL_PROPS_GAMENAME, getJSONString(jsonObject, MALL_PROPS_GAMENAME));
			map_props.put(MALL_PROPS_STARTDATE, getJSONString(jsonObject, MALL_PROPS_STARTDATE));
			map_props.put(MALL_PROPS_GAMEID, getJSONString(jsonObject, MALL_PROPS_GAMEID));
			map_props.put(MALL_PROPS_ENDDATE, getJSONString(jsonObject, MALL_PROPS_ENDDATE));
			map_props.put(MALL_PROPS_PRICE, getJSONString(jsonObject, MALL_PROPS_PRICE)+"积分");
			map_props.put(MALL_PROPS_NAME, getJSONString(jsonObject, MALL_PROPS_NAME));
			map_props.put(MALL_PROPS_ICONURL, getJSONString(jsonObject, MALL_PROPS_ICONURL));
			map_props.put(MALL_PROPS_ID, getJSONString(jsonObject, MALL_PROPS_ID));
			list_props.add(map_props);
		}

		return list_props;
	}
	
	/**
	 * Copies eight fields from the top level of the reply into one map, so the result holds a
	 * single order rather than a list.
	 */
	private Serializable parsExchange(JSONObject json) throws Exception
	{
		HashMap<String, String> map_props=new HashMap<String, String>();
		map_props.put(MALL_PROPS_RESULT_ICON, getJSONString(json, MALL_PROPS_RESULT_ICON));
		map_props.put(MALL_PROPS_RESULT_QUANTITY, getJSONString(json, MALL_PROPS_RESULT_QUANTITY));
		map_props.put(MALL_PROPS_RESULT_INFO, getJSONString(json, MALL_PROPS_RESULT_INFO));
		map_props.put(MALL_PROPS_RESULT_NAME, getJSONString(json, MALL_PROPS_RESULT_NAME));
		map_props.put(MALL_PROPS_RESULT_ID, getJSONString(json, MALL_PROPS_RESULT_ID));
		map_props.put(MALL_PROPS_RESULT_NUMBER, getJSONString(json, MALL_PROPS_RESULT_NUMBER));
		map_props.put(MALL_PROPS_RESULT_GAME_ID, getJSONString(json, MALL_PROPS_RESULT_GAME_ID));
		map_props.put(MALL_PROPS_RESULT_DREW_BY, getJSONString(json, MALL_PROPS_RESULT_DREW_BY));
		return map_props;
	}
	
	/**
	 * Loads one page of the user's trade records. The user id is sent under "id", not under
	 * "user_id" as in reqMallInfo and reqMallExchange.
	 */
	public void reqMallRecord(final String Userid,final int page,final int per_page,final ModelCallback callback) {
		if (isReuested("/c9/game_props/trade_record.json")) {
			doFaileOperateRepeat(callback);
		} else {
			cancelRequest();
			new Thread() {
				public void run() {
					OrderedArgList args = new OrderedArgList();
					args.put("id", Userid);
					args.put("page", String.valueOf(page));
					args.put("per_page", String.valueOf(per_page));
					baseRequest = OFHttpProxy.getInstance().makeDefaultRequest(
							"/c9/game_props/trade_record.json", OFHttpProxy.Method.Get, args, getHttpCallback(
									callback, new Save2LocalCallback() {
										public void doSave(Serializable model) {
										}
									}, MALL_RECORD, "/c9/game_props/trade_record.json"));
					OFHttpProxy.getInstance().executeRequest(baseRequest);
				};
			}.start();
		}
	}
	/**
	 * Each element of "data" must hold "trade_record", "game" and "game_prop" objects.
	 * getJSONObject throws if any of them is missing, which fails the whole page.
	 */
	private Serializable parsMallRecord(JSONObject json) throws Exception
	{

		JSONArray jarray_record = json.getJSONArray("data");
		ArrayList<Map<String, String>> list_record = new ArrayList<Map<String, String>>();
		for (int index = 0; index < jarray_record.length(); index++)
		{
			JSONObject jsonObject = jarray_record.getJSONObject(index);
			JSONObject jsonrecord=jsonObject.getJSONObject("trade_record");
			JSONObject jsongame=jsonObject.getJSONObject("game");
			JSONObject jsonprop=jsonObject.getJSONObject("game_prop");
			Map<String, String> map = new HashMap<String, String>();
			map.put(MALL_RECORD_QUANTITY, getJSONString(jsonrecord,MALL_RECORD_QUANTITY));
			map.put(MALL_RECORD_DATE, getJSONString(jsonrecord, MALL_RECORD_DATE));
			// The cost is wrapped as display text: a cost_integral of 30 is stored as "花费: 30积分".
			map.put(MALL_RECORD_INTEGRAL, "花费: " +getJSONString(jsonrecord, MALL_RECORD_INTEGRAL)+"积分");
			
			map.put(MALL_RECORD_GAMENAME, getJSONString(jsongame, MALL_RECORD_GAMENAME));
			map.put(MALL_RECORD_GAMEID, getJSONString(jsongame, MALL_RECORD_GAMEID));
			
			map.put(MALL_RECORD_PROPICON, getJSONString(jsonprop, MALL_RECORD_PROPICON));
			map.put(MALL_RECORD_PROPNAME, getJSONString(jsonprop, "name"));
			map.put(MALL_RECORD_PROPID, getJSONString(jsonprop, "id"));
			
			list_record.add(map);
		}
		return list_record;
	}
}
