package cn.solsabex.solsabex.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.solsabex.solsabex.app.controller.SolsabexController;

import data53.core.ui.annotation.Layout;

/**
 * Inflates the @Layout, injects @ViewId fields and binds @OnClick methods before onViewCreated;
 * loading and toasts go through the hosting BaseActivity.
 */
public class BaseFragment extends Fragment {

    /** Page identifier set by each fragment. */
    public String PAGE_ID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Layout layout = getClass().getAnnotation(Layout.class);
        if (layout == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        View view = inflater.inflate(layout.value(), container, false);
        BaseActivity.inject(this, view);
        return view;
    }

    public void showLoading() {
        if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).showLoading();
    }

    public void hideLoading() {
        if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).hideLoading();
    }

    public void showAppMsg(String msg) {
        if (getActivity() != null) Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /** A page with a PAGE_ID reports when it is entered (1) and left (2). */
    @Override
    public void onResume() {
        super.onResume();
        if (PAGE_ID != null) new SolsabexController().statistics_interface_stay_time(PAGE_ID, 1);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (PAGE_ID != null) new SolsabexController().statistics_interface_stay_time(PAGE_ID, 2);
    }
}
