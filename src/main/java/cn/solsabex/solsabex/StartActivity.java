package cn.solsabex.solsabex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.solsabex.solsabex.baby.BabySettingActivity;
import cn.solsabex.solsabex.user.LoginActivity;
import cn.solsabex.solsabex.user.User;

/**
 * Launcher: login when no one is logged in, baby setup when there is no child, else the main tabs.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<?> next = !User.getUser().isLogin() ? LoginActivity.class
                : User.getUser().checkBaby() ? BabySettingActivity.class : MainTabActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
