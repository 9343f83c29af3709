/*
 * Opens a product's shop url in the shared Html5Activity page; launch passes the url with isshow
 * and is_share set to false and starts the page from the given activity.
 */
package cn.solsabex.solsabex.html5;

import android.app.Activity;
import android.content.Intent;

import cn.solsabex.solsabex.R;

import data53.core.ui.annotation.Layout;

/**
 * A related product's shop page.
 */
@Layout(R.layout.activity_html5)
public class Html5ProductActivity extends Html5Activity {

    public static void launch(Activity act, String shopUrl) {
        Intent intent = new Intent(act, Html5ProductActivity.class);
        intent.putExtra("url", shopUrl);
        intent.putExtra("isshow", false);
        intent.putExtra("is_share", false);
        act.startActivity(intent);
    }
}
