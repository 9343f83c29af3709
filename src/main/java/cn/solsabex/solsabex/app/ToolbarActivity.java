package cn.solsabex.solsabex.app;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import cn.solsabex.solsabex.R;

/**
 * A screen whose layout holds a Toolbar (R.id.toolbar) used as the action bar, with a back arrow.
 */
public class ToolbarActivity extends BaseActivity {

    protected Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // A title set before setSupportActionBar keeps the label from replacing later setTitle calls;
        // a title that the layout gives stands.
        if (mToolbar.getTitle() == null) {
            mToolbar.setTitle(getTitle());
        }
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!onToolbarNavigationClick()) {
                    finish();
                }
            }
        });
    }

    /**
     * Called for the back arrow; return true when handled, false lets the screen close.
     */
    protected boolean onToolbarNavigationClick() {
        return false;
    }
}
