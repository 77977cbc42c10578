/*
 * Fetches a user's medals from /c9/medals/list and turns the "medals" array into a list of string
 * maps, one per medal. reqMedals resolves the user id, then builds and executes the request on a
 * new thread while holding this object's lock, storing it in the inherited baseRequest field.
 * Unlike the mall and message controls, parseJson here takes only the bytes and no tab, and
 * reqMedals calls neither isReuested nor cancelRequest.
 */
package com.welsatix.yxdr.control;

import android.text.TextUtils;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.OpenFeintInternal;
import com.welsatix.ofhttp.internal.request.OrderedArgList;
import com.welsatix.ofhttp.resource.CurrentUser;
import com.welsatix.yxdr.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MedalControl extends BaseControl
{
	public final static String ID = "id";
	public final static String NAME = "name";
	public final static String DESCRIPTION = "description";
	public final static String MEDAL_ICON = "icon";
	public final static String MEDAL_ICON_SMALL = "icon_small";
	public final static String MEDAL_ICON_SHARE = "icon_4_share";
	public final static String IS_UNLOCKED = "is_unlocked";
	public final static String TIME_UNLOCKED_AT = "unlocked_at";
	

	/**
	 * Created lazily on the first getInstance call and reused after that.
	 */
	private static MedalControl instace = null;

	public static MedalControl getInstance()
	{
		if (instace == null)
		{
			instace = new MedalControl();
		}
		return instace;
	}

	@Override
	protected Serializable parseJson(byte[] data) throws Exception
	{
		String jstring = new String(data);
		JSONObject json = new JSONObject(jstring);

		JSONArray medals = json.optJSONArray("medals");
		Log.d("zqt", "medals: " + medals);

		ArrayList<Map<String, String>> medalList = new ArrayList<Map<String, String>>();
		// Each medal map receives the eight keys declared above through setString, with the JSON
		// names used as map keys.
		for (int i = 0; i < medals.length(); i++)
		{
			JSONObject m = medals.optJSONObject(i);

			Map<String, String> map = new HashMap<String, String>();
			setString(map, m, MEDAL_ICON_SMALL);
			setString(map, m, TIME_UNLOCKED_AT);
			setString(map, m, IS_UNLOCKED);
			setString(map, m, DESCRIPTION);
			setString(map, m, NAME);
			setString(map, m, ID);
			setString(map, m, MEDAL_ICON);
			setString(map, m, MEDAL_ICON_SHARE);

			medalList.add(map);
		}

		return medalList;

	}

	@Override
	protected String getFilePath(String sessionId)
	{
		return null;
	}

	public void reqMedals(final String userId, final ModelCallback callback)
	{
		new Thread()
		{
			public void run()
			{
				OrderedArgList args = new OrderedArgList();
				// The signed-in user is looked up on the worker thread on each call.
				CurrentUser user = OpenFeintInternal.getInstance().getCurrentUser();

				// Fall back to the signed-in user when no user id is given
				if (TextUtils.isEmpty(userId) && user != null)
				{
					args.put("user_id", user.userID());
				} else
				{
					args.put("user_id", userId);
				}

				// Holding this instance's lock makes the assignment of baseRequest and the execute
				// call one step, relative to other code synchronized on the same object.
				synchronized (MedalControl.this)
				{
					baseRequest = OFHttpProxy.getInstance().makeDefaultRequest("/c9/medals/list", OFHttpProxy.Method.Get, args,
							getHttpCallback(callback, null, "/c9/medals/list"));
					OFHttpProxy.getInstance().executeRequest(baseRequest);
				}
			};
		}.start();
	}

	
}
