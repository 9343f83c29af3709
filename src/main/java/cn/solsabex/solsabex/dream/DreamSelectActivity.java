/*
 * Screen whose layout is bound by the Layout annotation; onCreate only defers to ToolbarActivity
 * and adds no behaviour of its own.
 */
package cn.solsabex.solsabex.dream;

import android.os.Bundle;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.ToolbarActivity;

import data53.core.ui.annotation.Layout;

@Layout(R.layout.activity_dream_select)
public class DreamSelectActivity extends ToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
