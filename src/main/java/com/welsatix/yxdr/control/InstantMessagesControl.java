/*
 * Sends instant messages to another user and squelches received ones, both through the per-user
 * instant_messages path built from the current user's id. Sending is a direct POST guarded by
 * addRequest and removeRequest on that path. Squelching runs on a new thread through the inherited
 * cache and callback helpers with the MOVE_BACK type byte, and getFilePath gives no cache file.
 */
package com.welsatix.yxdr.control;

import com.welsatix.ofhttp.HttpCallback;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.request.BaseRequest;
import com.welsatix.ofhttp.internal.request.OrderedArgList;
import com.welsatix.yxdr.R;

import java.io.Serializable;

public class InstantMessagesControl extends BaseControl {
    /**
     * The three arrays have five entries each and line up by index, e.g. index 1 pairs code 2 with
     * R.drawable.dazhaohu and the text 和Ta打个招呼.
     */
    public static String[] TYPE_S = { "1", "2", "3", "4", "5" };
    public static int[] TYPE = { R.drawable.zheng, R.drawable.dazhaohu,
            R.drawable.chuai, R.drawable.nao, R.drawable.nielian };
    public static String[] TYPE_STRING = { "振了Ta一下", "和Ta打个招呼", "狠狠揣Ta一脚", "轻轻的挠Ta一下", "捏了下Ta的小脸" };
    private static InstantMessagesControl instance = new InstantMessagesControl();
    /**
     * Type byte given to getHttpCallback for the squelch request.
     */
    public final static byte MOVE_BACK = 0;

    public static InstantMessagesControl getInstance() {
        return instance;
    }

    @Override
    protected String getFilePath(String name) {
        // Returning null means this control gives no cache file path for any key.
        return null;
    }

    /**
     * 发送消息 方法：Post
     */
    public void moveFriend(final String content, final String HeuserId,
            final BaseCallback callback) {
        final String path = "/xp/users/"
                + OFHttpProxy.getInstance().getCurrentUser().userID()
                + "/instant_messages";
        // The path is registered with addRequest before sending, so a second send while one is
        // pending goes to doFaileOperateRepeat.
        if (isReuested(path)) {
            doFaileOperateRepeat(callback);
        } else {
            addRequest(path);
            OrderedArgList argList = new OrderedArgList();
            // The receiver id and the message content travel as form fields nested under
            // instant_message.
            argList.put("instant_message[receiver_id]", HeuserId);
            argList.put("instant_message[im_definition]", content);
            BaseRequest baseRequest = OFHttpProxy.getInstance()
                    .makeDefaultRequest(path, OFHttpProxy.Method.Post, argList,
                            new HttpCallback() {
                                @Override
                                public void onResponse(int responseCode,
                                        byte[] responseBody) {
                                    // The path is released before the callback runs, so the
                                    // callback may start another send.
                                    removeRequest(path);
                                    // Status 200 through 299 counts as success; the
                                    // callback receives null.
                                    if (responseCode >= 200
                                            && responseCode < 300) {
                                        callback.onSuccess(null);
                                    } else {
                                        callback.onFailed(
                                                BaseCallback.Status.SERVER_EXCEPTION,
                                                getServerExceptionMessage(responseBody));
                                    }
                                }

                            });
            // Unlike the squelch request, this one is built and executed on the caller's thread.
            OFHttpProxy.getInstance().executeRequest(baseRequest);
        }
    }
    /**
    * 屏蔽消息
    */
   public void moveBackFriendfinal(String msgID,String userId,final ModelCallback callback) {
       // The message id is placed inside the path, ending in /squelch.
       final String path = "/xp/users/"+OFHttpProxy.getInstance().getCurrentUser().userID()+"/instant_messages/"+msgID+"/squelch";
       if (isReuested(path)) {
           doFaileOperateRepeat(callback);
       } else {
           cancelRequest();
           new Thread() {
               public void run() {
                   doCacheCall(callback, "moveback"); // 返回缓存
                   OrderedArgList argList = new OrderedArgList();
                   // The PUT carries no arguments, and its save hook is empty, so nothing is
                   // written to a file.
                   baseRequest = OFHttpProxy
   				.getInstance()
   				.makeDefaultRequest(
   						path,
   						OFHttpProxy.Method.Put,
   						argList,
   						getHttpCallback(callback,
   								new Save2LocalCallback() {

   									@Override
   									public void doSave(Serializable model) {

   									}
   								}, MOVE_BACK, path));
   OFHttpProxy.getInstance().executeRequest(baseRequest);
               }
           }.start();
       }
   }

}
