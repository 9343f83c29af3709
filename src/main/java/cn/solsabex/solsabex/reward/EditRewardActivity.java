/*
 * Screen for adding or editing a reward. A reward has a name field, an icon picked from a grid
 * dialog and a flower count picked from a sheet of 1 to 200. IS_ADD, which defaults to true,
 * selects the mode; add mode fetches the icon list, uses its first icon as the default, and saves
 * with addUserReward. Edit mode prefills from the launch extras and keeps the starting name and
 * icon in oldName and oldIcon. The text watcher, the icon callback and the count sheet keep
 * ischange current, so saving with no change just finishes; otherwise it calls updateUserReward
 * and returns the edited values to the caller.
 */
package cn.solsabex.solsabex.reward;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.app.BaseActivity;
import cn.solsabex.solsabex.icon.IConController;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.Icon;
import cn.solsabex.solsabex.protocol.response.RecommendReward;
import cn.solsabex.solsabex.reward.adapter.GridAdapter;
import cn.solsabex.solsabex.reward.controller.RewardController;
import cn.solsabex.solsabex.user.User;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.socialize.utils.Log;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.OnClick;
import data53.core.ui.annotation.ViewId;
import data53.core.ui.view.ActionSheetDialog;
import data53.core.ui.view.RewardPicSelectedDialog;

@Layout(R.layout.activity_edit_reward)
public class EditRewardActivity extends BaseActivity {

    /**
     * Intent extra keys shared by the launch methods and onCreate.
     */
    private static final String IS_RECOMMEND = "isRecommend";
    private static final String REWARD_ID = "rewardId";
    private static final String REWARD_NAME = "rewardName";
    private static final String REWARD_ICON = "rewardIcon";
    private static final String REWARD_VCOIN = "rewardVCoin";
    private static final String POSITION = "position";
    public static final String IS_ADD = "isAdd";
    @ViewId(R.id.back_img)
    private ImageView mBackImg;
    @ViewId(R.id.save_txt)
    private TextView mSaveTxt;
    @ViewId(R.id.title_txt)
    private TextView mTitleTxt;
    @ViewId(R.id.reward_edt)
    private EditText mRewardEt;
    @ViewId(R.id.need_folwer_txt)
    private TextView mNeedFolwerTxt;
    @ViewId(R.id.selected_img)
    private ImageView mSelectedImg;
    @ViewId(R.id.need_folwer_rl)
    private RelativeLayout mNeedFolwerRl;
    @ViewId(R.id.selected_pic_rl)
    private RelativeLayout mSelectedPicRl;
    private RecyclerView mRecyclerView;
    private GridAdapter mGridAdapter;
    /**
     * The current icon picker dialog. It is null until first opened and is checked before a new
     * one is built.
     */
    RewardPicSelectedDialog.Builder builder;
    /**
     * Icon list from the server. It stays null until getIcons succeeds, which is why the picker
     * fetches on its first tap.
     */
    private Icon[] icons;
    private boolean mIsAdd;
    /**
     * Icon URL that is saved. It is set from the extra, the first fetched icon or the picker, and
     * save refuses while it is empty.
     */
    private String mIcon;
    private String rewardName;
    private String flowerCount;
    private boolean isRecommend;
    /**
     * Dirty flag read by editReward. It stays false until the user edits the name, picks an icon
     * or picks a count.
     */
    private boolean ischange=false;


    /**
     * List position of the edited reward, -1 from the short launch forms. It is returned unchanged
     * in the edit result.
     */
    private int position = -1;
    private IConController mIConController = new IConController();
    private RewardController mRewardController = new RewardController();

    /**
     * Add-mode shortcut: not recommended, reward id 0, no name or icon, count 0 and position -1.
     */
    public static void launch(Fragment fragment, int requestCode) {
        launch(fragment, requestCode, true, false, 0, null, null, 0, -1);
    }

    public static void launch(Activity activity, int requestCode) {
        launch(activity, requestCode, true, false, 0, null, null, 0, -1);
    }

