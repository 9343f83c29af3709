/*
 * Hosts two recommended-package list fragments, hot and newly listed, in one content area and
 * switches between them with two title tabs. onCreate reads the starting tab from the "type"
 * extra, and firstAddFragment adds that fragment directly. Later taps go through click, which
 * restyles the tabs with changeTab and then swaps fragments with changeFragment. currentIndex
 * records the selected tab and currentContent the visible fragment, and the two must stay in step:
 * click uses the first to ignore taps on the selected tab, and changeFragment hides the second.
 */
package cn.solsabex.solsabex.packages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.BaseActivity;
import cn.solsabex.solsabex.protocol.response.RecommendReward;
import cn.solsabex.solsabex.reward.controller.RewardController;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.OnClick;
import data53.core.ui.annotation.ViewId;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 推荐的套装列表
 */
@Layout(R.layout.activity_recommend_packages_type_list)
public class RecommendPackageTypeActivity extends BaseActivity {

    @ViewId(R.id.hot_play_txt)
    private TextView hot_play_txt;
    @ViewId(R.id.reward_his_txt)
    private TextView reward_his_txt;
    @ViewId(R.id.new_play_txt)
    private TextView new_play_txt;
    /**
     * Each fragment is created lazily and at most once; after first use it stays in the fragment
     * manager and is only hidden or shown.
     */
    private RecommendHotPackageListFragment mRHotPackageFragment;
    private RecommendNewPackageListFragment mRNewPackageFragment;
    /**
     * Fragment currently visible in R.id.content_fl; changeFragment hides it, so it must be set
     * before any tab switch.
     */
    private Fragment currentContent;
    /***
     * 0是热播   1是新上架
     */
    private int currentIndex = 0;

    private RewardController mController = new RewardController();
    /**
     * Any value other than 1 opens the new tab first.
     */
    private int type = 1;//1-热播推荐 2-新上架
    /**
     * Starts the screen for a result without a "type" extra, so type stays 1 and the hot tab opens
     * first.
     */
    public static void launch(Activity act,int requestCode) {
        Intent intent = new Intent(act,RecommendPackageTypeActivity.class);
        act.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type",1);
        firstAddFragment();
    }

    /**
     * 切换Fragment
     */
    public void changeFragment(Fragment to) {
        // Switching to the fragment already shown does nothing. A fragment not yet added is added
        // to R.id.content_fl and shown; an added one is only shown again, so its view and state
        // are kept.
        if (currentContent != to) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!to.isAdded()) {
                transaction.hide(currentContent).add(R.id.content_fl, to).show(to).commit();
            } else {
                transaction.hide(currentContent).show(to).commit();
            }
            currentContent = to;
        }
    }

    /**
     * Adds the starting fragment without hiding anything, since nothing is shown yet, and styles
     * the matching tab.
     */
    private void firstAddFragment(){
        if(type == 1){
            mRHotPackageFragment = new RecommendHotPackageListFragment(this);
            currentContent = mRHotPackageFragment;
            changeTab(1);
        }else{
            mRNewPackageFragment  = new RecommendNewPackageListFragment(this);
            currentContent = mRNewPackageFragment;
            changeTab(2);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content_fl, currentContent).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick({R.id.back_img, R.id.hot_play_txt, R.id.new_play_txt})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.hot_play_txt:
                // currentIndex 1 means the new tab is selected, so tapping hot while hot is
                // already selected does nothing; the new-tab case mirrors this with 0.
                if(currentIndex == 1){
                    changeTab(1);
                    if(mRHotPackageFragment==null){
                        mRHotPackageFragment = new RecommendHotPackageListFragment(this);
                    }
                    changeFragment(mRHotPackageFragment);
                    currentContent = mRHotPackageFragment;
                }
                break;
            case R.id.new_play_txt:
                if(currentIndex == 0){
                    changeTab(2);
                    if(mRNewPackageFragment==null){
                        mRNewPackageFragment = new RecommendNewPackageListFragment(this);
                    }
                    changeFragment(mRNewPackageFragment);
                    currentContent = mRNewPackageFragment;
                }
                break;
        }
    }

    /**
     * Tab 1 maps to currentIndex 0 and any other value to 1; the selected label gets the selected
     * background and primary text color, and the other gets white text.
     */
    private void changeTab(int tab) {
        if (tab == 1) {
            currentIndex = 0;
            hot_play_txt.setBackgroundResource(R.drawable.baby_reward_title_left_selected);
            new_play_txt.setBackgroundResource(R.drawable.baby_reward_title_right_unselect);
            hot_play_txt.setTextColor(getResources().getColor(R.color.primary));
            new_play_txt.setTextColor(getResources().getColor(R.color.white));
        } else {
            currentIndex = 1;
            hot_play_txt.setBackgroundResource(R.drawable.baby_reward_title_left_unselect);
            new_play_txt.setBackgroundResource(R.drawable.baby_reward_title_right_selected);
            hot_play_txt.setTextColor(getResources().getColor(R.color.white));
            new_play_txt.setTextColor(getResources().getColor(R.color.primary));
        }
    }

    /**
     * Builds a new list holding, in input order, only the items whose enabled flag equals 1; datas
     * must not be null, and an empty input gives an empty list.
     */
    private List<RecommendReward> getEnableData(List<RecommendReward> datas){
        List<RecommendReward> returnData = new ArrayList<>();
        Iterator<RecommendReward> iterator = datas.iterator();
        while (iterator.hasNext()) {
            RecommendReward reward = iterator.next();
            if(reward.getIs_enabled() == 1){
                returnData.add(reward);
            }
        }
        return returnData;
    }

}
