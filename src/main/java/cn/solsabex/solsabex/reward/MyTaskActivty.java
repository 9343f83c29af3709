/*
 * Shows the first baby's task list in a pull-to-refresh RecyclerView, with an image shown in place
 * of the list when it is empty. onCreate and every later reload go through getTaskList, which
 * refills the shared data list from RewardController and either sets up the RecyclerView or only
 * notifies the adapter. The adapter is built with this activity, that same list and the
 * controller, and removeToRefreshData takes a task out of that list and toggles the empty image. A
 * toolbar menu item opens the task-creation screen, and a RESULT_OK return triggers a reload.
 */
package cn.solsabex.solsabex.reward;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.MainTabActivity;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.ToolbarActivity;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.UserTaskV2;
import cn.solsabex.solsabex.reward.adapter.MyTaskAdapter;
import cn.solsabex.solsabex.reward.controller.RewardController;
import cn.solsabex.solsabex.user.User;

import com.baoyz.widget.PullRefreshLayout;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.ViewId;
import data53.core.ui.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 我的任务清单页面
 */
@Layout(R.layout.activity_my_task)
public class MyTaskActivty extends ToolbarActivity {
    @ViewId(R.id.rv_content)
    private RecyclerView mRecyclerView;
    @ViewId(R.id.refresh)
    private PullRefreshLayout mPullRefreshLayout;
    private MyTaskAdapter mMyTaskAdapter;
    @ViewId(R.id.no_play_img)
    private ImageView no_play_img;
    private String taskname = "";

    /**
     * Backing list handed to the adapter; loads clear and refill it in place, so the adapter and
     * this activity keep working on the same object.
     */
    private List<UserTaskV2> data = new ArrayList<>();
    private RewardController mController = new RewardController();

    /**
     * Starts this screen with the boolean passed in under the "isBaby" extra.
     */
    public static void launch(Context c, boolean isBaby) {
        Intent intent = new Intent(c, MyTaskActivty.class);
        intent.putExtra("isBaby", isBaby);
        c.startActivity(intent);
    }

    /**
     * Removes the task by equals() from the shared list and shows the empty image when nothing is
     * left; it does not notify the adapter itself.
     */
    public void removeToRefreshData(UserTaskV2 rt) {
        data.remove(rt);
        if (data.size() <= 0) {
            no_play_img.setVisibility(View.VISIBLE);
        } else {
            no_play_img.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PAGE_ID = "03-08";
        mToolbar.setTitle("");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When onToolbarNavigationClick returns false, navigation goes to MainTabActivity
                // instead.
                if (!onToolbarNavigationClick()) {
                    Intent intent = new Intent(MyTaskActivty.this, MainTabActivity.class);
                    startActivity(intent);
                }
            }
        });
        getTaskList(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_name, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        if (id == R.id.action_add_task) {
            Intent addIntent = new Intent(this, CreateMyTaskActivty.class);
            // Request code 1000 marks the create-task screen; onActivityResult reloads with
            // refresh set to true on RESULT_OK.
            startActivityForResult(addIntent, 1000);
            handled = true;
        } else
            handled = super.onOptionsItemSelected(item);
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches do the same thing: any result that comes back with RESULT_OK reloads the
        // list, whatever its request code.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                getTaskList(true);
            }
        } else {
            if (resultCode == RESULT_OK) {
                getTaskList(true);
            }
        }
    }

    /**
     * Loads the first baby's task list. Until the list has an adapter it also wires up the
     * RecyclerView, divider, colors and pull-to-refresh listener, so a reload after a failed first
     * load still shows the list; later reloads pass true so the decoration and listener are not
     * added twice.
     */
    private void getTaskList(final boolean refresh) {
        showLoading();
        mController.getUserTasks(User.getUser().getFirstBaby().getChild_id(), new DataCallback<UserTaskV2[]>(this) {
            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                // Stops both the loading view and the pull spinner, so a failed pull-to-refresh
                // does not keep spinning; the base callback then handles the error.
                hideLoading();
                mPullRefreshLayout.setRefreshing(false);
                super.failure(error);
            }

            @Override
            public void success(UserTaskV2[] tasks) {
                // Clearing and refilling keeps the same list instance the adapter was constructed
                // with.
                data.clear();
                data.addAll(Arrays.asList(tasks));
                if (mMyTaskAdapter == null) {
                    mMyTaskAdapter = new MyTaskAdapter(MyTaskActivty.this, data, mController);
                }
                // With refresh true and an adapter already attached, only the data is swapped; on
                // the first load, or when no adapter is attached yet, the full setup below runs.
                if (refresh && mRecyclerView.getAdapter() != null) {
                    mMyTaskAdapter.setData(data);
                    mMyTaskAdapter.notifyDataSetChanged();
                } else {
                    mRecyclerView.setAdapter(mMyTaskAdapter);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(MyTaskActivty.this);
                    mRecyclerView.setLayoutManager(layoutManager);
                    mPullRefreshLayout.setColorSchemeColors(
                            R.mipmap.loading_bee
                            , R.mipmap.loading_bee1
                            , R.mipmap.loading_bee2
                            , R.mipmap.loading_bee3
                            , R.mipmap.loading_bee4
                            , R.mipmap.loading_bee5
                            , R.mipmap.loading_bee6
                    );
                    mRecyclerView.addItemDecoration(new DividerItemDecoration(MyTaskActivty.this, LinearLayoutManager.HORIZONTAL));
                    mPullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            getTaskList(true);
                        }
                    });
                }
                // Toggles the empty image by the same rule as removeToRefreshData.
                if (data.size() <= 0) {
                    no_play_img.setVisibility(View.VISIBLE);
                } else {
                    no_play_img.setVisibility(View.GONE);
                }
                mPullRefreshLayout.setRefreshing(false);
                hideLoading();
            }
        });
    }
}
