/*
 * Opens an event's web page through the base Html5Activity. launch builds the intent with the url
 * and sets isshow and is_share to false. loadPage then either passes the url straight to the base
 * loader, or first fetches the event detail through RewardController and loads its homepage url.
 * The loading indicator is hidden when that request succeeds or fails.
 */
package cn.solsabex.solsabex.html5;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.SolsabexActivityDetail;
import cn.solsabex.solsabex.reward.controller.RewardController;

import data53.core.ui.annotation.Layout;

/**
 * An activity's (event's) web page: the "url" extra, or the homepage of "activity_id" when no url
 * is given.
 */
@Layout(R.layout.activity_html5)
public class Html5ActivityActivity extends Html5Activity {

    /**
     * PAGE_ID is added only when it is non-null and non-empty, so a blank id leaves the extra
     * absent rather than empty.
     */
    public static void launch(Context c, String url, String PAGE_ID) {
        Intent intent = new Intent(c, Html5ActivityActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isshow", false);
        intent.putExtra("is_share", false);
        if (PAGE_ID != null && !"".equals(PAGE_ID)) {
            intent.putExtra("PAGE_ID", PAGE_ID);
        }
        c.startActivity(intent);
    }

    @Override
    protected void loadPage(String url) {
        int activity_id = getIntent().getIntExtra("activity_id", 0);
        // The base loader is used when a url exists or no id was given, since the extra defaults
        // to 0. For example, url "" with activity_id 7 takes the detail path, while url "" with no
        // id passes the empty url on unchanged.
        if (!TextUtils.isEmpty(url) || activity_id == 0) {
            super.loadPage(url);
            return;
        }
        showLoading();
        new RewardController().getActivityDetail(activity_id, new DataCallback<SolsabexActivityDetail>(this) {
            @Override
            public void success(SolsabexActivityDetail data) {
                hideLoading();
                load(data.getHomepage_url());
            }

            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                super.failure(error);
                hideLoading();
            }
        });
    }
}
