/*
 * Inflates through BaseFragment and then keeps the toolbar from the inflated view in mToolbar.
 */
package cn.solsabex.solsabex.app;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.solsabex.solsabex.R;

/**
 * A fragment whose layout holds a Toolbar (R.id.toolbar).
 */
public class ToolbarFragment extends BaseFragment {

    protected Toolbar mToolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Set before onCreateView returns, so subclasses can use mToolbar from onViewCreated; it
        // is null when the layout has no R.id.toolbar.
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        return view;
    }
}
