package cn.solsabex.solsabex.baby;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.BaseActivity;
import cn.solsabex.solsabex.baby.controller.BabyController;

import data53.core.ui.annotation.Layout;

@Layout(R.layout.activity_baby_setting)
public class BabySettingActivity extends BaseActivity {
    private BabySettingFragment mFragment;

    private BabyController.BabyInfo mInfo = new BabyController.BabyInfo();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = BabyInfoFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, mFragment).commit();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.action_complete:

                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }
}
