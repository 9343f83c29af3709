package cn.solsabex.solsabex.html5;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import cn.solsabex.solsabex.R;

import data53.core.ui.annotation.Layout;

/**
 * A task tool's web page in the orientation its "screen_direction" names ("landscape", else
 * portrait); in landscape the page fills the screen with a small back button over it.
 */
@Layout(R.layout.activity_html5)
public class Html5LandscapeActivity extends Html5Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean landscape = "landscape".equals(getIntent().getStringExtra("screen_direction"));
        setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        if (landscape) {
            mToolbar.setVisibility(View.GONE);
            h5_ic_back.setVisibility(View.VISIBLE);
        }
    }
}
