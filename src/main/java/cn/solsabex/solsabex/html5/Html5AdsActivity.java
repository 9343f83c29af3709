package cn.solsabex.solsabex.html5;

import android.os.Bundle;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.advertisement.AdvertisementController;

import data53.core.ui.annotation.Layout;

/**
 * An advertisement's web page; opening it reports the click for "advertisement_id".
 */
@Layout(R.layout.activity_html5)
public class Html5AdsActivity extends Html5Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AdvertisementController().adClick(getIntent().getIntExtra("advertisement_id", 0));
    }
}
