/*
 * Lists the tools of one recommended task (/v2/get_recommend_task_tools, by the
 * "recommend_task_id" extra); a row opens its tool page in Html5LandscapeActivity.
 */
package cn.solsabex.solsabex.task;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.BaseActivity;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.RecommendTaskTool;
import cn.solsabex.solsabex.task.adapter.SourceItemAdapter;
import cn.solsabex.solsabex.task.controller.TaskController;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.OnClick;
import data53.core.ui.annotation.ViewId;

@Layout(R.layout.activity_source_item_list)
public class SourceItemListActivty extends BaseActivity {
    /**
     * The list of tools, filled once the request below succeeds.
     */
    @ViewId(R.id.rv_content)
    private RecyclerView mRecyclerView;
    private SourceItemAdapter mAdapter;
    private TaskController mController = new TaskController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with null data, so the list is empty until the tools arrive through setData.
        mRecyclerView.setAdapter(mAdapter = new SourceItemAdapter(this, null));
        showLoading();
        // recommend_task_id defaults to 0 when the extra is absent, and that 0 is sent as is.
        mController.get_recommend_task_tools(getIntent().getIntExtra("recommend_task_id", 0),
                new DataCallback<RecommendTaskTool[]>(this) {
                    @Override
                    public void success(RecommendTaskTool[] data) {
                        // Loading is hidden first in both callbacks, so the spinner never outlives
                        // the request.
                        hideLoading();
                        mAdapter.setData(data);
                        // Redraws the list after the tools are handed to the adapter; without this
                        // call the rows would not rebind.
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void failure(ProtocolCallback.ProtocolError error) {
                        super.failure(error);
                        // On failure no retry is made here, and the list keeps its empty state.
                        hideLoading();
                    }
                });
    }

    /**
     * The back image is this screen's own close control, and it simply finishes the activity.
     */
    @OnClick({R.id.back_img})
    private void click(View v) {
        finish();
    }
}
