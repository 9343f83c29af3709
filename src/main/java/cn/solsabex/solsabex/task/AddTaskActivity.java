/*
 * Lets the user name a new task for the current child, pick its icon from a row fetched from the
 * server, and create it. refresh empties and refills the icon row when the screen starts and on
 * each pull. createImg wires each icon so a tap enlarges it, shrinks the others and stores its URL
 * in mIcon. addTask checks that a name and an icon are set before calling the server, then
 * announces the new task, returns RESULT_OK and closes.
 */
package cn.solsabex.solsabex.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.ToolbarActivity;
import cn.solsabex.solsabex.icon.IConController;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.Icon;
import cn.solsabex.solsabex.task.controller.TaskController;
import cn.solsabex.solsabex.user.TaskChangeManager;
import cn.solsabex.solsabex.user.User;

import com.baoyz.widget.PullRefreshLayout;
import com.bumptech.glide.Glide;

import data53.common.util.AppUtil;
import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.ViewId;

@Layout(R.layout.activity_add_task)
public class AddTaskActivity extends ToolbarActivity {


    @ViewId(R.id.ll_icons)
    private LinearLayout mIconsLl;

    @ViewId(R.id.et_task_name)
    private EditText mTaskNameEt;

    @ViewId(R.id.refresh)
    private PullRefreshLayout mRefresh;

    /**
     * URL of the most recently tapped icon, sent as the task's icon; null until the user taps one.
     */
    private String mIcon;

    /**
     * Starts this screen for a result; after a task is created the caller receives RESULT_OK under
     * the given request code.
     */
    public static void launch(Activity act, int code) {
        Intent intent = new Intent(act, AddTaskActivity.class);
        act.startActivityForResult(intent, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading overlay covers the first fetch, and both callbacks in refresh hide it.
        showLoading();
        refresh();
        mRefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_task, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = true;
        switch (id) {
            case R.id.action_add_task:
                addTask();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void refresh() {
        // The row is emptied before the request, so repeated refreshes do not add a second set of
        // icons.
        mIconsLl.removeAllViews();
        new IConController().getIcons(1, new DataCallback<Icon[]>(this) {
            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                super.failure(error);
                mRefresh.setRefreshing(false);
                hideLoading();
            }

            @Override
            public void success(Icon[] data) {
                mRefresh.setRefreshing(false);
                hideLoading();
                // Each view is added before Glide loads into it, so the row keeps the server's
                // order however the image loads finish.
                for (Icon icon : data) {
                    ImageView img = createImg(icon.getIcon_url());
                    mIconsLl.addView(img);
                    Glide.with(AddTaskActivity.this).load(icon.getIcon_url()).centerCrop().crossFade().into(img);
                }
            }
        });
    }

    private ImageView createImg(final String icon) {
        final ImageView img = new ImageView(this);
        // Each icon is a 50dp square with 10dp padding on every side; dp2Px converts these sizes
        // to pixels for the screen.
        img.setLayoutParams(new LinearLayout.LayoutParams(AppUtil.dp2Px(this, 50), AppUtil.dp2Px(this, 50)));
        img.setPadding(AppUtil.dp2Px(this, 10), AppUtil.dp2Px(this, 10), AppUtil.dp2Px(this, 10), AppUtil.dp2Px(this, 10));
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout.LayoutParams params;
                mIcon = icon;
                // Walks every icon so only the tapped one is 60dp and all others return to 50dp,
                // which shows a single selection; the cast holds because refresh adds only
                // ImageViews to this row.
                for (int i = 0; i < mIconsLl.getChildCount(); i++) {
                    ImageView subImg = (ImageView) mIconsLl.getChildAt(i);
                    if (subImg == img) {
                        params = (LinearLayout.LayoutParams) subImg.getLayoutParams();
                        params.width = AppUtil.dp2Px(AddTaskActivity.this, 60);
                        params.height = AppUtil.dp2Px(AddTaskActivity.this, 60);
                        subImg.setLayoutParams(params);
                    } else {
                        params = (LinearLayout.LayoutParams) subImg.getLayoutParams();
                        params.width = AppUtil.dp2Px(AddTaskActivity.this, 50);
                        params.height = AppUtil.dp2Px(AddTaskActivity.this, 50);
                        subImg.setLayoutParams(params);
                    }
                }
            }
        });
        return img;
    }

    private void addTask() {
        // An empty name or an unchosen icon stops here with a toast, before any loading is shown
        // or any request is sent.
        if (mTaskNameEt.getText().length() == 0) {
            Toast.makeText(this, "请输入任务名称", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(mIcon)) {
            Toast.makeText(this, "请选择任务图标", Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading();
        new TaskController().addUserTask(User.getUser().getFirstBaby().getChild_id(), mIcon, mTaskNameEt.getText().toString(), new DataCallback<EmptyResult>(this) {
            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                super.failure(error);
                hideLoading();
            }

            @Override
            public void success(EmptyResult data) {
                // Tells TaskChangeManager a task was added, then reports RESULT_OK to the activity
                // that called launch and closes.
                TaskChangeManager.getInstanceTaskManage().notifyAddTask();
                hideLoading();
                setResult(RESULT_OK);
                finish();
            }
        });

    }

}
