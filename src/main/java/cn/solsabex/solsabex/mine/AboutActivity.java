/*
 * Shows the about screen inside the shared toolbar activity and draws the about text underlined.
 */
package cn.solsabex.solsabex.mine;

import android.graphics.Paint;
import android.os.Bundle;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.ToolbarActivity;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.ViewId;

@Layout(R.layout.activity_about)
public class AboutActivity extends ToolbarActivity {
    @ViewId(R.id.tv_about)
    private TextView mAboutTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setFlags replaces all paint flags with the underline flag rather than adding it to the
        // existing ones.
        mAboutTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }
}
