/*
 * Builds requests to a set of /c9 endpoints for a user's dashboard, boss list and blog posts, and
 * turns their JSON answers into a Dashboard, a MyArrayList or a list of string maps. Each GET
 * request runs on a new thread that first calls doCacheCall with a mark made of the kind of data,
 * the user id and the page, then executes the HTTP request. The response callback from
 * getHttpCallback carries a function code that parseJson uses to pick the parser, and a
 * Save2LocalCallback that writes the parsed model to BASE_PATH + mark + ".b". Posting a comment
 * and deleting a blog instead mark their path busy with addRequest and clear it in their own
 * response handler. One shared instance is reached through getInstance, and several request
 * methods write the inherited baseRequest field.
 */
package com.welsatix.yxdr.control;

import com.welsatix.ofhttp.HttpCallback;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.OpenFeintInternal;
import com.welsatix.ofhttp.internal.request.BaseRequest;
import com.welsatix.ofhttp.internal.request.OrderedArgList;
import com.welsatix.yxdr.Const;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.model.Dashboard;
import com.welsatix.yxdr.model.MyArrayList;
import com.welsatix.yxdr.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardControl extends BaseControl

{

	/**
	 * Created once when the class loads; the private constructor keeps getInstance the only way to
	 * reach it.
	 */
	private static DashboardControl instace = new DashboardControl();
	/**
	 * Cache directory for this control. getFilePath appends the key and ".b", so the key
	 * "boss42_1" maps to BASE_PATH + "boss42_1.b".
	 */
	private static final String BASE_PATH = Const.sdFileRoot
			+ "dashboard/";
    /**
     * Map keys for the parsed results. Several groups reuse the same string, for example "id" for
     * photos, blogs, visitors, bosses and feed users, so a map's meaning depends on which list it
     * came from.
     */
    public static final String KEY_PHOTO_ID = "id";
    public static final String KEY_PHOTO_PICTURE_URL = "picture_url";

    public static final String KEY_BLOG_BODY = "body";
    public static final String KEY_BLOG_USER_NAME = "username";
    public static final String KEY_BLOG_PICTURE_URL = "picture_url";
    public static final String KEY_BLOG_PICTURE_URL_SMALL = "picture_url_small";
    public static final String KEY_BLOG_ID = "id";
    public static final String KEY_BLOG_USER_ID = "user_id";
    public static final String KEY_BLOG_USER_PROFILE_PICTURE_URL = "profile_picture_url";
    public static final String KEY_BLOG_TITLE = "title";
    public static final String KEY_BLOG_TIME = "time";
    public static final String KEY_BLOG_REVIEW_COUNT = "review_count";

    /**
     * Keys for one news-feed map. The value stored under "review_count" is display text built by
     * parseDashboard, not the bare number.
     */
    public static final String KEY_NEWFEED_TARGET_TYPE = "target_type";
    public static final String KEY_NEWFEED_TARGET_ICON = "target_icon";
    public static final String KEY_NEWFEED_TIME = "time";
    public static final String KEY_NEWFEED_ID = "newfeed_id";
    public static final String KEY_NEWFEED_TARGET_ID = "targer_id";
    public static final String KEY_NEWFEED_TARGET_TEXT = "content";
    public static final String KEY_NEWFEED_TARGET_TEXT1 = "text1";
    public static final String KEY_NEWFEED_TARGET_TEXT2 = "text2";
    public static final String KEY_FNEWFEED_RVIEWCOUNT = "review_count";

    /**
     * In a feed map the user id goes under "id", while the feed's own id goes under "newfeed_id"
     * and the target id goes under "targer_id", so the three ids never overwrite each other.
     */
    public static final String KEY_NEWFEED_USER_ID = "id";
    public static final String KEY_NEWFEED_USER_NAME = "name";
    public static final String KEY_NEWFEED_USER_PROFILE_PICTURE_URL = "profile_picture_url";

    /**
     * Keys for one visitor map built from the "visitors" array.
     */
    public static final String KEY_FK_ID = "id";
    public static final String KEY_FK_NAME = "name";
    public static final String KEY_FK_ICON = "profile_picture_url";
    public static final String KEY_FK_SEX = "sex";

    /**
     * Keys for one boss map built from the "monitor_apps" array.
     */
    public static final String KEY_BOSS_ID = "id";
    public static final String KEY_BOSS_NAME = "name";
    public static final String KEY_BOSS_ICON = "icon";
    public static final String KEY_BOSS_OBTAIN_AT = "obtain_at";

    /**
     * Function codes passed through getHttpCallback and handed back to parseJson to choose the
     * parser.
     */
    private final static byte FUNCTION_DASHBOARD = 0;
    private final static byte FUNCTION_BOSS = 1;
    private final static byte FUNCTION_BLOGLIST = 2;
    
    public static DashboardControl getInstance()
    {
        return instace;
    }

    private DashboardControl()
    {

    }

    @Override
    protected String getFilePath(String key)
    {
        // The key is used as is, so it must already be unique per user and page; the request
        // methods build it that way.
        return BASE_PATH + key + ".b";
    }

    @Override
    protected String getPathFromDB(String key)
    {
        // No database lookup happens here; the stored path is always the same file path that
        // getFilePath computes.
        return getFilePath(key);
    }

    @Override
    protected Serializable parseJson(byte[] bytearrtform, byte function) throws Exception
    {
        Serializable result=null;
        // The bytes are decoded with the platform default charset. The whole body must be a JSON
        // object, otherwise the JSONObject constructor throws and the exception leaves parseJson.
        String jstring = new String(bytearrtform);
        JSONObject json = new JSONObject(jstring);
        // Logs the full raw body at error level on every parse.
        Log.e("cxs","空间数据＝"+jstring);
        // A function code other than 0, 1 or 2 falls through every case and returns null.
        switch(function)
        {
        case FUNCTION_DASHBOARD:
            result=parseDashboard(json);
            break;
        case FUNCTION_BOSS:
            result=parseBoss(json);
            break;
        case FUNCTION_BLOGLIST:
            result=parseBlogList(json);
            break;
        }        
        return result;
    }

    /**
     * Has four independent try blocks, covering feeds and visitors, the post, the user, and the
     * photos. A failure in one keeps what was already filled in and lets the later blocks still
     * run, so the result is always a Dashboard, possibly with some parts left empty.
     */
    private Serializable parseDashboard(JSONObject json) throws Exception
    {
        Log.d("zqt", "parseDashboard: " + json);
        JSONArray jnewFeedlist;
        ArrayList<Map<String, String>> newFeedlist;
        JSONObject jnewfeed;
        Map<String, String> hasmap;
        JSONObject jtarget;
        JSONObject juser;
        Dashboard dashboard = new Dashboard();
        // A missing "news_feeds" array, or a feed without "target" or "user", ends this whole
        // block. Feeds added before that stay in the list, and visitors are skipped.
        try
        {
            jnewFeedlist = json.getJSONArray("news_feeds");
            newFeedlist = dashboard.getNewFeedList();
            for (int index = 0; index < jnewFeedlist.length(); index++)
            {
                jnewfeed = jnewFeedlist.getJSONObject(index);
                hasmap = new HashMap<String, String>();
                hasmap.put(KEY_NEWFEED_TARGET_TYPE, getJSONString(jnewfeed, KEY_NEWFEED_TARGET_TYPE));
                hasmap.put(KEY_NEWFEED_TARGET_ICON, getJSONString(jnewfeed, KEY_NEWFEED_TARGET_ICON));
                hasmap.put(KEY_NEWFEED_TIME, getJSONString(jnewfeed, KEY_NEWFEED_TIME));
                hasmap.put(KEY_NEWFEED_ID, getJSONString(jnewfeed, "id"));
                // The count is wrapped in fixed prefix and suffix text, so a review_count of 3
                // becomes the prefix, then "3", then the suffix.
                hasmap.put(KEY_FNEWFEED_RVIEWCOUNT, "评论" + getJSONString(jnewfeed, KEY_FNEWFEED_RVIEWCOUNT) + "次");
                // getJSONObject throws when "target" is absent, which ends the block as described
                // above.
                jtarget = jnewfeed.getJSONObject("target");
                hasmap.put(KEY_NEWFEED_TARGET_ID, getJSONString(jtarget, "id"));
                hasmap.put(KEY_NEWFEED_TARGET_TEXT, getJSONString(jtarget, KEY_NEWFEED_TARGET_TEXT));
                hasmap.put(KEY_NEWFEED_TARGET_TEXT1, getJSONString(jtarget, KEY_NEWFEED_TARGET_TEXT1));
                hasmap.put(KEY_NEWFEED_TARGET_TEXT2, getJSONString(jtarget, KEY_NEWFEED_TARGET_TEXT2));
                // The variable that held the feed is reused for its nested "user" object, so feed
                // fields must all be read before this line.
                jnewfeed = jnewfeed.getJSONObject("user");
                hasmap.put(KEY_NEWFEED_USER_ID, getJSONString(jnewfeed, KEY_NEWFEED_USER_ID));
                hasmap.put(KEY_NEWFEED_USER_NAME, getJSONString(jnewfeed, KEY_NEWFEED_USER_NAME));
                hasmap.put(KEY_NEWFEED_USER_PROFILE_PICTURE_URL, getJSONString(jnewfeed, KEY_NEWFEED_USER_PROFILE_PICTURE_URL));
                newFeedlist.add(hasmap);
            }
            // Visitors are read only if every feed parsed without an exception.
            JSONArray jnewfklist = json.getJSONArray("visitors");
            ArrayList<Map<String, String>> newfklist = dashboard.getNewfkList();
            for (int index = 0; index < jnewfklist.length(); index++)
            {
                jnewfeed = jnewfklist.getJSONObject(index);
                hasmap = new HashMap<String, String>();
                hasmap.put(KEY_FK_NAME, getJSONString(jnewfeed, KEY_FK_NAME));
                hasmap.put(KEY_FK_ICON, getJSONString(jnewfeed, KEY_FK_ICON));
                hasmap.put(KEY_FK_ID, getJSONString(jnewfeed, "id"));
                hasmap.put(KEY_FK_SEX, getJSONString(jnewfeed, KEY_FK_SEX));
                newfklist.add(hasmap);
            }
        }
        catch (Exception e)
        {
        }
        // The post block is independent. If "post" is missing, the post fields stay unset.
        try
        {
            JSONObject jpost = json.getJSONObject("post");
            dashboard.setPostBody(getJSONString(jpost, KEY_BLOG_BODY));
            dashboard.setPostTitle(getJSONString(jpost, KEY_BLOG_TITLE));
            dashboard.setPostPicture_url(getJSONString(jpost, KEY_BLOG_PICTURE_URL));
            dashboard.setPostTime(getJSONString(jpost, KEY_BLOG_TIME));
        }
        catch (Exception e)
        {
        }
        // This is the only block that prints its exception; the others stay silent on failure.
        try
        {
            juser = json.getJSONObject("user");
            UserInfo userInfo = dashboard.getUserInfo();
            userInfo.setIsblack(getJSONString(juser, "is_in_black_list"));
            userInfo.setUserId(getJSONString(juser, "id"));
            userInfo.setUserName(getJSONString(juser, "name"));
            userInfo.setIcon(getJSONString(juser, "profile_picture_url"));
            userInfo.setLevel(getJSONString(juser, "experience_level"));
            userInfo.setFriendCount(getJSONString(juser, "friends_count"));
            userInfo.setSigninCount(getJSONString(juser, "total_sign_in_count"));
            userInfo.setGameCount(getJSONString(juser, "total_apps_count"));
            userInfo.setBossCount(getJSONString(juser, "bosses_count"));
            userInfo.setPhotoCount(getJSONString(juser, "photos_count"));
            userInfo.setMedalCount(getJSONString(juser, "medals_count"));
            userInfo.setWeibosCount(getJSONString(juser, "weibos_count"));
            userInfo.setFirendStatus(getJSONString(juser, "friendship_status"));
            userInfo.setLevelicon(getJSONString(juser, "experience_level_icon"));
            userInfo.setExperience(getJSONString(juser, "experience"));
            userInfo.setExperienceNextLevel(getJSONString(juser, "experience_next_level"));
            userInfo.setJifen(getJSONString(juser, "integral"));
            // Sex is read as an int, while every other user field is stored as a string.
            userInfo.setSex(getJSONInt(juser, "sex"));
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        // total_pages and total_entries are read only after all photos parse. If "photos" is
        // missing, the paging fields stay unset.
        try
        {
            JSONArray jphotolist = json.getJSONArray("photos");
            ArrayList<Map<String, String>> photolist = dashboard.getPhotoList();
            for (int index = 0; index < jphotolist.length(); index++)
            {
                JSONObject jphoto = jphotolist.getJSONObject(index);
                hasmap = new HashMap<String, String>();
                hasmap.put(KEY_PHOTO_ID, getJSONString(jphoto, "id"));
                hasmap.put(KEY_PHOTO_PICTURE_URL, getJSONString(jphoto, "picture_url"));
                photolist.add(hasmap);
            }
            
            dashboard.setTotalPages(getJSONString(json, "total_pages"));
            dashboard.setTotalEntries(getJSONString(json, "total_entries"));
            return dashboard;
        }
        catch (Exception e)
        {
        }

        return dashboard;
    }

    /**
     * Unlike parseDashboard, nothing is caught here, so a missing "monitor_apps" array throws out
     * of parseJson. The creation time stamped on the list is what checkSpaceBossCacheDataPastDue
     * later compares to decide whether the cached copy is too old.
     */
    private Serializable parseBoss(JSONObject json) throws Exception
    {
        MyArrayList mylist = new MyArrayList();
        mylist.setCreateTime(getCurrentTime());
        JSONArray jarry = json.getJSONArray("monitor_apps");
        ArrayList<Map<String, String>> list = mylist.getList();
        for (int index = 0; index < jarry.length(); index++)
        {
            JSONObject jboss = jarry.getJSONObject(index);
            Map<String, String> hasmap = new HashMap<String, String>();
            hasmap.put(KEY_BOSS_ID, getJSONString(jboss, "id"));
            hasmap.put(KEY_BOSS_ICON, getJSONString(jboss, "icon"));
            hasmap.put(KEY_BOSS_NAME, getJSONString(jboss, "name"));
            hasmap.put(KEY_BOSS_OBTAIN_AT, getJSONString(jboss, "obtain_at"));
            list.add(hasmap);
        }
        return mylist;
    }
    
    /**
     * Returns a plain ArrayList with no creation time. One post without a "user" object throws and
     * discards the whole list, including posts already parsed.
     */
    protected Serializable parseBlogList(JSONObject jobject) throws Exception{
    	JSONArray jsonArry=jobject.getJSONArray("posts");
    	ArrayList<Map<String,String>> newthingList=new ArrayList<Map<String,String>>();
    	for(int i=0;i<jsonArry.length();i++){
    		JSONObject json=jsonArry.getJSONObject(i);
    		Map<String,String> newthing=new HashMap<String,String>();
    	 		newthing.put(KEY_BLOG_ID, getJSONString(json, KEY_BLOG_ID));
    	 		JSONObject juser=json.getJSONObject("user");
    	 		newthing.put(KEY_BLOG_USER_ID, getJSONString(juser, "id"));
    	 	    newthing.put(KEY_BLOG_USER_NAME, getJSONString(juser, "name"));
    	 	    newthing.put(KEY_BLOG_USER_PROFILE_PICTURE_URL, getJSONString(juser, "profile_picture_url"));
    	 	    newthing.put(KEY_BLOG_PICTURE_URL, getJSONString(json, KEY_BLOG_PICTURE_URL));
    	 	    newthing.put(KEY_BLOG_PICTURE_URL_SMALL, getJSONString(json, KEY_BLOG_PICTURE_URL_SMALL));
    	 	    newthing.put(KEY_BLOG_TITLE, getJSONString(json, KEY_BLOG_TITLE));
    	 	    newthing.put(KEY_BLOG_TIME, getJSONString(json, KEY_BLOG_TIME));
    	 	    newthing.put(KEY_BLOG_BODY, getJSONString(json, KEY_BLOG_BODY));
    	 	    newthing.put(KEY_BLOG_REVIEW_COUNT, getJSONString(json,KEY_BLOG_REVIEW_COUNT));
    	 	    newthingList.add(newthing);
    	}
    	return newthingList;
    }

    public void reqMyDashboard(String page, String per_page, String with_user_info, String scope, ModelCallback callback)
    {
        // When isUserLogin returns false, nothing is requested and the id is never read.
        if (isUserLogin(callback))
        {
            reqDashboard(OpenFeintInternal.getInstance().getCurrentUser().userID(), page, per_page, with_user_info, scope, callback);
        }
    }

    /**
     * Does the same login check again, so a direct call with another user's id also needs a
     * logged-in user.
     */
    public void reqDashboard(final String userid, final String page, final String per_page, final String with_user_info, final String scope,
            final ModelCallback callback)
    {
        if (isUserLogin(callback))
        {
            // While a dashboard request is still marked busy, the caller gets the repeat-failure
            // callback and no request is sent.
            if (isReuested("/c9/users/dashboard"))
            {
                doFaileOperateRepeat(callback);
            }
            else
            {
                cancelRequest();
                // The current user id is read on the calling thread, before the worker starts.
                // is_local_user is then "true" only when the requested user is that user. A null
                // userid throws before the worker starts.
                final String localUserId = OpenFeintInternal.getInstance().getCurrentUser().userID();
                // For userid "42" and page "1", the mark is "dashboard42_1", which is both the
                // cache key and the file name. per_page is not part of the mark, so requests with
                // different page sizes share one cache entry.
                final String mark = "dashboard" + userid + "_" + page;
                OrderedArgList args = new OrderedArgList();
                args.put("page", page);
                args.put("per_page", per_page);
                args.put("user_id", userid);
                args.put("is_local_user", String.valueOf(userid.equals(localUserId)));
                args.put("with_user_info", with_user_info);
                args.put("scope", scope);
                // The request is built on the calling thread and kept in a final local as well as
                // in baseRequest, so the worker executes exactly this request even if baseRequest
                // is later reassigned.
                final BaseRequest request = baseRequest = OFHttpProxy.getInstance().makeDefaultRequest("/c9/users/dashboard", OFHttpProxy.Method.Get, args,
                        getHttpCallback(callback, new Save2LocalCallback()
                        {
                            @Override
                            public void doSave(Serializable model)
                            {
                                // Runs after a successful parse and stores the model under the
                                // same mark that doCacheCall reads, so the next call for this user
                                // and page finds it.
                                DashboardControl.this.save2LocalFile(mark, getFilePath(mark), model);
                            }
                        }, FUNCTION_DASHBOARD, "/c9/users/dashboard"));
                // Cache first, then network: cached data can reach the callback before the fresh
                // response arrives.
                new Thread()
                {
                    public void run()
                    {
                        doCacheCall(callback, mark);
                        OFHttpProxy.getInstance().executeRequest(request);
                    }
                }.start();
            }
        }
    }

    /**
     * This overload does no login check. The mark and the request are both built inside the worker
     * thread.
     */
    public void reqBoss(final String userId, final String page, final String per_page, final ModelCallback callback)
    {
        if (isReuested("/c9/monitor_applications/apps_list_by_boss"))
        {
            doFaileOperateRepeat(callback);
        }
        else
        {
            cancelRequest();
            new Thread()
            {
                public void run()
                {
                    final String mark = "boss" + userId + "_" + page;
                    // The cache is read first because its age decides whether a network request is
                    // made at all.
                    Object cacheData = doCacheCall(callback, mark);
                    boolean ispastDut = checkSpaceBossCacheDataPastDue(cacheData);
                    // When a cached boss list exists and is not past due, the caller gets the
                    // too-often failure callback and no request is sent.
                    if (!ispastDut)
                    {
                        doFaileOperateOften(callback);
                    }
                    else
                    {
                        OrderedArgList args = new OrderedArgList();
                        args.put("page", page);
                        args.put("per_page", per_page);
                        args.put("user_id", userId);
                        // The request is stored in the shared baseRequest field and then executed
                        // from that field.
                        baseRequest = OFHttpProxy.getInstance().makeDefaultRequest("/c9/monitor_applications/apps_list_by_boss", OFHttpProxy.Method.Get, args,
                                getHttpCallback(callback, new Save2LocalCallback()
                                {
                                    @Override
                                    public void doSave(Serializable model)
                                    {
                                        DashboardControl.this.save2LocalFile(mark, getFilePath(mark), model);
                                    }
                                }, FUNCTION_BOSS, "/c9/monitor_applications/apps_list_by_boss"));
                        OFHttpProxy.getInstance().executeRequest(baseRequest);
                    }
                }
            }.start();
        }
    }

    public void reqBoss(String page, String per_page, ModelCallback callback)
    {
        // Supplies the current user's id after the login check that the four-argument overload
        // skips.
        if (isUserLogin(callback))
        {
            reqBoss(OpenFeintInternal.getInstance().getCurrentUser().userID(), page, per_page, callback);
        }
    }

    public void publishedBlogComment(String blogId, String body, final BaseCallback callback)
    {
        // A null or empty body returns at once, and the callback is never called.
        if (body != null && !"".equals(body))
        {
            if (isReuested("/c9/reviews"))
            {
                doFaileOperateRepeat(callback);
            }
            else
            {
                // Marks the path busy before sending. It stays marked until onResponse runs, which
                // blocks a second comment meanwhile.
                addRequest("/c9/reviews");
                OrderedArgList args = new OrderedArgList();
                // Form fields in bracket notation; the post id and text are sent unchanged, and
                // source_type and from are fixed values.
                args.put("review[post_id]", blogId);
                args.put("review[body]", body);
                args.put("review[source_type]", "post");
                args.put("from", "blog");
                BaseRequest request = OFHttpProxy.getInstance().makeDefaultRequest("/c9/reviews", OFHttpProxy.Method.Post, args, new HttpCallback()
                {
                    @Override
                    public void onResponse(int responseCode, byte[] responseBody)
                    {
                        // The busy mark is cleared before the callback runs, so the callback may
                        // post again. Status codes 200 through 299 count as success.
                        removeRequest("/c9/reviews");
                        if (responseCode >= 200 && responseCode < 300)
                        {
                            // The response body is not parsed on success; the callback gets null.
                            callback.onSuccess(null);
                        }
                        else
                        {
                            // On failure the message is taken from the response body through
                            // getServerExceptionMessage.
                            callback.onFailed(BaseCallback.Status.SERVER_EXCEPTION, getServerExceptionMessage(responseBody));
                        }
                    }
                });
                OFHttpProxy.getInstance().executeRequest(request);
            }
        }
    }
    
    /**
     * 获取博客列表
     * @param userid
     * @param page
     * @param per_page
     * @param callback
     */
    public void reqBolgList(final String userid,final String page, final String per_page, final ModelCallback callback){
    	// Unlike reqDashboard, this method does no login check.
    	if (isReuested("/c9/posts/list.json"))
        {
            doFaileOperateRepeat(callback);
        }
        else
        {
            cancelRequest();
            new Thread()
            {
                public void run()
                {
                    // For userid "42" and page "2", the mark is "bloglist42_2"; it names the
                    // cached list and its file.
                    final String mark = "bloglist" + userid + "_" + page;
                    doCacheCall(callback, mark);
                    OrderedArgList args = new OrderedArgList();
                    // scope and source_type are fixed, so only page, page size and user vary
                    // between calls.
                    args.put("scope", "all");
                    args.put("page", page);
                    args.put("per_page", per_page);
                    args.put("source_type", "blog");
                    args.put("user_id", userid);
                    baseRequest = OFHttpProxy.getInstance().makeDefaultRequest("/c9/posts/list.json", OFHttpProxy.Method.Get, args,
                            getHttpCallback(callback, new Save2LocalCallback()
                            {
                                @Override
                                public void doSave(Serializable model)
                                {
                                    DashboardControl.this.save2LocalFile(mark, getFilePath(mark), model);
                                }
                            }, FUNCTION_BLOGLIST, "/c9/posts/list.json"));
                    // The parsed result is the list from parseBlogList, and it is saved under the
                    // mark when the request succeeds.
                    OFHttpProxy.getInstance().executeRequest(baseRequest);
                }
            }.start();
        }
    }
    
    public void reqMyBolgList(String page, String per_page, ModelCallback modelCallback){
    	// Falls back to the logged-in user's id; nothing happens when isUserLogin fails.
    	if (isUserLogin(modelCallback))
        {
    		reqBolgList(OpenFeintInternal.getInstance().getCurrentUser().userID(), page, per_page, modelCallback);
        }
    }
    
	
public void publishedBlog(String content, String picPath, BaseCallback callback,boolean share2sina,boolean share2tx)
    {
        // Publishing is handed to NewthingControl with the type "blog"; this class keeps no state
        // for it.
        NewthingControl.getInstance().published(content, picPath, "blog", callback,share2sina,share2tx);
	}
	/**
	 * 删除博文
	 */
	public void reqDeleteBlog(final String blogId,final BaseCallback callback){
		// The busy mark includes the blog id, so blogId "7" gives "/c9/posts/7". Deleting one blog
		// twice at once is refused, but deleting two different blogs is allowed.
		final String path="/c9/posts/"+blogId;
		if (isReuested(path))
        {
            doFaileOperateRepeat(callback);
        }
        else
        {
        	addRequest(path);
        	OrderedArgList args = new OrderedArgList();
            // DELETE with an empty argument list; the target is named only by the path.
            BaseRequest request = OFHttpProxy.getInstance().makeDefaultRequest(path, OFHttpProxy.Method.Delete, args, new HttpCallback()
            {
                @Override
                public void onResponse(int responseCode, byte[] responseBody)
                {
                	// The mark is cleared before the callback, so the callback can start another
                	// delete of the same blog.
                	removeRequest(path);
                    if (responseCode >= 200 && responseCode < 300)
                    {
                        callback.onSuccess(null);
                    }
                    else
                    {
                        callback.onFailed(BaseCallback.Status.SERVER_EXCEPTION, getServerExceptionMessage(responseBody));
                    }
                }
            });
            OFHttpProxy.getInstance().executeRequest(request);
        }
	}
	/**
	 * 是否为好友
	 * @return
	 */
	public boolean isMyFriend(UserInfo user){
		// Matches only the exact string "friends". A null status throws NullPointerException.
		return user.getFirendStatus().equals("friends");
	}
	/**
	 * 过期检查
	 */
    private boolean checkSpaceBossCacheDataPastDue(Object cacheData){
        // Starts as true, so a null cache, an object that is not a MyArrayList, or any exception
        // from isPastDue all count as past due and lead to a fresh request.
        boolean ispastDut=true;
        try
        {
            if (cacheData != null)
            {
                MyArrayList list = (MyArrayList) cacheData;
                // 6000 is the age limit passed to isPastDue together with the list's creation
                // time.
                ispastDut= isPastDue(list.getCreateTime(), 6000);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ispastDut;
    }

}