    public static void launch(Fragment fragment, int requestCode, boolean isAdd,
                              boolean isRecommend, int rewardId, String rewardName, String rewardIcon, int vCoin, int position) {
        Intent intent = new Intent(fragment.getActivity(), EditRewardActivity.class);
        intent.putExtra(IS_ADD, isAdd);
        intent.putExtra(IS_RECOMMEND, isRecommend);
        intent.putExtra(REWARD_ID, rewardId);
        intent.putExtra(REWARD_NAME, rewardName);
        intent.putExtra(REWARD_ICON, rewardIcon);
        intent.putExtra(REWARD_VCOIN, vCoin);
        intent.putExtra(POSITION, position);

        // Started from the fragment, so the result is delivered to that fragment's
        // onActivityResult.
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void launch(Activity activity, int requestCode, boolean isAdd,
                              boolean isRecommend, int rewardId, String rewardName, String rewardIcon, int vCoin, int position) {
        Intent intent = new Intent(activity, EditRewardActivity.class);
        intent.putExtra(IS_ADD, isAdd);
        intent.putExtra(IS_RECOMMEND, isRecommend);
        intent.putExtra(REWARD_ID, rewardId);
        intent.putExtra(REWARD_NAME, rewardName);
        intent.putExtra(REWARD_ICON, rewardIcon);
        intent.putExtra(REWARD_VCOIN, vCoin);
        intent.putExtra(POSITION, position);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PAGE_ID = "05-02";
        // A missing extra means add mode.
        mIsAdd = getIntent().getBooleanExtra(IS_ADD, true);
        position = getIntent().getIntExtra(POSITION, -1);
        if (!mIsAdd) {
            mTitleTxt.setText(getResources().getText(R.string.update_reward_name));
            String name=getIntent().getStringExtra(REWARD_NAME);
            // oldName keeps the full name even when the field shows only the first 12 characters.
            // For example, a 15-character name shows 12, and a later edit is compared against all
            // 15. Edit mode needs a non-null name extra, since length() is called on it.
            oldName=name;
            if(name.length()>12){
                mRewardEt.setText(name.substring(0,12));
            }else{
                mRewardEt.setText(name);
            }
            mRewardEt.setSelection(mRewardEt.getText().length());
            // 9 is used only when the extra is absent; the launch methods always put one.
            mNeedFolwerTxt.setText(getIntent().getIntExtra(REWARD_VCOIN, 9) + "");
            // The icon is shown only for a recommended reward, and a missing extra counts as
            // recommended. Otherwise mIcon stays null, and save asks for an icon until one is
            // picked.
            if (getIntent().getBooleanExtra(IS_RECOMMEND, true)) {
                mIcon = getIntent().getStringExtra(REWARD_ICON);
                oldIcon=mIcon;
                SolsabexApplication.getImageLoader(this).displayImage(mIcon, mSelectedImg, thumbOptions);

            }
        } else {
            // Same read as above. Add mode then loads the icons and takes the first one as the
            // default.
            position = getIntent().getIntExtra(POSITION, -1);
            mTitleTxt.setText(getResources().getText(R.string.add_reward_name));
            getIcons(true);
        }

        // The watcher is added after the prefill, so setting the text above does not mark a
        // change.
        mRewardEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // ischange is true when the name differs from oldName, or when an icon has been
                // picked that differs from oldIcon.
                newName=s.toString();
                // newName stays null until the first edit, and the icon callback treats null as an
                // unchanged name.
                if(oldName.equals(newName)){
                    if(newIcon!=null&&!newIcon.equals(oldIcon)){
                        ischange=true;
                    }else{
                        ischange=false;
                    }
                }else{
                    ischange=true;
                }
            }
        });

        showSoftKeyboard(mRewardEt);

    }

    @OnClick({R.id.back_img, R.id.save_txt, R.id.selected_pic_rl, R.id.need_folwer_rl})
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                // Back closes without setting a result, so the caller gets RESULT_CANCELED.
                hideSoftKeyboard();
                finish();
                break;
            case R.id.save_txt:
                if (!mIsAdd) {
                    editReward();
                } else {
                    addReward();
                }
                break;
            case R.id.selected_pic_rl:
                toShowRewardImg();
                break;
            case R.id.need_folwer_rl:
                showFlowerCountSheet();
                break;
        }
    }

    private void showFlowerCountSheet() {
        final ActionSheetDialog actionSheet = new ActionSheetDialog(this).builder()
                .setTitle("选择所需小花数").setCancelable(true)
                .setCanceledOnTouchOutside(true);

        // Offers counts 1 to 200; which numbers the items from 1, so it is the count picked. A new
        // count is a change like a new name or icon.
        for (int i = 1; i <= 200; i++) {
            actionSheet.addSheetItem("" + i, ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            flowerCount = which + "";
                            ischange = true;

                           mNeedFolwerTxt.setText(flowerCount);
                        }
                    });
        }


        // The label is parsed back to a number and passed to show. In this class it is only set
        // from an int extra or a picked count; Integer.valueOf throws if it holds anything else.
        int position = Integer.valueOf(mNeedFolwerTxt.getText().toString());
        actionSheet.show(position);
    }

    private void toShowRewardImg() {
        // With no icons yet, fetch them. The false flag makes a successful fetch open the picker
        // instead of replacing the default icon.
        if (icons == null) {
            getIcons(false);
        } else {
            showAlertDialog(initRewardImg());
        }
    }

    /**
     * Each call inflates a new dialog body and points mRecyclerView at its list, which
     * showAlertDialog then fills.
     */
    private View initRewardImg() {
        View view = LayoutInflater.from(this).inflate(R.layout.reward_pic_dialog, null);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        return view;

    }

    private void dismiss() {
        if (builder != null) {
            builder.dismiss();
        }
    }

    private String oldName="";
    private String oldIcon="";
    private String newName=null;
    private String newIcon=null;

    public void showAlertDialog(View view) {
        // A dialog is built only when none is showing, so repeated taps do not stack pickers.
        if (builder == null || !builder.isShowing()) {
            builder = new RewardPicSelectedDialog.Builder(this);
            builder.setContentView(view);
            builder.create().show();

            // The adapter gets the icon list and the current mIcon, and its callback receives the
            // chosen URL.
            mGridAdapter = new GridAdapter(this, new GridAdapter.RewardCallback() {
                @Override
                public void callback(String img_url) {
                    newIcon=img_url;
                    mIcon = img_url;
                    Log.e("TAG","ava-showAlertDialog-oldmIcon="+oldIcon+"   newIcon="+newIcon+"  oldName="+oldName+"   newName="+newName);
                    // Mirrors the text watcher: picking the original icon again clears ischange
                    // unless the name was edited away from oldName. For example, with oldIcon A,
                    // picking B sets true; picking A again with no name edit sets false.
                    if(oldIcon.equals(newIcon)){
                        if(newName!=null&&!newName.equals(oldName)){
                            ischange=true;
                        }else{
                            ischange=false;
                        }
                    }else{
                        ischange=true;
                    }
                    SolsabexApplication.getImageLoader(EditRewardActivity.this).displayImage(img_url, mSelectedImg, thumbOptions);
                    // The dialog closes after each pick, so builder.isShowing() is false on the
                    // next tap.
                    dismiss();
                }
            }, icons, mIcon);
            mRecyclerView.setHasFixedSize(false);
            // Icons are laid out four per row.
            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
            mRecyclerView.setAdapter(mGridAdapter);
        }
    }

    private Handler handler;
    //设置显示图片的参数
    private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .build();
    private Runnable runnable;

    private void getIcons(final boolean isFirst) {
        // Requests icons with the argument 3 and leaves failures to DataCallback's default
        // handling. icons then stays null, so the next picker tap fetches again.
        mIConController.getIcons(3, new DataCallback<Icon[]>(this) {
            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                super.failure(error);
            }

            @Override
            public void success(Icon[] data) {
                icons = data;
                if (isFirst) {
                    // The first-load path reads icons[0], so the response must hold at least one
                    // icon.
                    mIcon = icons[0].getIcon_url();
                    SolsabexApplication.getImageLoader(EditRewardActivity.this).displayImage(mIcon, mSelectedImg, thumbOptions);

                } else {
                    showAlertDialog(initRewardImg());
                }
            }
        });
    }

    private void addReward() {
        // The name is trimmed only for this check. A name of only spaces is rejected, but the
        // untrimmed text is what gets sent.
        if (mRewardEt.getText().toString().trim().length() == 0) {
            showAppMsg("请输入奖励名称");
        } else if (TextUtils.isEmpty(mIcon)) {
            showAppMsg("请选择任务图标");
        } else {
            showLoading();
            // The count is parsed from its label, and the reward is attached to the first child's
            // id. Success returns RESULT_OK with no data.
            mRewardController.addUserReward(User.getUser().getFirstBaby().getChild_id(), mIcon, mRewardEt.getText().toString(), Integer.valueOf(mNeedFolwerTxt.getText().toString()), new DataCallback<EmptyResult>(this) {
                @Override
                public void failure(ProtocolCallback.ProtocolError error) {
                    super.failure(error);
                    hideLoading();
                }

                @Override
                public void success(EmptyResult data) {
                    hideLoading();
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }

    private void editReward() {
        if (mRewardEt.getText().toString().trim().length() == 0) {
            showAppMsg("请输入礼物名称");
        } else if (TextUtils.isEmpty(mIcon)) {
            showAppMsg("请选择任务图标");
        } else {
            // Nothing changed: close without sending an update.
            if(!ischange){
                finish();
                return;
            }
            showLoading();
            // The reward id defaults to 0 when the extra is absent. The name is sent as typed and
            // the count is parsed from its label.
            mRewardController.updateUserReward(getIntent().getIntExtra(REWARD_ID, 0), User.getUser().getFirstBaby().getChild_id(), mRewardEt.getText().toString(), mIcon, Integer.valueOf(mNeedFolwerTxt.getText().toString()), new DataCallback<EmptyResult>(this) {
                @Override
                public void failure(ProtocolCallback.ProtocolError error) {
                    super.failure(error);
                    hideLoading();
                }

                @Override
                public void success(EmptyResult data) {
                    hideLoading();
                        // The result echoes the launch position with the saved icon, count and
                        // name. v_coin is put as a String, not an int.
                        Intent intent = new Intent();
                        intent.putExtra("position", position);
                        intent.putExtra("icon", mIcon);
                        intent.putExtra("v_coin", mNeedFolwerTxt.getText().toString());
                        intent.putExtra("name", mRewardEt.getText().toString());
                        setResult(RESULT_OK, intent);
                        finish();

                }
            });
        }
    }

    private void enableReward() {
        // Name and icon are checked only for a non-recommended reward; a missing extra counts as
        // recommended and skips both checks. The request sends the child id, reward id and parsed
        // count, and success returns RESULT_OK with no data.
        if (!getIntent().getBooleanExtra(IS_RECOMMEND, true)) {
            if (mRewardEt.getText().length() == 0) {
                showAppMsg("请输入礼物名称");
                return;
            } else if (TextUtils.isEmpty(mIcon)) {
                showAppMsg("请选择任务图标");
                return;
            }
        }

        showLoading();
        mRewardController.enableRecommendReward(User.getUser().getFirstBaby().getChild_id(), getIntent().getIntExtra(REWARD_ID, 0), Integer.valueOf(mNeedFolwerTxt.getText().toString()), new DataCallback<RecommendReward>(this) {
            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                super.failure(error);
                hideLoading();
            }

            @Override
            public void success(RecommendReward data) {
                hideLoading();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

}
