/*
 * When the confirm view is tapped, sends one exchange request for the sponsor item whose id came
 * as "item_id". It then either returns to the caller or stays open showing the server's message.
 * The caller gets back its own "position" extra unchanged, or -1 if none was passed, so it can
 * update the matching row.
 */
package cn.solsabex.solsabex.reward;

import android.content.Intent;
import android.view.View;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.ToolbarActivity;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.MemberRewardExchangeResult;
import cn.solsabex.solsabex.reward.controller.RewardController;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.OnClick;

/**
 * Claims a sponsor item ("item_id"): confirming exchanges it; when the server reports it exchanged
 * (result 1) the screen answers RESULT_OK with the row's "position", else shows the server's text.
 */
@Layout(R.layout.activity_reword_address)
public class RewordAddressActivity extends ToolbarActivity {

    @OnClick(R.id.tv_confirm)
    private void click(View v) {
        showLoading();
        // item_id defaults to 0 when the extra is missing, and that 0 is sent as is.
        new RewardController().exchange_sponsor_item(getIntent().getIntExtra("item_id", 0),
                new DataCallback<MemberRewardExchangeResult>(this) {
                    @Override
                    public void success(MemberRewardExchangeResult data) {
                        hideLoading();
                        if (data.getExchange_result() == 1) {
                            Intent result = new Intent();
                            result.putExtra("position", getIntent().getIntExtra("position", -1));
                            setResult(RESULT_OK, result);
                            finish();
                        } else {
                            // The screen stays open on a refused exchange, so the user can read
                            // the reason and confirm again.
                            showAppMsg(data.getExchange_result_string());
                        }
                    }

                    @Override
                    public void failure(ProtocolCallback.ProtocolError error) {
                        super.failure(error);
                        hideLoading();
                    }
                });
    }
}
