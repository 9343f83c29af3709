/*
 * Shows the profile screen for the user's first child: the nickname, the age in whole years and
 * the avatar, plus rows that open other screens. It also lets the user share an invitation. The
 * invitation row fetches share content from ShareController and opens the share panel through
 * toShare. A successful share then reaches uploadShare, which reports it through the same
 * controller. toShare stores the object type, object id and summary in fields, and uploadShare
 * reads them back later, so a report always describes the most recent panel opened. The fragment
 * registers with User after its view is created and unregisters in onDestroy, so it receives
 * avatar and child updates while alive.
 */
package cn.solsabex.solsabex.reward;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.app.BaseFragment;
import cn.solsabex.solsabex.baby.MyClassActivity;
import cn.solsabex.solsabex.mine.MyBabyActivity;
import cn.solsabex.solsabex.mine.SettingActivity;
import cn.solsabex.solsabex.mine.UserInfoActivity;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.ChildrenInfo;
import cn.solsabex.solsabex.protocol.response.ShareContentSolsabex;
import cn.solsabex.solsabex.protocol.response.ShareEntity;
import cn.solsabex.solsabex.protocol.response.UserInfo;
import cn.solsabex.solsabex.share.ShareController;
import cn.solsabex.solsabex.task.MyActivityActivty;
import cn.solsabex.solsabex.task.MyPlanActivty;
import cn.solsabex.solsabex.user.User;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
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

@Layout(R.layout.my_user_fragment)
public class MyUserFragment extends BaseFragment implements User.OnUserInfoUpdate {

    /**
     * Every avatar load in this class uses these options, which cache the decoded image in memory.
     */
    private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();

    @ViewId(R.id.baby_name_txt)
    private TextView baby_name_txt;

    @ViewId(R.id.iv_avatar)
    private CircleImageView mAvatarIv;

    /**
     * Holds the time of the last accepted click. click ignores any tap that comes within 800 ms of
     * it.
     */
    long preTime = 0;

    @ViewId(R.id.toolbar)
    private View mToolbar;

    private UMShareAPI mShareAPI;

    /**
     * currentObj_id and currentObj_type are written by toShare and read by uploadShare when the
     * share callback arrives.
     */
    private int currentObj_id = 0;

    private int currentObj_type = 0;

    @Override
    public void onResume() {
        super.onResume();
        // The first child's name, age and avatar are re-read on every resume, so changes made on
        // the screens opened from here show up on return.
        initView();
    }

