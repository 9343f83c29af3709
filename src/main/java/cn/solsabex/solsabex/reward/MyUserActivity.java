/*
 * Shows the logged-in user's profile page: the first baby's name, age and avatar, and whether a
 * phone, QQ and WeChat account are bound. The activity registers with the User singleton in
 * onCreate and unregisters in onDestroy, so onUpdate and onUpdateChildInfo can redraw the avatar
 * and name. refreshUI reads the bind state and attaches this activity as click listener only to
 * unbound rows; onClick then starts phone login, QQ OAuth through UMShareAPI or a WeChat auth
 * request. The invitation row fetches share content and opens a share panel whose success callback
 * reports the platform to ShareController. Clicks on the main rows are throttled to one per 800
 * ms.
 */
package cn.solsabex.solsabex.reward;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.user.LoginActivity;
import cn.solsabex.solsabex.PhoneLoginActivity;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.app.ToolbarActivity;
import cn.solsabex.solsabex.mine.MyBabyActivity;
import cn.solsabex.solsabex.mine.SettingActivity;
import cn.solsabex.solsabex.mine.UserInfoActivity;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.ChildrenInfo;
import cn.solsabex.solsabex.protocol.response.ShareContentSolsabex;
import cn.solsabex.solsabex.protocol.response.ShareEntity;
import cn.solsabex.solsabex.protocol.response.UserInfo;
import cn.solsabex.solsabex.share.ShareController;
import cn.solsabex.solsabex.user.User;
import cn.solsabex.solsabex.user.controller.UserController;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.OnClick;
import data53.core.ui.annotation.ViewId;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Layout(R.layout.my_user_activity)
public class MyUserActivity extends ToolbarActivity implements User.OnUserInfoUpdate, View.OnClickListener {
    public static final String TAG = MyUserActivity.class.getName();
    @ViewId(R.id.iv_avatar)
    private CircleImageView mAvatarIv;
    @ViewId(R.id.baby_name_txt)
    private TextView baby_name_txt;
    UserController mController = new UserController();
    /**
     * Keeps decoded avatar images in memory, so the reloads on resume and on user updates can
     * reuse them.
     */
    private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .build();

    @ViewId(R.id.tv_phone)
    private TextView phone_txt;
    @ViewId(R.id.tv_wiexin)
    private TextView tv_wiexin;
    @ViewId(R.id.tv_ll_qq)
    private TextView tv_ll_qq;

    @ViewId(R.id.wei_lien_v)
    private View line_weiv;

    @ViewId(R.id.phone_line_v)
    private View linephonev;
    @ViewId(R.id.qq_line_v)
    private View lineqqv;

    /**
     * The baby's name, age and avatar and the binding rows are reloaded on every resume, so
     * changes made on other screens show up when this page returns to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        initView();
        refreshUI();
    }

    private UMShareAPI mShareAPI;

    public static MyUserActivity newInstance(UMShareAPI mShareAPI) {
        MyUserActivity myUserActivity = new MyUserActivity();
        myUserActivity.mShareAPI = mShareAPI;
        return myUserActivity;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PAGE_ID = "05-01";
        // onActivityResult forwards results to this instance, which the QQ OAuth flow started in
        // qqLogin needs in order to reach umAuthListener.
        mShareAPI = UMShareAPI.get(this);
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        // Pairs with unreg in onDestroy; while registered, onUpdate and onUpdateChildInfo receive
        // user changes.
        User.getUser().reg(this);
        refreshUI();
        // The WeChat API is created and registered once here; requestWeiBind sends its auth
        // request through it.
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        User.getUser().unreg(this);
    }

    private void initView() {
        ChildrenInfo info = User.getUser().getFirstBaby();
        // The label is the nickname, two spaces, the whole years from getAgeDiff and the 岁 suffix.
        baby_name_txt.setText(info.getNickname() + "  " + getAgeDiff(User.getUser().getFirstBaby().getBirthday()) + "岁");
        // The avatar loads only when its URL is non-null and not blank after trimming; otherwise
        // the view keeps its current image.
        if (info.getAvatar_url() != null && !"".equals(info.getAvatar_url().trim())) {
            SolsabexApplication.getImageLoader(this).displayImage(info.getAvatar_url(), mAvatarIv, thumbOptions);
        }
    }

    /**
     * Time of the last accepted click in click(); it starts at 0, so the first click always
     * passes.
     */
    long preTime = 0;

