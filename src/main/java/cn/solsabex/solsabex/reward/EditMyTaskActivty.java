/*
 * Screen for renaming an existing task; it reuses the create-task layout and menu. launch passes
 * the task id and current name, and onCreate puts the name in the field with the caret at the end.
 * The menu action saves: after a non-empty check it sends the id, the first child's id and the new
 * name through RewardController. Only after the server succeeds does it write the new name to the
 * local task store on the application thread pool and notify TaskChangeManager, then post
 * RESULT_OK and finish through handler.
 */
package cn.solsabex.solsabex.reward;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.app.ToolbarActivity;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.reward.controller.RewardController;
import cn.solsabex.solsabex.task.controller.TaskDBcontroller;
import cn.solsabex.solsabex.user.TaskChangeManager;
import cn.solsabex.solsabex.user.User;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.ViewId;

@Layout(R.layout.activity_create_my_task)
public class EditMyTaskActivty extends ToolbarActivity {
    private String taskname = "";
    /**
     * Created in onCreate with this activity as context, and used only from the pool thread after
     * a successful update.
     */
    private TaskDBcontroller mTaskDBcontroller;
    private RewardController mController = new RewardController();
    @ViewId(R.id.et_taskname)
    private EditText mTaskName;
    /**
     * Defaults to 0 when the extra is absent, and is sent unchanged as the id of the task to
     * update.
     */
    private int taskid = 0;


    public static void launch(Context c, boolean isBaby, int taskid, String taskname) {
        Intent intent = new Intent(c, EditMyTaskActivty.class);
        intent.putExtra("isBaby", isBaby);
        intent.putExtra("taskid", taskid);
        intent.putExtra("taskname", taskname);
        c.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PAGE_ID = "03-09";
        mTaskDBcontroller = new TaskDBcontroller(this);
        taskname = getIntent().getStringExtra("taskname");
        taskid = getIntent().getIntExtra("taskid", 0);
        // A null name becomes empty text, so setSelection always gets a valid end index.
        mTaskName.setText(taskname == null ? "" : taskname);
        mTaskName.setSelection(mTaskName.getText().length());
        findViewById(R.id.iv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTaskName.getText().clear();
            }
        });
        mToolbar.setTitle("编辑任务");

        showSoftKeyboard(mTaskName);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_nick_name, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_nickname) {
            saveTask();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void saveTask() {
        taskname = mTaskName.getText().toString();
        // An empty field only shows a prompt and sends nothing. Any non-empty text, spaces
        // included, is sent as the new name.
        if (mTaskName.getText().length() == 0) {
            showAppMsg("请输入任务名称");
        } else {
            showLoading();
            mController.updateUserTask(taskid, User.getUser().getFirstBaby().getChild_id(), taskname, new DataCallback<EmptyResult>(this) {
                @Override
                public void failure(ProtocolCallback.ProtocolError error) {
                    // On failure the screen stays open with the typed name and the loading
                    // indicator is hidden.
                    super.failure(error);
                    showAppMsg("添加任务'" + taskname + "'失败");
                    hideLoading();
                }

                @Override
                public void success(EmptyResult data) {
                    // The local store write and the change notice run on a pool thread, and only
                    // after the server accepted the change. The local name therefore changes only
                    // once the remote one has.
                    SolsabexApplication.getApp().threadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            mTaskDBcontroller.editTaskStatus(taskid, taskname);
                            // Called after editTaskStatus returns, so the notice follows the
                            // completed local write.
                            TaskChangeManager.getInstanceTaskManage().notifyEditTask();
                            // setResult and finish are posted through handler rather than called
                            // from the pool thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        }
                    });
                }
            });
        }

    }
}