    public static MyUserFragment newInstance(UMShareAPI mShareAPI) {
        MyUserFragment myUserFragment = new MyUserFragment();
        // onViewCreated overwrites this value with UMShareAPI.get(getActivity()), so the instance
        // passed in here is only used before the view exists.
        myUserFragment.mShareAPI = mShareAPI;
        return myUserFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PAGE_ID = "05-01";
        mShareAPI = UMShareAPI.get(getActivity());
        // This registration is paired with unreg in onDestroy. Between the two calls, User
        // delivers onUpdate and onUpdateChildInfo to this fragment.
        User.getUser().reg(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        User.getUser().unreg(this);
    }

    private void initView() {

        ChildrenInfo info = User.getUser().getFirstBaby();
        // The label is the nickname, two spaces, the whole years from getAgeDiff, and the 岁
        // suffix.
        baby_name_txt.setText(info.getNickname() + "  " + getAgeDiff(User.getUser().getFirstBaby().getBirthday()) + "岁");
        // The image is loaded only when the URL is non-null and not blank after trimming.
        // Otherwise the view keeps whatever image it already has.
        if (info.getAvatar_url() != null && !"".equals(info.getAvatar_url().trim())) {
            SolsabexApplication.getImageLoader(getActivity()).displayImage(info.getAvatar_url(), mAvatarIv, thumbOptions);
        }
    }

    @OnClick({R.id.rl_prent_info, R.id.rl_my_class, R.id.rl_birthday, R.id.rl_play, R.id.rl_invitation,
            R.id.rl_setting, R.id.rl_my_activity,R.id.rl_avatar })
    public void click(View view) {

        long currentTime = System.currentTimeMillis();
        // A rejected tap leaves preTime unchanged. For example, with preTime at 10000, a tap at
        // 10500 is dropped and a tap at 10900 is accepted.
        if (currentTime - preTime < 800)
            return;
        preTime = currentTime;
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.rl_avatar:
                intent.setClass(getActivity(), MyBabyActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_birthday:
                intent.setClass(getActivity(), RecommendRewardListNewActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_setting:
                intent.setClass(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_prent_info:
                intent.setClass(getActivity(), UserInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_invitation:
                // The invitation share uses object type 5 and id 0. The same pair is stored in
                // ShareEntity and reported back through uploadShare.
                toShareDetail(5, 0);
                break;
            case R.id.rl_my_class:
                intent.setClass(getActivity(), MyClassActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_play:
                intent.setClass(getActivity(), MyPlanActivty.class);
                startActivity(intent);
                break;
            case R.id.rl_my_activity:
                intent.setClass(getActivity(), MyActivityActivty.class);
                startActivity(intent);
                break;

            default:
                break;
        }

    }

    /**
     * Fetches the title, summary, link and icon for the given object. On success it hides the
     * loading indicator and passes the content to toShare; on failure it hides the indicator and
     * then runs DataCallback's default failure handling.
     */
    private void toShareDetail(final int obj_type, final int obj_id) {
        shareController.getShareContent(obj_type, obj_id,new DataCallback<ShareContentSolsabex>(getActivity()) {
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

    private void toShare(ShareContentSolsabex data, final int obj_id, final int obj_type) {
        currentObj_id = obj_id;
        currentObj_type = obj_type;

        String shareTitle = data.getTitle();
        // The summary goes into the shareContent field so that uploadShare sends the same text
        // that was shared.
        shareContent = data.getSummary();
        String shareurl = data.getLink_url();
        String imgurl = data.getIcon_url();
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        mShareAPI.isInstall(getActivity(), SHARE_MEDIA.WEIXIN);
        mShareAPI.isInstall(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE);
        mShareAPI.isInstall(getActivity(), SHARE_MEDIA.QQ);
        mShareAPI.isInstall(getActivity(), SHARE_MEDIA.QZONE);
        // The share panel offers these four platforms in this order.
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE };

        UMImage image = new UMImage(getActivity(), imgurl);
        // A ShareEntity with platform set to 1 is written to app storage as JSON under the key
        // share_value_name before the panel opens.
        ShareEntity se = new ShareEntity();
        se.setObject_id(obj_id);
        se.setObject_type(obj_type);
        se.setPlatform(1);
        se.setShare_content(shareContent);
        SolsabexApplication.getApp().putString("share_value_name", new Gson().toJson(se));

        ShareAction mShareAction = new ShareAction(getActivity()).setDisplayList(displaylist).withText(shareContent)
                .withTitle(shareTitle).withTargetUrl(shareurl).withMedia(image).setCallback(umShareListener);
        // The panel reports its outcome to umShareListener.
        mShareAction.open();
    }

    /**
     * Only onResult sends a report. Errors and cancellations are dropped without any server call.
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

    private void uploadShare(SHARE_MEDIA platform) {
        // Maps the platform to the number the server expects. For example, QQ becomes 6 and WEIXIN
        // becomes 2, and any platform not listed here stays 0.
        int platfnum = 0;
        if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            platfnum = 1;

        } else if (platform == SHARE_MEDIA.WEIXIN) {
            platfnum = 2;

        } else if (platform == SHARE_MEDIA.QZONE) {
            platfnum = 4;

        } else if (platform == SHARE_MEDIA.TENCENT) {
            platfnum = 5;

        } else if (platform == SHARE_MEDIA.QQ) {
            platfnum = 6;
        }

        shareController.share(platfnum, currentObj_type, currentObj_id, shareContent);

    }

    ShareController shareController = new ShareController();

    String shareContent = "";

    /**
     * 获取年龄差距
     */
    private String getAgeDiff(String birthday) {
        long days = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = format.parse(birthday);
            days = (System.currentTimeMillis() - date.getTime()) / (60 * 60 * 24 * 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return String.valueOf(days / 365);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUpdate(UserInfo userInfo) {
        // isAdded is checked so that getActivity is only used while the fragment is attached.
        if (isAdded()) {
            SolsabexApplication.getImageLoader(getActivity()).displayImage(userInfo.getAvatar_url(), mAvatarIv,
                    thumbOptions);
        }
    }

    @Override
    public void onUpdateChildInfo(ChildrenInfo info) {
        // The nickname comes from the passed info, but the birthday is re-read from User's first
        // child. Unlike initView, the avatar URL is loaded here without a blank check.
        baby_name_txt.setText(info.getNickname() + "  " + getAgeDiff(User.getUser().getFirstBaby().getBirthday()) + "岁");
        SolsabexApplication.getImageLoader(getActivity()).displayImage(info.getAvatar_url(), mAvatarIv, thumbOptions);
    }
}