    @OnClick({R.id.tv_loginout, R.id.rl_avatar, R.id.rl_setting, R.id.rl_invitation, R.id.rl_prent_info})
    public void click(View view) {
        long currentTime = System.currentTimeMillis();
        // ignore clicks that follow the previous one within 800 ms
        if (currentTime - preTime >= 800) {
            // Only accepted clicks move the window: with clicks at t, t+500 and t+900 ms, the
            // second is ignored (500 < 800) and the third is accepted (900 >= 800).
            preTime = currentTime;
            Intent intent = new Intent();
            switch (view.getId()) {
                case R.id.rl_prent_info:
                    intent.setClass(this, UserInfoActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rl_avatar:
                    intent.setClass(this, MyBabyActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rl_setting:
                    intent.setClass(this, SettingActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rl_invitation:
                    // Object type 5 and id 0 go to the share-content request and are later saved
                    // for the share report.
                    toShareDetail(5, 0);
                    break;
                case R.id.tv_loginout:
                    loginOut();
                    break;
                default:
                    break;
            }
        }
    }

    private void loginOut() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_tip_title);
        builder.setMessage("确定退出登录吗?");
        builder.setPositiveButton("离开", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new UserController().loginOut();

                Intent intent = new Intent(MyUserActivity.this, LoginActivity.class);
                // NEW_TASK combined with CLEAR_TASK drops the whole back stack, including this
                // page, before the login screen shows.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Fetches title, summary, link and icon for the object from ShareController and, on success,
     * opens the share panel through toShare.
     */
    private void toShareDetail(final int obj_type, final int obj_id) {
        shareController.getShareContent(obj_type, obj_id, new DataCallback<ShareContentSolsabex>(this) {
            @Override
            public void success(ShareContentSolsabex data) {
                hideLoading();
                toShare(data, obj_id, obj_type);
            }

            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                hideLoading();
                super.failure(error);
            }
        });
    }

    /**
     * Receives clicks only from rows that refreshUI left unbound, since bound rows have their
     * listener cleared.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_phone:
                // Sets the shared static wei_request_type to 2 before the phone screen;
                // requestWeiBind sets it to 1 before its WeChat request.
                SolsabexApplication.wei_request_type = 2;
                startActivity(new Intent(this, PhoneLoginActivity.class));
                break;
            case R.id.ll_qq:
                qqLogin();
                break;
            case R.id.ll_wiexin:
                requestWeiBind();
                break;
        }
    }

    @ViewId(R.id.ll_phone)
    private LinearLayout phonell;

    @ViewId(R.id.ll_qq)
    private LinearLayout qqll;

    @ViewId(R.id.ll_wiexin)
    private LinearLayout weill;

    private IWXAPI api;

    private void requestWeiBind() {
        SolsabexApplication.wei_request_type = 1;
        // Builds a WeChat SendAuth request with the user-info scope and a fixed state string.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "cn.solsabex.solsabex";
        api.sendReq(req);
    }

    /**
     * Each account row shows the unbind text in red with this activity as listener, or the bind
     * text in the subtitle color with no listener, so tapping a bound row does nothing. The phone
     * counts as unbound when the cellphone is null or empty; QQ and WeChat count as unbound when
     * their flag is 0.
     */
    private void refreshUI() {
        if (User.getUser().getUserInfo().getCellphone() == null || "".equals(User.getUser().getUserInfo().getCellphone())) {
            phone_txt.setText(getResources().getText(R.string.unbind));
            phone_txt.setTextColor(getResources().getColor(R.color.red));
            phonell.setOnClickListener(this);
        } else {
            phone_txt.setText(getResources().getText(R.string.bind));
            phone_txt.setTextColor(getResources().getColor(R.color.item_sub_title));
            phonell.setOnClickListener(null);
        }

        if (User.getUser().getUserInfo().getIs_bind_qq() == 0) {
            tv_ll_qq.setText(getResources().getText(R.string.unbind));
            tv_ll_qq.setTextColor(getResources().getColor(R.color.red));
            qqll.setOnClickListener(this);
        } else {
            tv_ll_qq.setText(getResources().getText(R.string.bind));
            tv_ll_qq.setTextColor(getResources().getColor(R.color.item_sub_title));
            qqll.setOnClickListener(null);
        }

        if (User.getUser().getUserInfo().getIs_bind_wechat() == 0) {
            tv_wiexin.setText(getResources().getText(R.string.unbind));
            tv_wiexin.setTextColor(getResources().getColor(R.color.red));
            weill.setOnClickListener(this);
        } else {
            tv_wiexin.setText(getResources().getText(R.string.bind));
            tv_wiexin.setTextColor(getResources().getColor(R.color.item_sub_title));
            weill.setOnClickListener(null);
        }
    }

    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Log.e("TAG", "sam-Login-data=" + data.keySet());
            // The returned map's openid, access_token and expires_in go to bind3Platform;
            // expires_in must be a numeric string because Integer.valueOf parses it.
            bind3Platform(data.get("openid"), data.get("access_token"), Integer.valueOf(data.get("expires_in")), data.get("access_token"), null);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Error and cancel only hide the loading view that qqLogin showed.
            hideLoading();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            hideLoading();
        }
    };

