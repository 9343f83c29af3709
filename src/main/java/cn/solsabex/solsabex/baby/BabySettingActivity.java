/*
 * Hosts the baby setup screen. onCreate puts a BabyInfoFragment into fl_content. The complete menu
 * action validates that fragment, has it fill mInfo, then sends mInfo through
 * BabyController.addChild. On success it opens MainTabActivity and finishes; on a failed check it
 * shows the fragment's error string and stays.
 */
package cn.solsabex.solsabex.baby;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.MainTabActivity;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.BaseActivity;
import cn.solsabex.solsabex.baby.controller.BabyController;
import cn.solsabex.solsabex.protocol.response.UserInfo;

import data53.core.ui.annotation.Layout;

@Layout(R.layout.activity_baby_setting)
public class BabySettingActivity extends BaseActivity {
    /**
     * Held as the abstract base, so the menu handler relies only on checkInfo, getErrMsgRes and
     * save.
     */
    private BabySettingFragment mFragment;

    /**
     * One object reused across taps, so values saved by an earlier attempt stay in it.
     */
    private BabyController.BabyInfo mInfo = new BabyController.BabyInfo();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        mFragment = BabyInfoFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, mFragment).commit();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_baby_setting, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.action_complete:
                // A failed check breaks out before save, so mInfo is untouched and no request is
                // sent.
                if (!mFragment.checkInfo()) {
                    showAppMsg(getString(mFragment.getErrMsgRes()));
                    break;
                }
                mFragment.save(mInfo);
                // Only success is overridden, so a failed request leaves the user on this screen.
                new BabyController().addChild(mInfo, new DataCallback<UserInfo>(this) {
                    @Override
                    public void success(UserInfo data) {
                        startActivity(new Intent(BabySettingActivity.this, MainTabActivity.class));
                        finish();
                    }
                });
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }
}
