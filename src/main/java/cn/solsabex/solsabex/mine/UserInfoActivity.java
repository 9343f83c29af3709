/*
 * Shows the stored parent's nickname, location and avatar. The screen registers with User in
 * onCreate and unregisters in onDestroy. Both onResume and the onUpdate notice draw from a
 * UserInfo, while child notices are ignored.
 */
package cn.solsabex.solsabex.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.app.ToolbarActivity;
import cn.solsabex.solsabex.protocol.response.ChildrenInfo;
import cn.solsabex.solsabex.protocol.response.UserInfo;
import cn.solsabex.solsabex.user.User;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.OnClick;
import data53.core.ui.annotation.ViewId;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The parent's profile from the stored user: avatar, nickname and location; the nickname row opens
 * NickNameActivity. Shown again on return and whenever the stored user is announced as changed.
 */
@Layout(R.layout.activity_user_info)
public class UserInfoActivity extends ToolbarActivity implements User.OnUserInfoUpdate {
    @ViewId(R.id.iv_avatar)
    private CircleImageView mAvatarIv;
    @ViewId(R.id.tv_nickname)
    private TextView mNicknameTv;
    @ViewId(R.id.tv_location)
    private TextView mLocationTv;

    private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User.getUser().reg(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on every return, so the fields follow the stored user even when no update notice
        // arrived.
        onUpdate(User.getUser().getUserInfo());
    }

    @Override
    protected void onDestroy() {
        User.getUser().unreg(this);
        super.onDestroy();
    }

    @OnClick(R.id.rl_nickname)
    private void click(View v) {
        // false selects the parent's nickname; MyBabyActivity passes true for the child.
        NickNameActivity.launch(this, false);
    }

    @Override
    public void onUpdate(UserInfo info) {
        // info is read without a check, both from onResume and from User notices, so it must be
        // non-null.
        mNicknameTv.setText(info.getNickname());
        mLocationTv.setText(info.getLocation());
        SolsabexApplication.getImageLoader(this).displayImage(info.getAvatar_url(), mAvatarIv, thumbOptions);
    }

    @Override
    public void onUpdateChildInfo(ChildrenInfo child) {
    }
}