    private void qqLogin() {
        // This loading view is hidden on OAuth error or cancel, or once the bind request started
        // from onComplete returns.
        showLoading("正在启用QQ授权");
        SHARE_MEDIA platform = SHARE_MEDIA.QQ;
        mShareAPI.doOauthVerify(MyUserActivity.this, platform, umAuthListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The UMShareAPI OAuth flow gets its result through this forwarding.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    private void bind3Platform(String uid, String oauth_token, int expires_in, String refresh_token, String token) {
        // Only uid and oauth_token reach toBind3Platform, alongside the fixed values 2 and 0.
        // Success redraws the bind rows, failure shows a message, and both hide the loading view.
        mController.toBind3Platform(2, uid, oauth_token, 0, null, null, new DataCallback<UserInfo>(this) {
            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                super.failure(error);
                showAppMsg("绑定失败");
                hideLoading();
            }

            @Override
            public void success(UserInfo data) {
                refreshUI();
                hideLoading();
            }
        });
    }

    private Tencent mTencent;

    private void qqLogin12() {
        if (!mTencent.isSessionValid()) {
            mTencent.login(this, "YOUR_QQ_APP_KEY", new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    Log.e(TAG, "sam-qqLogin-onComplete");
                    try {
                        JSONObject json = new JSONObject(o.toString());
                        bind3Platform(json.getString("openid"), json.getString("access_token"), json.getInt("expires_in"), json.getString("access_token"), null);

                    } catch (JSONException e) {
                        showAppMsg("绑定失败");
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    Log.e(TAG, "sam-qqLogin-onError=" + uiError);
                    showAppMsg("绑定失败");
                }

                @Override
                public void onCancel() {
                    Log.e(TAG, "sam-qqLogin-onCancel=");
                    showAppMsg("取消授权");
                }
            });
        }
    }

