/*
 * Keeps the signed-in user's UserInfo in one shared User instance and copies its token pair into
 * SolsabexApplication's static fields. It also stores the UserInfo as Gson JSON under the key
 * user_info. getUserInfo reloads that JSON whenever the in-memory copy is missing or lacks either
 * token, and the login and child helpers read through it. Registered OnUserInfoUpdate listeners
 * are called only when noticeUserInfo or noticeChildInfo runs, so updating the info does not
 * notify them by itself.
 */
package cn.solsabex.solsabex.user;

import android.text.TextUtils;
import android.util.Log;

import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.protocol.response.ChildrenInfo;
import cn.solsabex.solsabex.protocol.response.UserInfo;

import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;

public class User {

    private static final String TAG = "User";
    private static final String USER_INFO_TAG = "user_info";

    private static User mUserMemory;
    private UserInfo mUserInfo;

    private User() {

    }

    public static User getUser() {
        if (mUserMemory == null) {
            mUserMemory = new User();
        }

        return mUserMemory;
    }

    /**
     * userInfo must be non-null, because its tokens are read before it is serialised and stored.
     */
    public void updateUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;

        SolsabexApplication.TOKEN_VALUE = userInfo.getToken_key();
        SolsabexApplication.TOKEN_SECRET_TOKEN_VALUE = userInfo.getToken_secret();

        SolsabexApplication.getApp().putString(USER_INFO_TAG, new Gson().toJson(userInfo));

        Log.d(TAG, "更新用户信息成功");
    }

    /**
     * Stores and persists the info like updateUserInfo, but leaves the static token fields
     * unchanged.
     */
    public void addUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
        SolsabexApplication.getApp().putString(USER_INFO_TAG, new Gson().toJson(userInfo));
        Log.d(TAG, "添加用户信息成功");
    }

    /**
     * Reloads from storage when the field is null or either token is null or empty, and falls back
     * to the JSON of a new UserInfo if nothing is stored. For example, while token_key is "" every
     * call re-reads storage and copies the tokens again.
     */
    public synchronized UserInfo getUserInfo() {
        if(mUserInfo == null) {
            String userInfoJson = SolsabexApplication.getApp().getString(USER_INFO_TAG, new Gson().toJson(new UserInfo()));
            Log.d(TAG, "用户内存为空,读取本地信息");
            mUserInfo = new Gson().fromJson(userInfoJson, UserInfo.class);
            SolsabexApplication.TOKEN_VALUE = mUserInfo.getToken_key();
            SolsabexApplication.TOKEN_SECRET_TOKEN_VALUE = mUserInfo.getToken_secret();
            if(mUserInfo.getChildren() != null) {
                Log.d(TAG, "读取本地信息成功,孩子数量 -> " + mUserInfo.getChildren().length);
            } else {
                Log.d(TAG, "读取本地信息成功,孩子数量 -> " + 0);
            }
        } else if(mUserInfo.getToken_key() == null
                || "".equals(mUserInfo.getToken_key())
                || mUserInfo.getToken_secret() == null
                || "".equals(mUserInfo.getToken_secret())) {
            String userInfoJson = SolsabexApplication.getApp().getString(USER_INFO_TAG, new Gson().toJson(new UserInfo()));
            Log.d(TAG, "用户内存为空,读取本地信息");
            mUserInfo = new Gson().fromJson(userInfoJson, UserInfo.class);
            SolsabexApplication.TOKEN_VALUE = mUserInfo.getToken_key();
            SolsabexApplication.TOKEN_SECRET_TOKEN_VALUE = mUserInfo.getToken_secret();
            if(mUserInfo.getChildren() != null) {
                Log.d(TAG, "读取本地信息成功,孩子数量 -> " + mUserInfo.getChildren().length);
            } else {
                Log.d(TAG, "读取本地信息成功,孩子数量 -> " + 0);
            }
        }

        return mUserInfo;
    }
    public interface OnUserInfoUpdate {
        void onUpdate(UserInfo userInfo);
        void onUpdateChildInfo(ChildrenInfo child);
    }

    /**
     * Needs at least one child, so check checkBaby first. Null children throw
     * NullPointerException, and an empty array throws ArrayIndexOutOfBoundsException.
     */
    public ChildrenInfo getFirstBaby() {
        return getUserInfo().getChildren()[0];
    }

    /**
     * Returns true when there are no children, meaning a null or zero-length array.
     */
    public boolean checkBaby() {
        return getUserInfo().getChildren() == null
                || getUserInfo().getChildren().length <= 0;
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(getUserInfo().getToken_key());
    }

    private Set<OnUserInfoUpdate> mUpdates = new HashSet<OnUserInfoUpdate>();

    public void reg(OnUserInfoUpdate onUserInfoUpdate) {
        mUpdates.add(onUserInfoUpdate);
    }

    public void unreg(OnUserInfoUpdate onUserInfoUpdate) {

        if (onUserInfoUpdate == null)
            return;

        if (mUpdates.contains(onUserInfoUpdate)) {
            mUpdates.remove(onUserInfoUpdate);
        }
    }

    /**
     * Calls getFirstBaby once per listener, so it also needs at least one child.
     */
    public void noticeChildInfo() {
        for (OnUserInfoUpdate update : mUpdates) {
            update.onUpdateChildInfo(getFirstBaby());
        }
    }

    public void noticeUserInfo() {
        for (OnUserInfoUpdate update : mUpdates) {
            update.onUpdate(getUserInfo());
        }
    }
}
