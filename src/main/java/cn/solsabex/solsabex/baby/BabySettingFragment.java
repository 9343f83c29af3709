/*
 * Contract for a setup page: validate, name the error string, then write input into BabyInfo.
 */
package cn.solsabex.solsabex.baby;

import cn.solsabex.solsabex.app.BaseFragment;
import cn.solsabex.solsabex.baby.controller.BabyController;

public abstract class BabySettingFragment extends BaseFragment {
    public abstract boolean checkInfo();

    public abstract int getErrMsgRes();

    public abstract void save(BabyController.BabyInfo info);
}
