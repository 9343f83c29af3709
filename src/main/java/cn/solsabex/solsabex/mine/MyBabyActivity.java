/*
 * Shows the first child of the stored user in this screen's views. onCreate registers the screen
 * with User as an update listener and onDestroy removes it, so notices reach it only while it
 * exists. onResume and both update callbacks redraw from User.getUser().getFirstBaby(), so a
 * change to either the user or the child refreshes the same fields.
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
 * The first child from the stored user: avatar, nickname, gender and birthday; the nickname row
 * opens NickNameActivity for the baby. Shown again on return and on child-info notices.
 */
@Layout(R.layout.activity_my_baby)
public class MyBabyActivity extends ToolbarActivity implements User.OnUserInfoUpdate {
    @ViewId(R.id.iv_avatar)
    private CircleImageView mAvatarIv;
    @ViewId(R.id.tv_nickname)
    private TextView mNicknameTv;
    @ViewId(R.id.tv_gender)
    private TextView mGenderTv;
    @ViewId(R.id.tv_birthday)
    private TextView mBirthdayTv;

    /**
     * Built once per screen and reused for every avatar load; loaded images are kept in the memory
     * cache.
     */
    private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User.getUser().reg(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        onUpdateChildInfo(User.getUser().getFirstBaby());
    }

    @Override
    protected void onDestroy() {
        User.getUser().unreg(this);
        super.onDestroy();
    }

    @OnClick(R.id.rl_nickname)
    private void click(View v) {
        NickNameActivity.launch(this, true);
    }

    @Override
    public void onUpdate(UserInfo userInfo) {
        // The passed user info is not used; the child is read again from the stored user.
        onUpdateChildInfo(User.getUser().getFirstBaby());
    }

    @Override
    public void onUpdateChildInfo(ChildrenInfo child) {
        // child is used without a null check, so the stored user must have a first child whenever
        // this runs.
        mNicknameTv.setText(child.getNickname());
        // gender 1 is a boy.
        mGenderTv.setText(child.getGender() == 1 ? "男孩" : "女孩");
        mBirthdayTv.setText(child.getBirthday());
        SolsabexApplication.getImageLoader(this).displayImage(child.getAvatar_url(), mAvatarIv, thumbOptions);
    }
}