    private void qqLogin1() {
        if (!mTencent.isSessionValid()) {
            mTencent.login(this, "YOUR_QQ_APP_KEY", new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    Log.e(TAG, "sam-qqLogin-onComplete");
                    try {
                        JSONObject json = new JSONObject(o.toString());
                        bind3Platform(json.getString("openid"), json.getString("access_token"), json.getInt("expires_in"), json.getString("access_token"), null);

                    } catch (JSONException e) {
                        showAppMsg("绑定失败");
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    Log.e(TAG, "sam-qqLogin-onError=" + uiError);
                    showAppMsg("绑定失败");
                }

                @Override
                public void onCancel() {
                    Log.e(TAG, "sam-qqLogin-onCancel=");
                    showAppMsg("取消授权");
                }
            });
        }
    }


    /**
     * Object id, object type and summary from the latest toShare call; uploadShare reports them
     * after a successful share.
     */
    private int currentObj_id = 0;
    private int currentObj_type = 0;
    String shareContent = "";


    /**
     * Only a successful share is reported; errors and cancels are ignored.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            uploadShare(platform);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    /**
     * Saves the object and summary for uploadShare and stores a JSON ShareEntity with platform 1
     * under share_value_name through SolsabexApplication. It then opens the share panel with
     * WeChat, WeChat Moments, QQ and Qzone.
     */
    private void toShare(ShareContentSolsabex data, int obj_id, int obj_type) {
        currentObj_id = obj_id;
        currentObj_type = obj_type;
        String shareTitle = data.getTitle();
        shareContent = data.getSummary();
        String shareurl = data.getLink_url();
        String imgurl = data.getIcon_url();

        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

        mShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN);
        mShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN_CIRCLE);
        mShareAPI.isInstall(this, SHARE_MEDIA.QQ);
        mShareAPI.isInstall(this, SHARE_MEDIA.QZONE);

        SHARE_MEDIA[] displaylist = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};

        UMImage image = new UMImage(this, imgurl);

        ShareEntity se = new ShareEntity();
        se.setObject_id(obj_id);
        se.setObject_type(obj_type);
        se.setPlatform(1);
        se.setShare_content(shareContent);
        SolsabexApplication.getApp().putString("share_value_name", new Gson().toJson(se));

        ShareAction mShareAction = new ShareAction(this).setDisplayList(displaylist)
                .withText(shareContent).withTitle(shareTitle).withTargetUrl(shareurl).withMedia(image).setCallback(umShareListener);
        mShareAction.open();
    }

    ShareController shareController = new ShareController();

    /**
     * Maps the platform to a report code: Moments 1, WeChat 2, Qzone 4, Tencent 5, QQ 6, any other
     * 0. For example, a QQ share from the invitation row reports 6 with type 5 and id 0.
     */
    private void uploadShare(SHARE_MEDIA type) {
        int platfnum = 0;
        if (type == SHARE_MEDIA.WEIXIN_CIRCLE) {
            platfnum = 1;
        } else if (type == SHARE_MEDIA.WEIXIN) {
            platfnum = 2;
        } else if (type == SHARE_MEDIA.QZONE) {
            platfnum = 4;
        } else if (type == SHARE_MEDIA.TENCENT) {
            platfnum = 5;
        } else if (type == SHARE_MEDIA.QQ) {
            platfnum = 6;
        }
        shareController.share(platfnum, currentObj_type, currentObj_id, shareContent);
    }

    /**
     * Counts whole days from the yyyy-MM-dd birthday to now and divides by 365 with integer
     * division, so 800 days gives "2". An unparseable birthday leaves days at 0, giving "0".
     */
    private String getAgeDiff(String birthday) {
        long days = 0l;
        try {
            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date beginDate = myFormat.parse(birthday);
            Date endDate = new Date();
            // 24 * 60 * 60 * 1000 is 86,400,000 ms in one day, and the division drops any partial
            // day.
            days = (endDate.getTime() - beginDate.getTime()) / (24 * 60 * 60 * 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return String.valueOf(days / 365);
    }

    @Override
    public void onUpdate(UserInfo userInfo) {
        SolsabexApplication.getImageLoader(this).displayImage(userInfo.getAvatar_url(), mAvatarIv, thumbOptions);
    }

    @Override
    public void onUpdateChildInfo(ChildrenInfo info) {
        // The name comes from the passed child, while the age is recomputed from the first baby's
        // birthday held by User.
        baby_name_txt.setText(info.getNickname() + "  " + getAgeDiff(User.getUser().getFirstBaby().getBirthday()) + "岁");
        SolsabexApplication.getImageLoader(this).displayImage(info.getAvatar_url(), mAvatarIv, thumbOptions);
    }
}
