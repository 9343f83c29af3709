/*
 * Screen that either creates a new task or edits an existing one, chosen by the isAdd extra that
 * launch() puts in the intent. onCreate fills in the name when editing, then refresh() fetches the
 * icon list and builds one tappable ImageView per icon. Tapping an icon stores its URL in mIcon,
 * enlarges that view and shrinks the rest. The toolbar action routes to addTask() or editTask(),
 * which check for a name and an icon before calling TaskController. On success both notify
 * TaskChangeManager, set RESULT_OK and finish; editing first updates the local task database on a
 * pool thread.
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

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.app.ToolbarActivity;
import cn.solsabex.solsabex.icon.IConController;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.Icon;
import cn.solsabex.solsabex.task.controller.TaskController;
import cn.solsabex.solsabex.task.controller.TaskDBcontroller;
import cn.solsabex.solsabex.user.TaskChangeManager;
import cn.solsabex.solsabex.user.User;

import com.baoyz.widget.PullRefreshLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import data53.common.util.AppUtil;
import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.ViewId;

@Layout(R.layout.activity_edit_task)
public class EditTaskActivity extends ToolbarActivity
{
    /**
     * Intent extra keys written by launch() and read back in onCreate, refresh() and editTask(); a
     * value written under one key is found only under that same key.
     */
    private static final String IS_ADD = "isAdd";
    private static final String TASK_ID = "taskId";
    private static final String TASK_NAME = "taskName";
    private static final String TASK_ICON = "taskIcon";

    /**
     * True in create mode. It is read once in onCreate and then decides the menu label, the icon
     * preselection and which request the action sends.
     */
    private boolean mIsAdd;

    /**
     * Create-mode shortcut: it passes task id 0 and null name and icon, so the editor opens empty.
     */
    public static void launch(Activity act, int requestCode)
    {
        launch(act, requestCode, true, 0, null, null);
    }

    @ViewId(R.id.refresh)
    private PullRefreshLayout mRefresh;

    @ViewId(R.id.et_task_name)
    private EditText mTaskNameEt;

    @ViewId(R.id.ll_icons)
    private LinearLayout mIconsLl;

    /**
     * Display options shared by every icon thumbnail, with in-memory caching turned on in the
     * image loader.
     */
    private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();
    private TaskDBcontroller mTaskDbcontroller;

    /**
     * Starts the editor for a result, so the caller receives RESULT_OK after a successful save.
     * taskid, taskName and taskIcon are read only when isAdd is false.
     */
    public static void launch(Activity act, int requestCode, boolean isAdd, int taskid, String taskName, String taskIcon)
    {
        Intent intent = new Intent(act, EditTaskActivity.class);
        intent.putExtra(IS_ADD, isAdd);
        intent.putExtra(TASK_ID, taskid);
        intent.putExtra(TASK_NAME, taskName);
        intent.putExtra(TASK_ICON, taskIcon);
        act.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Falls back to create mode when the extra is missing.
        mIsAdd = getIntent().getBooleanExtra(IS_ADD, true);
        mTaskDbcontroller = new TaskDBcontroller(this);
        if (!mIsAdd)
        {
            // Only edit mode sets this title; create mode leaves the toolbar title unchanged.
            mToolbar.setTitle(R.string.title_activity_edit_task);

            mTaskNameEt.setText(getIntent().getStringExtra(TASK_NAME));
            // Puts the cursor after the filled-in name.
            mTaskNameEt.setSelection(mTaskNameEt.getText().length());
        }

        // The first icon load shows the blocking loader, and later loads come from the pull
        // gesture. Both callbacks in refresh() stop both indicators, whichever one is showing.
        showLoading();
        refresh();

        mRefresh.setColorSchemeColors(R.mipmap.loading_bee, R.mipmap.loading_bee1, R.mipmap.loading_bee2, R.mipmap.loading_bee3, R.mipmap.loading_bee4,
                R.mipmap.loading_bee5, R.mipmap.loading_bee6);
        mRefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                refresh();
            }
        });
        // Runs again after the refresh layout is wired. In create mode the field is empty, so the
        // cursor goes to position 0.
        mTaskNameEt.setSelection(mTaskNameEt.getText().length());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Opens the keyboard on the name field each time the screen returns to the front.
        showSoftKeyboard(mTaskNameEt);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_task, menu);
        if (!mIsAdd)
        {
            // In edit mode the first menu item is relabelled save; onOptionsItemSelected still
            // dispatches on the item's id.
            menu.getItem(0).setTitle(R.string.save);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        boolean handled = true;
        // The same action item serves both modes, and mIsAdd decides whether it creates or
        // updates.
        if (id == R.id.action_add_task)
        {
            if (!mIsAdd)
            {
                editTask();
            }
            else
            {
                addTask();
            }
        }
        else
        {
            // Any other item goes to the base class, and its result is returned as is.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * URL of the selected icon. It stays null until an icon view is clicked, either by the user or
     * by the click in refresh() made in code. Both save paths refuse to send while it is empty.
     */
    private String mIcon;

    private void refresh()
    {
        // Removes the old icon views first, so a pull-to-refresh does not append a second copy of
        // the list.
        mIconsLl.removeAllViews();
        IConController controller = new IConController();
        controller.getIcons(1, new DataCallback<Icon[]>(this)
        {
            @Override
            public void success(Icon[] data)
            {
                // Stops both the pull spinner and the blocking loader, since either may be showing
                // depending on what started the load.
                mRefresh.setRefreshing(false);
                hideLoading();
                for (final Icon icon : data)
                {
                    final ImageView img = createImg(icon.getIcon_url());
                    mIconsLl.addView(img);
                    SolsabexApplication.getImageLoader(EditTaskActivity.this).displayImage(icon.getIcon_url(), img, thumbOptions);
                    // In edit mode the icon whose URL matches the task's current icon, ignoring
                    // case, is clicked in code. That sets mIcon and enlarges the view, so saving
                    // without a change keeps the existing icon. The click runs after addView, so
                    // the size loop already sees this view among the children.
                    if (!mIsAdd)
                    {
                        if (getIntent().getStringExtra(TASK_ICON).equalsIgnoreCase(icon.getIcon_url()))
                        {
                            img.performClick();
                        }
                    }
                }
            }

            public void failure(ProtocolCallback.ProtocolError error)
            {
                // Stops both indicators so the screen is not left blocked. No icons show after a
                // failure, because the old views were already removed.
                super.failure(error);
                mRefresh.setRefreshing(false);
                hideLoading();
            }
        });
    }

    /**
     * Builds a 50dp square icon view with 10dp padding on each side. Its click handler captures
     * both the icon URL and this view.
     */
    private ImageView createImg(final String icon)
    {
        final ImageView img = new ImageView(this);
        img.setLayoutParams(new LinearLayout.LayoutParams(AppUtil.dp2Px(this, 50), AppUtil.dp2Px(this, 50)));
        img.setPadding(AppUtil.dp2Px(this, 10), AppUtil.dp2Px(this, 10), AppUtil.dp2Px(this, 10), AppUtil.dp2Px(this, 10));
        img.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mIcon = icon;
                // Selection is shown by size alone: the tapped view becomes 60dp square and every
                // other child is reset to 50dp, so at most one icon looks selected. The cast holds
                // because refresh() adds only ImageViews to mIconsLl.
                for (int i = 0; i < mIconsLl.getChildCount(); i++)
                {
                    ImageView subImg = (ImageView) mIconsLl.getChildAt(i);
                    if (subImg == img)
                    {
                        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) subImg.getLayoutParams();
                        params1.width = AppUtil.dp2Px(EditTaskActivity.this, 60);
                        params1.height = AppUtil.dp2Px(EditTaskActivity.this, 60);
                        subImg.setLayoutParams(params1);
                    }
                    else
                    {
                        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) subImg.getLayoutParams();
                        params2.width = AppUtil.dp2Px(EditTaskActivity.this, 50);
                        params2.height = AppUtil.dp2Px(EditTaskActivity.this, 50);
                        subImg.setLayoutParams(params2);
                    }
                }
            }
        });
        return img;
    }

    private void addTask()
    {
        // A name that is empty after trimming, such as three spaces, shows the enter-name prompt;
        // with no icon chosen, the choose-icon prompt appears instead. The request sends the
        // untrimmed text and the child id from User.getUser().getFirstBaby().
        if (mTaskNameEt.getText().toString().trim().length() == 0)
        {
            showAppMsg("请输入任务名称!");
        }
        else if (TextUtils.isEmpty(mIcon))
        {
            showAppMsg("请选择任务图标!");
        }
        else
        {
            showLoading();
            TaskController controller = new TaskController();
            controller.addUserTask(User.getUser().getFirstBaby().getChild_id(), mIcon, mTaskNameEt.getText().toString(), new DataCallback<EmptyResult>(this)
            {
                @Override
                public void success(EmptyResult data)
                {
                    // Notifies TaskChangeManager before finishing. On failure the screen stays
                    // open with the input intact.
                    TaskChangeManager.getInstanceTaskManage().notifyAddTask();
                    hideLoading();
                    setResult(RESULT_OK);
                    finish();
                }

                public void failure(ProtocolCallback.ProtocolError error)
                {
                    super.failure(error);
                    hideLoading();
                }

            });
        }
    }

    private void editTask()
    {
        // Unlike addTask, the name is not trimmed here, so a name made only of spaces passes this
        // check.
        if (mTaskNameEt.getText().length() == 0)
        {
            showAppMsg("请输入任务名称!");
        }
        else if (TextUtils.isEmpty(mIcon))
        {
            showAppMsg("请选择任务图标!");
        }
        else
        {
            // Final so that the background runnable writes the same name that was sent to the
            // server.
            final String name = mTaskNameEt.getText().toString();
            showLoading();
            TaskController controller = new TaskController();
            // The task id comes from the launch intent and is 0 when absent.
            controller.updateUserTask(getIntent().getIntExtra(TASK_ID, 0), User.getUser().getFirstBaby().getChild_id(), mIcon, name,
                    new DataCallback<EmptyResult>(this)
            {
                @Override
                public void success(EmptyResult data)
                {
                    // The local database write and the change notification run on the
                    // application's thread pool. hideLoading, setResult and finish are then posted
                    // back through handler.
                    SolsabexApplication.getApp().threadPool.execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Only the name is written to the local task record; the icon is not
                            // passed.
                            mTaskDbcontroller.editTaskStatus(getIntent().getIntExtra(TASK_ID, 0), name);
                            TaskChangeManager.getInstanceTaskManage().notifyEditTask();
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    hideLoading();
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });

                        }

                    });
                }

                public void failure(ProtocolCallback.ProtocolError error)
                {
                    super.failure(error);
                    // Leaves the editor open after a failure, so the user can save again.
                    hideLoading();
                }

            });
        }

    }

}
