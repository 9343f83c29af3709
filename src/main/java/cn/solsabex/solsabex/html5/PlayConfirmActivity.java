/*
 * Shows a payment confirmation screen filled from intent extras, then starts payment through
 * WxPayUtile.genPayReq1 with the prepay id, trade number and the price times 100. Tapping confirm
 * clears isPalyCallbackSuccess. The onResume that follows, such as on returning from the payment
 * flow, then asks PackagesController for the payment status of trade_no. A status of 1 sets
 * RESULT_OK and closes the screen; any other result shows a message and leaves the screen open.
 * The static content field holds the most recently created instance for getInstance.
 */
package cn.solsabex.solsabex.html5;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.BaseActivity;
import cn.solsabex.solsabex.html5.play.WxPayUtile;
import cn.solsabex.solsabex.packages.controller.PackagesController;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.RecommendPackageOrder;

import data53.common.util.AppUtil;
import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.ViewId;

import java.util.Random;

@Layout(R.layout.play_confirm_activity)
public class PlayConfirmActivity extends BaseActivity implements View.OnClickListener {
	@ViewId(R.id.play_name_txt)
	private TextView play_name_txt;
	@ViewId(R.id.play_price_txt)
	private TextView play_price_txt;
	@ViewId(R.id.com_name_txt)
	private TextView com_name_txt;
	private PackagesController mController = new PackagesController();
	private String trade_no;
	private String expert_share_url;
	private String titleName = "";
	private String name = "";
	private double price;
	private String contenttxt;
	private RecommendPackageOrder data;
	private int is_contract;
	private String prepay_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set on every onCreate, so getInstance returns the newest instance and null before the
		// first one is created.
		content = this;
		// initData must run first because initView shows the fields it reads from the intent.
		initData();
		initView();
	}

	private static PlayConfirmActivity content;

	public static PlayConfirmActivity getInstance() {
		return content;
	}

	private void initData() {
		// Missing extras fall back to 0 for price and is_contract and to null for the string
		// extras.
		price = getIntent().getDoubleExtra("price", 0);
		titleName = getIntent().getStringExtra("title_name");
		name = getIntent().getStringExtra("name");
		trade_no = getIntent().getStringExtra("trade_no");
		expert_share_url = getIntent().getStringExtra("expert_share_url");
		is_contract = getIntent().getIntExtra("is_contract", 0);
		contenttxt = getIntent().getStringExtra("contract_text");
		prepay_id = getIntent().getStringExtra("prepay_id");
	}

	private void initView() {
		play_name_txt.setText(titleName);
		// The double is concatenated as it stands, so 12.5 shows "¥12.5" and 12.0 shows "¥12.0".
		play_price_txt.setText("¥" + price);
		com_name_txt.setText(name);
		findViewById(R.id.confirm_txt).setOnClickListener(this);
		findViewById(R.id.back_img).setOnClickListener(this);
	}

	private String chageNo() {
		return trade_no.replace("0", "a").replace("3", "c").replace("9", "f");
	}

	private String getSearchNoum() {
		return trade_no.replace("a", "0").replace("c", "3").replace("f", "9");
	}

	/**
	 * 生成随机商户订单号.
	 */
	private String genOutTradNo() {
		return AppUtil.getMD5String(String.valueOf(new Random().nextInt(10000))
				.getBytes());
	}

	/**
	 * Starts true so resumes before any payment attempt skip the status query; nothing in this
	 * class sets it back to true.
	 */
	private boolean isPalyCallbackSuccess = true;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.confirm_txt:
			// Cleared before the payment starts so that the next onResume queries the server for
			// the order status.
			isPalyCallbackSuccess = false;
			toPlay2();
			break;

		default:
			break;
		}
	}

	private void toPlay2() {
		// Converts yuan to fen, rounded, e.g. 12.5 becomes 1250 and 0.29 (28.999... * 100) 29.
		int momery = (int) Math.round(price * 100);
		// The amount goes in as a decimal string, for example "1250" for a price of 12.5.
		WxPayUtile.getInstance(this, "" + momery, expert_share_url, titleName,
				trade_no).genPayReq1(prepay_id);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isPalyCallbackSuccess) {
			return;
		}
		getOrderPaymentStatus();
	}

	private void getOrderPaymentStatus() {
		showLoading();
		mController.get_order_payment_status(trade_no,
				new DataCallback<Integer>(this) {

					@Override
					public void failure(ProtocolCallback.ProtocolError error) {
						// DataCallback's own failure handling runs first, then this screen adds
						// its message and hides the loader.
						super.failure(error);
						showAppMsg("支付失败");
						hideLoading();
					}

					@Override
					public void success(Integer data) {
						// Only 1 counts as paid: the result is set before finish so the calling
						// activity receives RESULT_OK.
						if (data == 1) {
							setResult(RESULT_OK);
							finish();
						} else {
							showAppMsg("支付失败");
						}
						// Called on both branches, as in failure, so the loading indicator is
						// dismissed whatever the server answers.
						hideLoading();
					}
				});
	}
}
