/*
 * Gender and birthday are collected through the RadioGroup and a date dialog. checkInfo,
 * getErrMsgRes and save answer the BabySettingFragment contract. save writes the two values into
 * the shared BabyInfo.
 */
package cn.solsabex.solsabex.baby;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.baby.controller.BabyController;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.OnClick;
import data53.core.ui.annotation.ViewId;

import java.util.Calendar;
import java.util.Locale;

/**
 * The new child's gender and birthday ("yyyy-MM-dd", picked from a date dialog), as add_child
 * takes them.
 */
@Layout(R.layout.fragment_baby_info)
public class BabyInfoFragment extends BabySettingFragment {

    @ViewId(R.id.rg_gender)
    private RadioGroup mGenderRg;
    @ViewId(R.id.tv_birthday)
    private TextView mBirthdayTv;

    public static BabyInfoFragment newInstance() {
        return new BabyInfoFragment();
    }

    /**
     * The date dialog opens on today's date.
     */
    @OnClick(R.id.tv_birthday)
    private void click(View v) {
        Calendar c = Calendar.getInstance();
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months start at 0, hence month + 1. Locale.US keeps ASCII digits, and
                // single-digit months and days get a leading zero, so month 0 day 5 is written as
                // "-01-05".
                mBirthdayTv.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public boolean checkInfo() {
        // True only when a gender is checked (-1 means none) and a birthday has been picked.
        return mGenderRg.getCheckedRadioButtonId() != -1 && mBirthdayTv.getText().length() > 0;
    }

    @Override
    public int getErrMsgRes() {
        return R.string.err_baby_info_empty;
    }

    @Override
    public void save(BabyController.BabyInfo info) {
        // gender 1 is a boy, 2 a girl.
        info.gender = mGenderRg.getCheckedRadioButtonId() == R.id.rb_boy ? 1 : 2;
        // Stored exactly as shown, in yyyy-MM-dd.
        info.birthday = mBirthdayTv.getText().toString();
    }
}
