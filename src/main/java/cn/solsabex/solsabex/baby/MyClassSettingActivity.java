/*
 * Settings page for one class of the user's first baby, whose id arrives in the classid extra.
 * onCreate loads the ClassSetting, and its auto_enable_task flag drives the switch. A user toggle
 * writes the new value locally at once and sends it through updateClassSetting, which restores the
 * old flag value if the request fails. Quitting goes through a confirmation dialog to quit_class,
 * which stores the returned user info and hands type_action 2 back to the caller.
 */
package cn.solsabex.solsabex.baby;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.BaseActivity;
import cn.solsabex.solsabex.baby.controller.BabyController;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.ClassSetting;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.UserInfo;
import cn.solsabex.solsabex.user.User;
import cn.solsabex.solsabex.view.UISwitchButton;

import com.umeng.socialize.utils.Log;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.OnClick;
import data53.core.ui.annotation.ViewId;
import data53.core.ui.util.RecycleViewHelper;

@Layout(R.layout.my_class_setting_activity)
public class MyClassSettingActivity extends BaseActivity
{

    @ViewId(R.id.title_txt)
    private TextView title;
    @ViewId(R.id.tv_quit_class)
    private TextView quitclass_txt;
    @ViewId(R.id.switch1)
    public UISwitchButton classSwitch;
    private RecycleViewHelper.PageNumberOnLastItemVisibleListener mLastItemVisibleListener;
    private BabyController controller = new BabyController();
    private int classid = -1;
    private ClassSetting mClassSetting;
    boolean isFirst =true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    
        PAGE_ID = "07-04";
        // Without the extra, -1 stays and is sent to the server as is.
        classid = getIntent().getIntExtra("classid", classid);
        initView();
        getClassSetting();

    }
    @Override
    public void onBackPressed()
    {
        // RESULT_OK with no data, unlike a quit, which adds type_action.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
    public void quitClassDialog()
    {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.app_tip_title);
        builder.setMessage("您确认要退出该王班级吗?");
        builder.setPositiveButton("退出", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Only the positive button acts; the negative one just closes the dialog.
                quitClass();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();


    }

    private void updateClassSetting(final int status)
    {
        // The loading indicator is hidden in both callbacks.
        showLoading();
        controller.update_class_setting(User.getUser().getFirstBaby().getChild_id(), classid, status, new DataCallback<EmptyResult>(this) {
            @Override
            public void success(EmptyResult data)
            {
                hideLoading();
            }

            @Override
            public void failure(ProtocolCallback.ProtocolError error)
            {
                super.failure(error);
                // Puts back the flag value from before the toggle: a failed switch-on (status 1)
                // restores 0, and any other status restores 1.
                if (status == 1){
                mClassSetting.setAuto_enable_task(0);}else{
                    mClassSetting.setAuto_enable_task(1);
                }
                hideLoading();
            }
        });


    }
    private void quitClass()
    {
        showLoading();

        controller.quit_class(User.getUser().getFirstBaby().getChild_id(), classid, new DataCallback<UserInfo>(this)
        {
            @Override
            public void success(UserInfo data)
            {
                // The user info is updated before the result is set and the activity finishes.
                User.getUser().updateUserInfo(data);
                Intent intent = new Intent();
                intent.putExtra("type_action",2);
                setResult(RESULT_OK,intent);
                finish();
            }

            @Override
            public void failure(ProtocolCallback.ProtocolError error)
            {
                super.failure(error);
                // Loading is hidden only here; on success the activity finishes instead.
                hideLoading();
            }
        });


    }

    private void getClassSetting()
    {
        showLoading();
        controller.getClassSetting(User.getUser().getFirstBaby().getChild_id(),classid,new DataCallback<ClassSetting>(this)
        {
            @Override
            public void success(ClassSetting data)
            {
                // Set first so the change listener finds a non-null setting. Only a flag of 0
                // toggles the switch, once, so the screen shows off only if the switch started on.
                mClassSetting = data;

                if (data.getAuto_enable_task()==0){
                        classSwitch.toggle();}
                hideLoading();
            }

            @Override
            public void failure(ProtocolCallback.ProtocolError error)
            {
                super.failure(error);
                hideLoading();
            }
        });

    }

    @Override
    protected void onResume()
    {

        super.onResume();
    }

    private void initView()
    {
        classSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (mClassSetting == null) {
                    // The setting hasn't come (or failed to): the tap is undone.
                    buttonView.setChecked(!isChecked);
                    return;
                }
                boolean ischenk = false;
                if (mClassSetting.getAuto_enable_task() == 1){//代表开

                    ischenk = true;
                }


                Log.e("TAG", "dbg-onCheckedChanged--ischenk=" + ischenk + "   isChecked=" + isChecked);
                // A state that already matches the stored flag sends nothing, as with the toggle
                // made while loading. For example, flag 0 with isChecked false does nothing.
                if ((!isChecked && mClassSetting.getAuto_enable_task() ==0) || (isChecked && mClassSetting.getAuto_enable_task() ==1))
                {

                    Log.e("TAG", "dbg-onCheckedChanged--ischenk111111=" + ischenk + "   isChecked=" + isChecked);
                }
                else
                {
                 // The flag is changed before the request, so a repeat callback for the same state
                 // matches and is skipped. updateClassSetting restores the flag if the request
                 // fails.
                 if (isChecked){
                     //是开启
                     mClassSetting.setAuto_enable_task(1);
                     updateClassSetting(1);

                 }else{
                     //关闭
                     mClassSetting.setAuto_enable_task(0);
                     updateClassSetting(0);

                 }

                }

            }
        });

    }



    @OnClick({R.id.back_img, R.id.tv_quit_class})
    public void click(View v)
    {
        switch (v.getId())
        {
            case R.id.back_img:
                // Same result as the back key, so both exits look alike to the caller.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.tv_quit_class:
                quitClassDialog();
                break;

            default:
                break;
        }
    }
}
