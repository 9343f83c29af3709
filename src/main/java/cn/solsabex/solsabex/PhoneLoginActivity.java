/*
 * Two flows share the phone field and checkPhone. The SMS request validates the number, asks the
 * server for a code, and on success starts a countdown that locks the resend label. The bind
 * request validates the number and the code, calls toPhoneBind, and closes the screen on success.
 * The countdown timer in mTime is shared by startCountDown, which replaces it, and onDestroy,
 * which cancels it.
 */
package cn.solsabex.solsabex;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.solsabex.solsabex.app.ToolbarActivity;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.UserInfo;
import cn.solsabex.solsabex.user.User;
import cn.solsabex.solsabex.user.controller.UserController;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.OnClick;
import data53.core.ui.annotation.ViewId;

/**
 * Binds a phone number to the logged-in account (wei_request_type 2): phone and SMS code as on the
 * login screen; on success the stored user is updated and the screen closes.
 */
@Layout(R.layout.activity_phone_login)
public class PhoneLoginActivity extends ToolbarActivity {

    @ViewId(R.id.et_phone)
    private EditText mPhoneEt;
    @ViewId(R.id.et_input_code)
    private EditText mCodeEt;
    @ViewId(R.id.tv_get_code)
    private TextView mGetCodeTv;

    private UserController mController = new UserController();
    private CountDownTimer mTime;

    /**
     * Both buttons go to this one method, which picks the action by the clicked view's id.
     */
    @OnClick({R.id.tv_get_code, R.id.btn_login})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.tv_get_code:
                requestSms();
                break;
            case R.id.btn_login:
                requestBind();
                break;
        }
    }

    /**
     * True only for 11 digits starting with 1: "12345678901" passes, but "1234567890" (10 digits)
     * and "22345678901" fail. Each failure shows a single toast, the empty message or the format
     * message.
     */
    private boolean checkPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.err_phone_empty, Toast.LENGTH_SHORT).show();
        } else if (!phone.matches("^1[0-9]{10}$")) {
            Toast.makeText(this, R.string.err_phone_format, Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    private void requestSms() {
        String phone = mPhoneEt.getText().toString();
        if (checkPhone(phone)) {
            // The loading dialog stays up until one of the callbacks hides it.
            showLoading();
            mController.loginCode(phone, new DataCallback<EmptyResult>(this) {
                @Override
                public void failure(ProtocolCallback.ProtocolError error) {
                    super.failure(error);
                    hideLoading();
                }

                @Override
                public void success(EmptyResult data) {
                    hideLoading();
                    // The countdown starts only after the server accepts, so after a failed
                    // request the label stays enabled for another try.
                    startCountDown();
                }
            });
        }
    }

    private void requestBind() {
        String phone = mPhoneEt.getText().toString();
        String code = mCodeEt.getText().toString();
        // Checks run in order, phone first and then code, and stop at the first failure so only
        // one toast shows.
        if (!checkPhone(phone)) {
            return;
        }
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, R.string.err_sms_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading();
        // toPhoneBind stores the returned user itself.
        mController.toPhoneBind(phone, code, new DataCallback<UserInfo>(this) {
            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                super.failure(error);
                hideLoading();
            }

            @Override
            public void success(UserInfo data) {
                hideLoading();
                // On failure the screen stays open with DataCallback's toast, so the user can
                // correct the code and try again.
                User.getUser().noticeUserInfo();
                finish();
            }
        });
    }

    private void startCountDown() {
        // The previous timer is cancelled so two timers never write to the same label.
        if (mTime != null) {
            mTime.cancel();
        }
        // 60000 ms in total with a tick every 1000 ms.
        mTime = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mGetCodeTv.setEnabled(false);
                // Whole seconds left: millisUntilFinished 59400 shows 59.
                mGetCodeTv.setText(String.format(getString(R.string.login_code_count_down), millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                mGetCodeTv.setText(R.string.login_code_resend);
                mGetCodeTv.setEnabled(true);
            }
        };
        mTime.start();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so its ticks no longer touch the views of a destroyed screen.
        if (mTime != null) {
            mTime.cancel();
        }
        super.onDestroy();
    }
}
