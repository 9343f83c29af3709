/*
 * Phone-and-SMS-code login screen. Tapping get-code validates the phone and calls
 * UserController.loginCode; on success it starts a 60-second countdown that disables that view and
 * shows the remaining seconds. Tapping login validates both fields and calls UserController.login.
 * On success it opens the baby setting screen or the main tab, depending on
 * User.getUser().checkBaby(), then finishes. A global layout listener moves the input block up
 * while the keyboard appears to be open and back when it closes.
 */
package cn.solsabex.solsabex.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.MainTabActivity;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.BaseActivity;
import cn.solsabex.solsabex.baby.BabySettingActivity;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.UserInfo;
import cn.solsabex.solsabex.user.controller.UserController;

import data53.common.util.AppUtil;
import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.OnClick;
import data53.core.ui.annotation.ViewId;

@Layout(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

	@ViewId(R.id.et_input_code)
	TextView mCodeEt;

	@ViewId(R.id.et_phone)
	EditText mPhoneEt;

	@ViewId(R.id.tv_get_code)
	TextView mGetCodeTv;

	@ViewId(R.id.iv_login_bg_tip)
	ImageView mLoginBgTipIv;

	@ViewId(R.id.ll_login_edit_layout)
	LinearLayout mLoginEditLayoutLl;

	UserController mController = new UserController();

	/**
	 * Set in onCreate and cleared in onDestroy only if it still points at this activity, so a
	 * newer instance created before the old one is destroyed keeps its reference.
	 */
	private static LoginActivity mInstance;

	public static LoginActivity getInstance() {
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		listenerSoftInput();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from writing to this activity's views after it is
		// destroyed.
		if (mTime != null) {
			mTime.cancel();
		}
		if (mInstance == this) {
			mInstance = null;
		}
	}

	@OnClick(value = {R.id.tv_get_code, R.id.btn_login, R.id.tv_tip})
	public void click(View v) {
		switch (v.getId()) {
			case R.id.tv_get_code:
				requestSms();
				break;
			case R.id.btn_login:
				requestLogin();
				break;
			case R.id.tv_tip: {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("用户协议");
				builder.setMessage(R.string.agreement);
				// A null listener still closes the dialog when the button is pressed.
				builder.setPositiveButton("确认", null);
				builder.show();
				break;
			}
		}
	}

	/**
	 * Shows one toast for the first failing rule and returns false. An empty field is checked
	 * before the format.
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

	/**
	 * Only emptiness is checked; length and characters of the code are left to the server.
	 */
	private boolean checkSms(String sms) {
		if (TextUtils.isEmpty(sms)) {
			Toast.makeText(this, R.string.err_sms_empty, Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}
		return false;
	}

	private void requestSms() {
		String phone = mPhoneEt.getText().toString();
		if (checkPhone(phone)) {
			showLoading();
			// The countdown starts only after the server accepts the request. A failure runs the
			// base callback's handling first, then hides the loading view.
			mController.loginCode(phone, new DataCallback<EmptyResult>(this) {
				@Override
				public void failure(ProtocolCallback.ProtocolError error) {
					super.failure(error);
					hideLoading();
				}

				@Override
				public void success(EmptyResult data) {
					hideLoading();
					startCountDown();
				}
			});
		}
	}


	private void requestLogin() {
		String code = mCodeEt.getText().toString();
		String phone = mPhoneEt.getText().toString();
		// Short-circuit: the code is checked only when the phone is valid, so at most one toast
		// appears.
		if (checkPhone(phone) && checkSms(code)) {
			showLoading();
			mController.login(phone, code, new DataCallback<UserInfo>(this) {
				@Override
				public void failure(ProtocolCallback.ProtocolError error) {
					super.failure(error);
					hideLoading();
				}

				@Override
				public void success(UserInfo data) {
					hideLoading();

					if (User.getUser().checkBaby()) {
						startActivity(new Intent(LoginActivity.this, BabySettingActivity.class));
					} else {
						startActivity(new Intent(LoginActivity.this, MainTabActivity.class));
					}
					// Finishing removes the login screen, so Back from the next screen does not
					// return here.
					finish();
				}
			});
			onLoginSuccess();
		}
	}

	private void onLoginSuccess() {
	}

	TimeCount mTime;
	/**
	 * Countdown length: 60 000 ms, ticking every 1000 ms.
	 */
	private static final int MAX_MS = 60 * 1000;

	private void startCountDown() {
		// Cancelling any running timer keeps two timers from writing to the label at once when a
		// code is requested again.
		if (mTime != null) {
			mTime.cancel();
			mTime = null;
		}
		mTime = new TimeCount(MAX_MS, 1000);
		mTime.start();
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the view is re-enabled with the resend text.
			mGetCodeTv.setText(R.string.login_code_resend);
			mGetCodeTv.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The first tick disables the view, so no further code can be requested until
			// onFinish.
			if (mGetCodeTv.isEnabled()) {
				mGetCodeTv.setEnabled(false);
			}
			String count = getResources().getString(R.string.login_code_count_down);
			// The format string receives whole seconds left, truncated: 59 400 ms gives 59.
			count = String.format(count, millisUntilFinished / 1000);
			mGetCodeTv.setText(count);
		}
	}


	private void listenerSoftInput() {
		// Measured against R.id.sv; the listener stays registered for the activity's lifetime.
		final View activityRootView = findViewById(R.id.sv);

		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// a large height difference means the soft keyboard is shown
				int heightDiff = activityRootView.getRootView().getHeight()
					- activityRootView.getHeight();
				// The threshold is 100 raw pixels, not dp, so its meaning varies with screen
				// density.
				if (heightDiff > 100) {
					// 316 / 2 is the integer 158 before AppUtil.dp2Px converts it. If that yields
					// 316, the top margin becomes -158.
					int offSet = AppUtil.dp2Px(LoginActivity.this, 316 / 2);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLoginEditLayoutLl.getLayoutParams();
					// Setting the same margin again would lay out again and call this listener forever.
					if (params.topMargin == -offSet / 2) return;
					params.setMargins(0, -offSet / 2, 0, 0);
					// 设置新参数
					mLoginEditLayoutLl.setLayoutParams(params);
					mLoginEditLayoutLl.invalidate();
				} else {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLoginEditLayoutLl.getLayoutParams();
					int offSet = AppUtil.dp2Px(LoginActivity.this, 60 / 2);
					// Same guard as above: without it, resetting an already zero margin would
					// re-layout and fire this listener again.
					if (params.topMargin == 0) return;
					params.setMargins(0, 0, 0, 0);
					// 设置新参数
					mLoginEditLayoutLl.setLayoutParams(params);
					mLoginEditLayoutLl.invalidate();
				}
			}
		});
	}
}
