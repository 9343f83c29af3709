/*
 * Hosts one of two reward list fragments in content_fl and switches between them with a pair of
 * tab buttons. onCreate first requests page one of member rewards, 20 rows. A non-empty result
 * shows the tab bar and the parent reward list. An empty result hides the tabs, shows a single
 * title and loads the baby reward list. Tab clicks go through changeFragment, which tracks the
 * visible fragment in currentContent, while currentIndex records which tab is selected.
 */
package cn.solsabex.solsabex.reward;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.BaseActivity;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.MemberReward;
import cn.solsabex.solsabex.protocol.response.PagedList;
import cn.solsabex.solsabex.protocol.response.RecommendReward;
import cn.solsabex.solsabex.reward.controller.RewardController;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.OnClick;
import data53.core.ui.annotation.ViewId;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Layout(R.layout.activity_recommend_reward_list)
public class RecommendRewardListActivity extends BaseActivity {

    private RecommendBabyRewardListFragment mRBabyRewardFragment;
    private RecommendParentRewardListFragment mRParentRewardFragment;
    @ViewId(R.id.content_fl)
    private FrameLayout content_fl;
    @ViewId(R.id.baby_reward_txt)
    private TextView baby_reward_txt;
    @ViewId(R.id.only_baby_reward_title_txt)
    private TextView only_baby_reward_title_txt;
    @ViewId(R.id.parent_reward_txt)
    private TextView parent_reward_txt;
    @ViewId(R.id.title_tab_ll)
    private LinearLayout title_tab_ll;
    @ViewId(R.id.reward_his_txt)
    private TextView reward_his_txt;


    /**
     * Starts the screen for a result so the caller gets control back with its own request code.
     */
    public static void launch(Activity act, int requestCode) {
        Intent intent = new Intent(act, RecommendRewardListActivity.class);
        act.startActivityForResult(intent,requestCode);
    }

    /**
     * The fragment currently shown in content_fl. It stays null until the first request succeeds
     * or a tab adds one.
     */
    private Fragment currentContent;
    /**
     * 0 while baby_reward_txt looks selected and 1 while parent_reward_txt does. It starts at 0
     * whichever fragment is loaded first.
     */
    private int     currentIndex = 0;
    private RewardController mController = new RewardController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getParentReward();


    }
    private void getParentReward(){
        mController.getMemberRewards(1, 20, new DataCallback<PagedList<MemberReward>>(this) {

            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                super.failure(error);
                // On failure the tabs are shown but no fragment is added. With currentIndex 0,
                // only a tap on parent_reward_txt changes anything, and it adds the baby list
                // through changeFragment's null check.
                title_tab_ll.setVisibility(View.VISIBLE);
                only_baby_reward_title_txt.setVisibility(View.GONE);
            }

            @Override
            public void success(PagedList<MemberReward> data) {
                // For example, a first page with 3 rows shows the tabs and the parent list. An
                // empty page leaves only the baby list, with the tab bar gone.
                if(data!=null&&data.getObjects().size()>0) {
                    title_tab_ll.setVisibility(View.VISIBLE);
                    only_baby_reward_title_txt.setVisibility(View.GONE);
                    mRParentRewardFragment = new RecommendParentRewardListFragment(RecommendRewardListActivity.this);
                    currentContent = mRParentRewardFragment;
                }else{
                    title_tab_ll.setVisibility(View.GONE);
                    only_baby_reward_title_txt.setVisibility(View.VISIBLE);
                    mRBabyRewardFragment = new RecommendBabyRewardListFragment();
                    currentContent = mRBabyRewardFragment;

                }
                // Nothing is in the container yet, so the first fragment is added without hiding
                // anything.
                firstAddFragment(currentContent);
            }
        });

    }

    public void changeFragment(Fragment to) {
        // Tapping the fragment that is already visible does nothing.
        if (currentContent != to) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!to.isAdded()) {
                // currentContent is null if the initial request failed; then there is nothing to
                // hide.
                if (currentContent != null) {
                    transaction.hide(currentContent);
                }
                transaction.add(R.id.content_fl, to).show(to).commit();
            } else {
                // A fragment added earlier is only shown again, so it keeps its state and is not
                // added twice.
                transaction.hide(currentContent).show(to).commit();
            }
            currentContent = to;
        }
    }

    private void firstAddFragment(Fragment to) {

        getSupportFragmentManager().beginTransaction().add(R.id.content_fl, to).commit();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick({R.id.back_img,R.id.reward_his_txt,R.id.baby_reward_txt, R.id.parent_reward_txt})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.reward_his_txt:
                Intent intent=new Intent(this,RecommendRewardListNewActivity.class);
                startActivity(intent);
                break;
            case R.id.baby_reward_txt:
                // The index check makes repeated taps on the selected tab do nothing. A tap on
                // baby_reward_txt shows the parent reward fragment and hides reward_his_txt.
                if (currentIndex == 1) {
                    currentIndex = 0;
                    baby_reward_txt.setBackgroundResource(R.drawable.baby_reward_title_left_selected);
                    parent_reward_txt.setBackgroundResource(R.drawable.baby_reward_title_right_unselect);
                    baby_reward_txt.setTextColor(getResources().getColor(R.color.primary));
                    parent_reward_txt.setTextColor(getResources().getColor(R.color.white));
                    reward_his_txt.setVisibility(View.GONE);
                    if (mRParentRewardFragment == null) {
                        mRParentRewardFragment = new RecommendParentRewardListFragment(RecommendRewardListActivity.this);
                    }
                    changeFragment(mRParentRewardFragment);
                    currentContent = mRParentRewardFragment;
                }
                break;
            case R.id.parent_reward_txt:
                // A tap on parent_reward_txt shows the baby reward fragment, reusing or creating
                // it, and makes the reward history link visible.
                if (currentIndex == 0) {
                    currentIndex = 1;
                    baby_reward_txt.setBackgroundResource(R.drawable.baby_reward_title_left_unselect);
                    parent_reward_txt.setBackgroundResource(R.drawable.baby_reward_title_right_selected);
                    baby_reward_txt.setTextColor(getResources().getColor(R.color.white));
                    parent_reward_txt.setTextColor(getResources().getColor(R.color.primary));
                    reward_his_txt.setVisibility(View.VISIBLE);
                    if (mRBabyRewardFragment == null) {
                        mRBabyRewardFragment = new RecommendBabyRewardListFragment();
                    }
                    changeFragment(mRBabyRewardFragment);
                    currentContent = mRBabyRewardFragment;
                }
                break;
        }
    }

    /**
     * Builds a new list holding the entries whose is_enabled is 1, in their original order.
     */
    private List<RecommendReward> getEnableData(List<RecommendReward> datas) {
        List<RecommendReward> returnData = new ArrayList<RecommendReward>();
        for (Iterator<RecommendReward> iterator = datas.iterator(); iterator.hasNext(); ) {
            RecommendReward next =  iterator.next();
            if(next.getIs_enabled()==1){
                returnData.add(next);
            }
        }
        return  returnData;
    }


}
