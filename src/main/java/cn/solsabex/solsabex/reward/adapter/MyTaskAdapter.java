/*
 * Lists the user's tasks by name from a List<UserTaskV2>, with an edit action on tap and a delete
 * action on long press. A tap opens EditMyTaskActivty for a result with the task's name and id. A
 * confirmed long press deletes the task through RewardController. On success it notifies
 * TaskChangeManager, updates the local task status store, removes the item, tells the host
 * MyTaskActivty and rebinds the whole list.
 */
package cn.solsabex.solsabex.reward.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.UserTaskV2;
import cn.solsabex.solsabex.reward.EditMyTaskActivty;
import cn.solsabex.solsabex.reward.MyTaskActivty;
import cn.solsabex.solsabex.reward.controller.RewardController;
import cn.solsabex.solsabex.task.controller.TaskDBcontroller;
import cn.solsabex.solsabex.user.TaskChangeManager;
import cn.solsabex.solsabex.user.User;

import data53.core.ui.annotation.UIAnnotationParser;
import data53.core.ui.annotation.ViewId;

import java.util.List;

public class MyTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Must be a MyTaskActivty because a successful delete calls its removeToRefreshData.
     */
    private MyTaskActivty _context;
    private List<UserTaskV2> datas;
    /**
     * Supplied by the caller rather than created here, so the host and the adapter use the same
     * controller.
     */
    private RewardController mController;

    public MyTaskAdapter(MyTaskActivty context, List<UserTaskV2> data, RewardController rewardController) {
        this._context = context;
        this.datas = data;
        this.mController = rewardController;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(_context).inflate(R.layout.my_task_list_item, parent, false);
        return new MytaskListHodler(view);
    }

    /**
     * Replaces only the reference; the caller must notify the adapter to redraw.
     */
    public void setData(List<UserTaskV2> data) {
        this.datas = data;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MytaskListHodler mlh = (MytaskListHodler) holder;
        mlh.mTaskName.setText(datas.get(position).getName());
        ((View)mlh.mTaskName.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //编辑任务
                Intent intent = new Intent(_context, EditMyTaskActivty.class);
                intent.putExtra("taskname", datas.get(position).getName());
                intent.putExtra("taskid", datas.get(position).getTask_id());
                // The result returns to the host under request code 1001.
                _context.startActivityForResult(intent,1001);
            }
        });

        ((View)mlh.mTaskName.getParent()).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                builder.setTitle(R.string.app_tip_title);
                builder.setMessage("确认删除吗？");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        removeTask(position);


                    }
                });

                builder.setNegativeButton("取消", null);
                builder.show();
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        });
    }

    private void removeTask(final int position) {
        // Keeping the element itself lets the later remove(Object) drop it by equality rather than
        // by an index that may have changed.
        final UserTaskV2 utv = datas.get(position);
        // There is no failure override, so a failed delete gets DataCallback's default handling
        // and the list is left as it was.
        mController.deleteUserTask(User.getUser().getFirstBaby().getChild_id(),
                utv.getTask_id(), new DataCallback<EmptyResult>(_context) {

                    @Override
                    public void success(EmptyResult data) {
                        TaskChangeManager.getInstanceTaskManage().notifyRemoveTask();
                        TaskDBcontroller taskDBcontroller = new TaskDBcontroller(_context);

                        // The size check runs before removal. With one task left,
                        // deletePackageTaskStatus(0) is called; with three tasks, only
                        // delTaskStatus for this task's id is called.
                        if(datas.size()<=1){
                            taskDBcontroller.deletePackageTaskStatus(0);
                        }else{
                            taskDBcontroller.delTaskStatus(utv.getTask_id());
                        }

                        datas.remove(utv);
                        SolsabexApplication.getApp().showAppMsg(_context, "删除成功!");
                        _context.removeToRefreshData(utv);
                        // A full rebind also refreshes the positions captured by every row's
                        // listeners after the removal shifts them.
                        notifyDataSetChanged();
                    }
        });
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    public class MytaskListHodler extends RecyclerView.ViewHolder {
        /**
         * Bound by UIAnnotationParser in the constructor from the task_name_txt id.
         */
        @ViewId(R.id.task_name_txt)
        TextView mTaskName;

        public MytaskListHodler(View itemView) {
            super(itemView);
            UIAnnotationParser.parserClassByView(this, itemView);
        }
    }

}
