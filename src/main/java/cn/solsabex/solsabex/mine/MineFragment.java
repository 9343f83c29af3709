/*
 * Profile tab that shows the signed-in user's nickname, location and avatar, plus the first baby's
 * nickname and avatar, all read from the User singleton. The same fields are filled in
 * onViewCreated and again in onResume, so edits made in the screens it opens show up on return.
 * Tapping a row opens one of those screens.
 */
package cn.solsabex.solsabex.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.app.ToolbarFragment;
import cn.solsabex.solsabex.protocol.response.UserInfo;
import cn.solsabex.solsabex.user.User;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.OnClick;
import data53.core.ui.annotation.ViewId;

import de.hdodenhof.circleimageview.CircleImageView;

@Layout(R.layout.fragment_mine)
public class MineFragment extends ToolbarFragment {
    @ViewId(R.id.tv_nickname)
    private TextView mNicknameTv;
    @ViewId(R.id.tv_location)
    private TextView mLocationTv;
    @ViewId(R.id.iv_avatar)
    private CircleImageView mAvatarIv;
    @ViewId(R.id.iv_baby_avatar)
    private CircleImageView mBabyAvatarIv;

    @ViewId(R.id.tv_baby_nickname)
    private TextView mBabyNicknameTv;

    /**
     * Keeps decoded avatars in memory, so the displayImage calls repeated on every resume can
     * reuse them instead of loading them again.
     */
    private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .build();

    /**
     * Takes no arguments; all displayed data is read from User when the view is filled.
     */
    public static MineFragment newInstance() {

        return new MineFragment();
    }

    /**
     * Re-reads user and baby data each time the fragment returns to the foreground, because
     * screens such as the nickname editor change that data and then finish.
     */
    @Override
    public void onResume() {
        super.onResume();
        UserInfo info = User.getUser().getUserInfo();

        mNicknameTv.setText(info.getNickname());
        mLocationTv.setText(info.getLocation());
        SolsabexApplication.getImageLoader(getActivity())
                .displayImage(info.getAvatar_url(), mAvatarIv, thumbOptions);

        SolsabexApplication.getImageLoader(getActivity())
                .displayImage(User.getUser().getFirstBaby().getAvatar_url(), mBabyAvatarIv, thumbOptions);

        mBabyNicknameTv.setText(User.getUser().getFirstBaby().getNickname());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mToolbar.setTitle(R.string.title_mine);
        // Clears the navigation icon so this top-level tab shows no back button.
        mToolbar.setNavigationIcon(null);
        UserInfo info = User.getUser().getUserInfo();
        mNicknameTv.setText(info.getNickname());
        mLocationTv.setText(info.getLocation());
        mBabyNicknameTv.setText(User.getUser().getFirstBaby().getNickname());

        SolsabexApplication.getImageLoader(getActivity()).displayImage(info.getAvatar_url(), mAvatarIv, thumbOptions);
        SolsabexApplication.getImageLoader(getActivity())
                .displayImage(User.getUser().getFirstBaby().getAvatar_url(), mBabyAvatarIv, thumbOptions);

    }

    /**
     * Each listed row id starts one activity; the suggest row opens the same FeedbackActivity that
     * the settings screen also reaches.
     */
    @OnClick({R.id.ll_user_info, R.id.rl_collection, R.id.rl_baby_mine, R.id.rl_setting, R.id.rl_suggest})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_user_info:
                startActivity(new Intent(getActivity(), UserInfoActivity.class));
                break;
            case R.id.rl_collection:
                startActivity(new Intent(getActivity(), FavoriteActivity.class));
                break;
            case R.id.rl_baby_mine:
                startActivity(new Intent(getActivity(), MyBabyActivity.class));
                break;
            case R.id.rl_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.rl_suggest:
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            default:
                break;
        }

    }
}
