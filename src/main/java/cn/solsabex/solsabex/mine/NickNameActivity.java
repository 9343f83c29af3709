/*
 * Edits one nickname, either the first baby's or the signed-in user's, chosen by the isBaby extra
 * that launch sets. onCreate pre-fills the field from User and opens the keyboard. The toolbar
 * save action calls updateNickname, which sends the change through BabyController or
 * UserController. On success it closes the screen and calls the matching User notice method.
 */
package cn.solsabex.solsabex.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.ToolbarActivity;
import cn.solsabex.solsabex.baby.controller.BabyController;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.ChildrenInfo;
import cn.solsabex.solsabex.protocol.response.UserInfo;
import cn.solsabex.solsabex.user.User;
import cn.solsabex.solsabex.user.controller.UserController;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.ViewId;

@Layout(R.layout.activity_nick_name)
public class NickNameActivity extends ToolbarActivity {
    @ViewId(R.id.et_nickname)
    private EditText mNicknameEt;

    /**
     * Callers pick the mode here; starting the activity without the extra falls into baby mode,
     * because both reads of it default to true.
     */
    public static void launch(Context c, boolean isBaby) {
        Intent intent = new Intent(c, NickNameActivity.class);
        intent.putExtra("isBaby", isBaby);
        c.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("isBaby", true)) {
            PAGE_ID = "06-03";
            mNicknameEt.setText(User.getUser().getFirstBaby().getNickname());
            // Moves the cursor to the end of the pre-filled name so typing appends to it.
            mNicknameEt.setSelection(User.getUser().getFirstBaby().getNickname().length());
        } else {
            PAGE_ID = "06-06";
            mNicknameEt.setText(User.getUser().getUserInfo().getNickname());
            mNicknameEt.setSelection(User.getUser().getUserInfo().getNickname().length());
        }
        // The clear icon only empties the field; nothing is saved until the menu action.
        findViewById(R.id.iv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNicknameEt.getText().clear();
            }
        });

        // 调出软键盘
        showSoftKeyboard(mNicknameEt);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_nick_name, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Returns true only for the save item, so the system stops looking for another handler.
        if (item.getItemId() == R.id.action_nickname) {
            updateNickname();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void updateNickname() {
        // A name of only whitespace is rejected, but a valid name is sent untrimmed, so any
        // leading or trailing spaces are kept.
        if (mNicknameEt.getText().toString().trim().length() == 0) {
            showAppMsg("请输入昵称");
            return;
        }
        showLoading();
        if (getIntent().getBooleanExtra("isBaby", true)) {
            // Id, birthday and gender are copied from the current first baby, so the update
            // changes only the nickname.
            BabyController.BabyInfo info = new BabyController.BabyInfo();
            info.id = User.getUser().getFirstBaby().getChild_id();
            info.birthday = User.getUser().getFirstBaby().getBirthday();
            info.nickName = mNicknameEt.getText().toString();
            info.gender = User.getUser().getFirstBaby().getGender();
            new BabyController().requestUpdateChild(info, new DataCallback<UserInfo>(this) {

                @Override
                public void failure(ProtocolCallback.ProtocolError error) {
                    // The superclass handles the error first; the screen stays open with the typed
                    // text so the user can retry.
                    super.failure(error);
                    hideLoading();
                }

                @Override
                public void success(UserInfo data) {
                    hideLoading();
                    finish();
                    User.getUser().noticeChildInfo();
                }
            });

        } else {
            UserInfo info = User.getUser().getUserInfo();
            ChildrenInfo cinfo = User.getUser().getFirstBaby();

            // The nickname is the only new value; location, child id and relationship are resent
            // from the current records, and the second argument is passed as null.
            new UserController().updateMember(mNicknameEt.getText().toString(), null,
                    info.getLocation(), cinfo.getChild_id(), cinfo.getRelationship(),
                    new DataCallback<UserInfo>(this) {
                        @Override
                        public void failure(ProtocolCallback.ProtocolError error) {
                            super.failure(error);
                            hideLoading();
                        }

                        @Override
                        public void success(UserInfo data) {
                            hideLoading();
                            finish();
                            User.getUser().noticeUserInfo();
                        }
                    });
        }


    }
}
