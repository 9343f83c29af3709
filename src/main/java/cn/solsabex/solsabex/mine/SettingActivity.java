/*
 * Settings screen that routes taps to logout, feedback and about, and also holds an agreement
 * dialog and a server version check. Logout asks for confirmation, then signs out and restarts at
 * the login screen in a fresh task. The version check turns the local and server version names
 * into numbers with AppUtil.versionNumber. It offers the update link only when the server's number
 * is higher.
 */
package cn.solsabex.solsabex.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import cn.solsabex.solsabex.user.LoginActivity;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.BaseActivity;
import cn.solsabex.solsabex.http.HttpClient;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.UpdateProtocol;
import cn.solsabex.solsabex.protocol.response.NewApp;
import cn.solsabex.solsabex.user.controller.UserController;

import data53.common.util.AppUtil;
import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.OnClick;

import retrofit.client.Response;

@Layout(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {
    /**
     * Service proxy created once per activity instance, when fields are initialised, and reused by
     * checkUpdate.
     */
    private UpdateProtocol mUpdateProtocol = HttpClient.getInstance().getService(UpdateProtocol.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PAGE_ID = "06-09";
    }

    @OnClick({R.id.back_img, R.id.tv_loginout, R.id.rl_feedback, R.id.rl_about_group})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                // Tapping the back image simply finishes this screen.
                finish();
                break;
            case R.id.tv_loginout:
                loginOut();
                break;
            case R.id.rl_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.rl_about_group:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            default:
                break;
        }
    }

    private void loginOut() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_tip_title);
        builder.setMessage("确定退出登录吗?");
        builder.setPositiveButton("离开", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Signs out before the login screen is started.
                new UserController().loginOut();
                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK drops every activity in the task, so Back from the
                // login screen cannot return to signed-in screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        // A null listener means Cancel only closes the dialog.
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private void showAgreement() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("用户协议");
        builder.setMessage(R.string.agreement);
        builder.setPositiveButton("确认", null);
        builder.show();
    }

    /**
     * Compares versions part by part (AppUtil.versionNumber), so "1.10.0" is above "1.2.0".
     */
    private void checkUpdate() {

        showLoading();
        mUpdateProtocol.updateCheck(new ProtocolCallback<NewApp>() {
            @Override
            public void failure(ProtocolError error) {
                // Any request failure is reported as no new version being available, not as an
                // error.
                showAppMsg("暂时没有最新版本");
                hideLoading();
            }

            @Override
            public void success(final NewApp newApp, Response response) {
                hideLoading();


                String curVersionName = AppUtil.getVersionName(SettingActivity.this);
                if (TextUtils.isEmpty(curVersionName)) {
                    // An empty local version name falls back to 1.0.0, so the comparison still has
                    // a number.
                    curVersionName = "1.0.0";
                }
                long curVersionNameNumber = AppUtil.versionNumber(curVersionName);
                // A null server version is compared as 0 instead of being passed to versionNumber.
                long serverVersionNameNumber = 0;
                if (newApp.getVersion() != null) {
                    serverVersionNameNumber = AppUtil.versionNumber(newApp.getVersion());
                }
                // 版本更新的判断
                if (curVersionNameNumber < serverVersionNameNumber) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                    builder.setTitle(R.string.app_tip_title);
                    builder.setMessage(newApp.getHistory());
                    builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the update URL with whatever app handles ACTION_VIEW for it.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newApp.getUpdate_url()));
                            startActivity(intent);
                        }
                    });
                    // Update type 2 drops the later button and makes the dialog non-cancelable, so
                    // Back or an outside tap cannot dismiss it; any other type can be postponed.
                    if (newApp.getUpdate_type() != 2) {
                        builder.setNegativeButton("稍后再说", null);
                    } else {
                        builder.setCancelable(false);
                    }
                    builder.show();
                }
            }
        });
    }
}
