/*
 * Singleton control that sends account requests for the current user through OFHttpProxy and
 * reports each result to a BaseCallback. Login, profile update, phone binding, avatar upload,
 * password reset and account activation each use a request path as a key. isReuested is checked
 * first, addRequest registers the path before sending, and removeRequest runs first in the
 * response handler, so the same call can be made again from inside the callback. Status codes 200
 * to 299 count as success; other codes go to onFailed with SERVER_EXCEPTION and the text from
 * getServerExceptionMessage. The login response is parsed into one shared UserInfo that
 * getLoaclUser returns.
 */
package com.welsatix.yxdr.control;

import com.welsatix.ofhttp.HttpCallback;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.OpenFeintInternal;
import com.welsatix.ofhttp.internal.request.BaseRequest;
import com.welsatix.ofhttp.internal.request.OrderedArgList;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.model.UserInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoControl extends BaseControl {

    /**
     * Eagerly built single instance. The private constructor keeps callers on getInstance, so
     * localUser is shared by every user of this control.
     */
    private static final UserInfoControl instance = new UserInfoControl();

    public static UserInfoControl getInstance() {
        return instance;
    }

    private UserInfoControl() {}

    /**
     * Filled only by parseJson, which reuses the same object on later logins. It stays null until
     * the first successful login parse, so getLoaclUser can return null.
     */
    private UserInfo localUser;

    public UserInfo getLoaclUser() {
        return localUser;
    }

    @Override
    protected String getFilePath(String key) {
        // 本地的用户信息不需要
        return null;
    }

    /**
     * Decodes the body with the platform default charset and reads the nested "user" object; a
     * missing "user" key or invalid JSON throws JSONException to the caller. Fields are copied
     * onto the existing localUser instead of a new object, so references handed out earlier see
     * the new values. sex is read as an int, while the other fields, including experience and
     * has_set_name, are kept as strings.
     */
    @Override
    protected Serializable parseJson(byte[] jsonData) throws Exception {

        String jstring = new String(jsonData);
        JSONObject json = new JSONObject(jstring).getJSONObject("user");

        if (localUser == null) {
            localUser = new UserInfo();
        }

        localUser.setUserName(getJSONString(json, "name"));
        localUser.setSex(getJSONInt(json, "sex"));
        localUser.setUserId(getJSONString(json, "id"));
        localUser.setIcon(getJSONString(json, "profile_picture_url"));
        localUser.setExperience(getJSONString(json, "gamer_experience"));
        localUser.setExperienceNextLevel(getJSONString(json, "experience_next_level"));
        localUser.setHasSetName(getJSONString(json, "has_set_name"));
        return localUser;
    }

    /**
     * Login is keyed by the fixed path "login", so whatever the credentials, a second reqLogin
     * made while that key is registered (from addRequest until the response handler runs) is
     * refused through doFaileOperateRepeat.
     */
    public void reqLogin(final String username, final String password, final BaseCallback callback) {

        final String path = "login";

        if (isReuested(path)) {
            doFaileOperateRepeat(callback);
            return;
        }
        addRequest(path);

        OFHttpProxy.getInstance().login(username, password, null, new HttpCallback() {
            @Override
            public void onResponse(int responseCode, byte[] responseBody) {
                removeRequest(path);
                if (responseCode >= 200 && responseCode < 300) {
                    try {
                        // parseJson updates localUser as a side effect, so its return value is not
                        // needed. Any exception from parsing, or one thrown by callback.onSuccess
                        // since it sits in the same try, is reported as PARSE_JSON_EXCEPTION.
                        parseJson(responseBody);
                        callback.onSuccess(localUser);
                    } catch (Exception e) {
                        callback.onFailed(BaseCallback.Status.PARSE_JSON_EXCEPTION, "数据解析异常");
                    }
                } else {
                    callback.onFailed(BaseCallback.Status.SERVER_EXCEPTION, getServerExceptionMessage(responseBody));
                }
            }
        });
    }

    /**
     * 设置性别
     * 
     * @param sex
     * @param callback
     */
    public void reqSetSex(final String sex, final BaseCallback callback) {
        // Sex is sent as a string in user[sex], and RegistDialog passes "0" or "1". All other
        // fields are null, so updata leaves them out of the request.
        updata(null, null, null, null, sex, callback);
    }

    public void reqSetName(final String username, final BaseCallback callback) {
        updata(username, null, null, null, null, callback);
    }

    /**
     * The old password goes out as password and the new one as both nested password and
     * password_confirmation. For example, ("a1", "b2") sends password=a1 and b2 in both credential
     * fields.
     */
    public void reqSetPassWord(final String oldPassWord, final String newPassWord, final BaseCallback callback) {
        updata(null, oldPassWord, newPassWord, null, null, callback);
    }

    public void reqBindPhone(final String phonenumber, final BaseCallback callback) {
        if (!isUserLogin(callback)) {
            return;
        }
        // This path ends in /set_mobile, so its key differs from the one updata uses and a phone
        // binding does not block a profile update. The number is sent as given, with no empty
        // check here.
        final String path = "/xp/users/" + OpenFeintInternal.getInstance().getCurrentUser().userID() + "/set_mobile";
        if (isReuested(path)) {
            doFaileOperateRepeat(callback);
            return;
        }
        addRequest(path);

        OrderedArgList args = new OrderedArgList();
        args.put("mobile_number", phonenumber);

        BaseRequest request = OFHttpProxy.getInstance().makeDefaultRequest(path, OFHttpProxy.Method.Put, args, new HttpCallback() {
            @Override
            public void onResponse(int responseCode, byte[] responseBody) {
                removeRequest(path);
                if (responseCode >= 200 && responseCode < 300) {
                    // A 2xx reply carries no model and its body is ignored.
                    callback.onSuccess(null);
                } else {
                    callback.onFailed(BaseCallback.Status.SERVER_EXCEPTION, getServerExceptionMessage(responseBody));
                }
            }
        });
        OFHttpProxy.getInstance().executeRequest(request);
    }

    public void reqSetEmail(final String oldPassWord, final String newEmail, final BaseCallback callback) {
        // Changing the email also sends the current password as password; updata includes it only
        // when it is non-empty.
        updata(null, oldPassWord, null, newEmail, null, callback);
    }

    /**
     * 上传头像
     * 
     * @param path
     * @param callback
     */
    public void reqSetIcon(final String path, final BaseCallback callback) {
        // An empty path is reported to the caller as a failure without sending anything.
        if (path == null || "".equals(path)) {
            Log.e("UserInfoControl", "上传的头像的路径错误");
            callback.onFailed(BaseCallback.Status.SERVER_EXCEPTION, "上传的头像的路径错误");
            return;
        }
        // The path check comes before the login check, so an empty path fails even when no user is
        // logged in.
        if (!isUserLogin(callback)) {
            return;
        }
        // path2 is the server URL path, while path is the local image file handed to
        // uploadProfile. The "/zh" prefix also makes this key distinct from the updata key for the
        // same user.
        final String path2 = "/zh" + "/xp/users/" + OpenFeintInternal.getInstance().getCurrentUser().userID()
                + "/profile_picture";

        if (isReuested(path2)) {
            doFaileOperateRepeat(callback);
            return;
        }
        addRequest(path2);

        HttpCallback httpCallback = new HttpCallback() {
            @Override
            public void onResponse(int responseCode, byte[] responseBody) {
                removeRequest(path2);
                if (responseCode >= 200 && responseCode < 300) {
                    try {
                        // On success the callback receives the "experience" string from the
                        // top-level response object, not a UserInfo.
                        String jstring = new String(responseBody);
                        JSONObject json = new JSONObject(jstring);
                        String exe = getJSONString(json, "experience");
                        callback.onSuccess(exe);
                    } catch (JSONException e) {
                        callback.onFailed(BaseCallback.Status.PARSE_JSON_EXCEPTION, "JSON解析出错");
                    }
                } else {
                    callback.onFailed(BaseCallback.Status.SERVER_EXCEPTION, getServerExceptionMessage(responseBody));
                }
            }
        };
        OrderedArgList args = new OrderedArgList();
        // The file at path is uploaded under the form field "avatar" with type image/jpeg, and no
        // other form arguments are added.
        OFHttpProxy.getInstance().uploadProfile(path2, args, path, "avatar", "image/jpeg", httpCallback);
    }

    /**
     * @param username 可选,不是必须
     * @param oldPassword 可选,不是必须
     * @param newPassword 可选,不是必须
     * @param email 可选,不是必须
     * @param sex 可选,不是必须
     * @param callback 必须有
     */
    private void updata(final String username, final String oldPassword, final String newPassword,
            final String email, final String sex, final BaseCallback callback) {
        if (!isUserLogin(callback)) {/* 验证登陆 */
            return;
        }

        // All profile setters share this path as their key, so reqSetSex and reqSetName cannot
        // both be registered at once. RegistDialog calls reqSetName inside reqSetSex's success
        // callback, which runs after removeRequest has cleared the key.
        final String path = "/xp/users/" + OpenFeintInternal.getInstance().getCurrentUser().userID();
        if (isReuested(path)) {
            doFaileOperateRepeat(callback);
            return;
        }
        addRequest(path);

        // Each field is added only when it is non-null and non-empty. With only sex set, for
        // example, the PUT body holds just user[sex].
        OrderedArgList args = new OrderedArgList();
        if (oldPassword != null && !oldPassword.equals("")) {
            args.put("password", oldPassword);
        }

        if (email != null && !email.equals("")) {
            args.put("user[http_basic_credential_attributes][email]", email);
        }

        if (username != null && !username.equals("")) {
            args.put("user[name]", username);
        }

        if (newPassword != null && !newPassword.equals("")) {
            args.put("user[http_basic_credential_attributes][password]", newPassword);
            args.put("user[http_basic_credential_attributes][password_confirmation]", newPassword);
        }

        if (sex != null && !sex.equals("")) {
            args.put("user[sex]", sex);
        }

        BaseRequest request = OFHttpProxy.getInstance().makeDefaultRequest(path, OFHttpProxy.Method.Put, args, new HttpCallback() {
            @Override
            public void onResponse(int responseCode, byte[] responseBody) {
                removeRequest(path);
                if (responseCode >= 200 && responseCode < 300) {
                    try {
                        String jstring = new String(responseBody);
                        JSONObject json = new JSONObject(jstring);
                        // The reply's top-level "experience" value is passed to onSuccess as a
                        // String.
                        String exe = getJSONString(json, "experience");
                        callback.onSuccess(exe);
                    } catch (JSONException e) {
                        callback.onFailed(BaseCallback.Status.PARSE_JSON_EXCEPTION, "JSON解析出错");
                    }
                } else {
                    callback.onFailed(BaseCallback.Status.SERVER_EXCEPTION, getServerExceptionMessage(responseBody));
                }
            }
        });
        OFHttpProxy.getInstance().executeRequest(request);
    }

    /**
     * Logout is not keyed by a path, so repeated calls are all sent.
     */
    public void reqLogout(final BaseCallback callback) {
        OFHttpProxy.getInstance().logout(new HttpCallback() {

            @Override
            public void onResponse(int responseCode, byte[] responseBody) {

                if (responseCode >= 200 && responseCode < 300) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailed(BaseCallback.Status.SERVER_EXCEPTION, getServerExceptionMessage(responseBody));
                }
            }
        });
        // Notifications are cancelled right after the logout request starts, without waiting for
        // its response, and only when NotificationControl has an nm.
        if (NotificationControl.getInstance().nm != null) {
            NotificationControl.getInstance().nm.cancelAll();
        }
    }

    /**
     * @param mobileNumber 手机号
     * @param email 邮箱
     * @param callback
     */
    public void findPassword(final String mobileNumber, final String email, final BaseCallback callback) {
        // No login is required. Either contact may be given and empty ones are left out, so with
        // both empty the PUT goes out with no arguments.
        final String path = "/xp/users/reset_password";
        if (isReuested(path)) {
            doFaileOperateRepeat(callback);
            return;
        }
        addRequest(path);

        OrderedArgList args = new OrderedArgList();
        if (mobileNumber != null && !mobileNumber.equals("")) {
            args.put("mobile_number", mobileNumber);
        }

        if (email != null && !email.equals("")) {
            args.put("email", email);
        }

        BaseRequest request = OFHttpProxy.getInstance().makeDefaultRequest(path, OFHttpProxy.Method.Put, args, new HttpCallback() {
            @Override
            public void onResponse(int responseCode, byte[] responseBody) {
                removeRequest(path);
                if (responseCode >= 200 && responseCode < 300) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailed(BaseCallback.Status.SERVER_EXCEPTION, getServerExceptionMessage(responseBody));
                }
            }
        });
        OFHttpProxy.getInstance().executeRequest(request);
    }

    /**
     * 激活账号
     * 
     * @param accoutName
     * @param password
     * @param callback
     */
    public void activationAccout(final String accoutName, final String password, final String email,
            final String newpassword, final BaseCallback callback) {
        // Activation needs no logged-in user. name and both new-password fields are always added,
        // while email and the old password are optional. RegistDialog passes "" and null for those
        // two, so only the name and the new password are sent, by POST.
        final String path = "/c9/users/activate";
        if (isReuested(path)) {
            doFaileOperateRepeat(callback);
            return;
        }
        addRequest(path);

        OrderedArgList args = new OrderedArgList();
        args.put("name", accoutName);

        if (email != null && !"".equals(email)) {
            args.put("user[http_basic_credential_attributes][email]", email);
        }
        if (password != null && !"".equals(password)) {
            args.put("password", password);
        }

        args.put("user[http_basic_credential_attributes][password]", newpassword);
        args.put("user[http_basic_credential_attributes][password_confirmation]", newpassword);

        BaseRequest request = OFHttpProxy.getInstance().makeDefaultRequest(path, OFHttpProxy.Method.Post, args, new HttpCallback() {
            @Override
            public void onResponse(int responseCode, byte[] responseBody) {
                removeRequest(path);
                if (responseCode >= 200 && responseCode < 300) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailed(BaseCallback.Status.SERVER_EXCEPTION, getServerExceptionMessage(responseBody));
                }
            }
        });
        OFHttpProxy.getInstance().executeRequest(request);
    }

}
