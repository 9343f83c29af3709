/*
 * Nickname page of the baby setup flow, used through the BabySettingFragment contract. The host
 * asks checkInfo whether the field has any text. If it doesn't, the host shows the string from
 * getErrMsgRes; if it does, it calls save, which copies the text into the shared BabyInfo.
 */
package cn.solsabex.solsabex.baby;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.baby.controller.BabyController;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.ViewId;

@Layout(R.layout.fragment_baby_nickname)
public class BabyNicknameFragment extends BabySettingFragment {

    @ViewId(R.id.et_baby_nickname)
    private EditText mBabyNickname;

    public static BabyNicknameFragment newInstance() {
        return new BabyNicknameFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBabyNickname.addTextChangedListener(new TextWatcher() {
            boolean isChange;

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public boolean checkInfo() {
        // Any character counts, so a nickname made only of spaces passes.
        return mBabyNickname.getText().length() > 0;
    }

    @Override public int getErrMsgRes() {
        return R.string.err_baby_nickname_empty;
    }

    @Override
    public void save(BabyController.BabyInfo info) {
        // Stored exactly as typed, with no trimming; checkInfo should have passed first.
        info.nickName = mBabyNickname.getText().toString();
    }
}
