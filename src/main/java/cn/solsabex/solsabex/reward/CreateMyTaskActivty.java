/*
 * Screen for adding a task by name for the user's first child. onCreate can prefill the field from
 * a "taskname" extra and reads an "issearch" flag. The toolbar menu item calls addTaskname, which
 * checks the field and sends the name through RewardController. On success the flag picks the
 * exit: either open MyTaskActivty and stay, or notify TaskChangeManager and finish with RESULT_OK.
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
import cn.solsabex.solsabex.app.ToolbarActivity;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.reward.controller.RewardController;
import cn.solsabex.solsabex.user.TaskChangeManager;
import cn.solsabex.solsabex.user.User;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.ViewId;

@Layout(R.layout.activity_create_my_task)
public class CreateMyTaskActivty extends ToolbarActivity {
	private String taskname = "";
	private RewardController mController=new RewardController();
	@ViewId(R.id.et_taskname)
	private EditText mTaskName;
	/**
	 * Read from the "issearch" extra in onCreate, and false when the extra is absent; launch never
	 * puts it.
	 */
	private boolean isfromSearch = false;

	public static void launch(Context c, boolean isBaby) {
		Intent intent = new Intent(c, CreateMyTaskActivty.class);
		intent.putExtra("isBaby", isBaby);
		c.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			taskname = getIntent().getStringExtra("taskname");
			isfromSearch = getIntent().getBooleanExtra("issearch", false);
		// The extra is null when the starter did not put it, as with launch, so the field is only
		// prefilled when it is present. The selection puts the caret after the prefilled text.
		if (taskname!=null) {
			mTaskName.setText(taskname);
			mTaskName.setSelection(taskname.length());
		}
		findViewById(R.id.iv_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTaskName.getText().clear();
			}
		});
		mToolbar.setTitle("添加任务");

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
			addTaskname();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void addTaskname() {
		taskname = mTaskName.getText().toString();
		// The live field length is checked, so a name of only spaces passes. taskname is captured
		// first so the failure message reports the name that was sent.
		if (mTaskName.getText().length() == 0) {
			showAppMsg("请输入任务名称");
		} else {
			showLoading();
			// The task goes to the first child's id of the current user. The loading indicator is
			// hidden on failure and on the search path.
			mController.add_user_task(User.getUser().getFirstBaby().getChild_id(), taskname, new DataCallback<EmptyResult>(this) {
				@Override
				public void failure(ProtocolCallback.ProtocolError error) {
					super.failure(error);
					showAppMsg("添加任务'" + taskname + "'失败");
					hideLoading();
				}

				@Override
				public void success(EmptyResult data) {
					// From search, open the task list and leave this screen open. Otherwise tell
					// TaskChangeManager that a task was added, then return RESULT_OK to the
					// caller.
					if (isfromSearch) {
						Intent intent = new Intent(CreateMyTaskActivty.this, MyTaskActivty.class);
						startActivity(intent);
						hideLoading();
					} else {
						TaskChangeManager.getInstanceTaskManage().notifyAddTask();
						setResult(RESULT_OK);
						finish();
					}
				}
			});

		}

	}

}
