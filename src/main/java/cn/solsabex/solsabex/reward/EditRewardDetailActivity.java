/*
 * Fetches up to 100 of the first child's rewards and shows them in a list whose check marks mirror
 * the id list mIds; choosing the menu action sends that list back. mIds is the only shared state:
 * the adapter reads it to draw the checks, row clicks change it, and the save call serializes it
 * as a JSON array. Callers must pass a non-null "ids" list through launch, since every bind and
 * every click uses it.
 */
package cn.solsabex.solsabex.reward;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.ToolbarActivity;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.PagedList;
import cn.solsabex.solsabex.protocol.response.RecommendReward;
import cn.solsabex.solsabex.protocol.response.UserReward;
import cn.solsabex.solsabex.reward.adapter.EditRewardDetailAdapter;
import cn.solsabex.solsabex.reward.controller.RewardController;
import cn.solsabex.solsabex.user.User;

import com.google.gson.Gson;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.ViewId;
import data53.core.ui.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Switches the first child's rewards on and off: the rewards are listed with a check on those whose
 * ids came in "ids"; tapping a row toggles it and saving sends the checked ids to
 * enable_user_rewards, answering RESULT_OK.
 */
@Layout(R.layout.activity_edit_reward_detail)
public class EditRewardDetailActivity extends ToolbarActivity {

    /**
     * Stores the already-enabled ids as the "ids" extra and starts this screen for a result under
     * requestCode, so the caller's onActivityResult sees RESULT_OK after a successful save.
     */
    public static void launch(Activity act, int requestCode, ArrayList<Integer> ids) {
        Intent intent = new Intent(act, EditRewardDetailActivity.class);
        intent.putIntegerArrayListExtra("ids", ids);
        act.startActivityForResult(intent, requestCode);
    }

    @ViewId(R.id.rv_content)
    private RecyclerView mRecyclerView;

    private RewardController mController = new RewardController();
    private List<RecommendReward> mData = new ArrayList<>();
    /**
     * Holds the checked reward ids. It comes from the intent, row clicks edit it in place, and it
     * is the list that gets saved.
     */
    private ArrayList<Integer> mIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIds = getIntent().getIntegerArrayListExtra("ids");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(DividerItemDecoration.create(this, getResources().getColor(R.color.line)));
        mRecyclerView.setAdapter(new EditRewardDetailAdapter(mData) {
            @Override
            public void onBindViewHolder(EditRewardDetailHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                // Boxed to Integer so that remove(id) below removes by value; with an int, the
                // call would resolve to remove(int index) instead.
                final Integer id = mData.get(position).getReward_id();
                holder.check.setVisibility(mIds.contains(id) ? View.VISIBLE : View.INVISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // remove returns false when the id was absent, so this one call either
                        // unchecks a checked row or, failing that, adds the id. Tapping the same
                        // row twice restores its original state.
                        if (!mIds.remove(id)) {
                            mIds.add(id);
                        }
                        // Redraws every row, so each check's visibility is rebound from mIds.
                        notifyDataSetChanged();
                    }
                });
            }
        });
        requestData();
    }

    private void requestData() {
        showLoading();
        // Only page 1 with size 100 is requested, so at most 100 rewards appear.
        mController.getMyRewards(User.getUser().getFirstBaby().getChild_id(), 1, 100, new DataCallback<PagedList<UserReward>>(this) {
            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                // Loading is hidden on failure too so the screen stays usable; the list keeps
                // whatever rows it already had.
                super.failure(error);
                hideLoading();
            }

            @Override
            public void success(PagedList<UserReward> data) {
                hideLoading();
                // Cleared before refilling, so a repeated call does not duplicate rows.
                mData.clear();
                if (data.getObjects() != null) {
                    // Same reward_id, icon, name and v_coin fields.
                    Gson gson = new Gson();
                    for (UserReward reward : data.getObjects()) {
                        // Converts each UserReward by writing it to JSON and reading it back as a
                        // RecommendReward. Fields with matching names are copied and the rest are
                        // dropped, and the new objects share no state with the originals.
                        mData.add(gson.fromJson(gson.toJson(reward), RecommendReward.class));
                    }
                }
                // Runs even when objects is null, which leaves the list empty.
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the nickname screen's menu; its action_nickname item serves as the save button
        // here.
        getMenuInflater().inflate(R.menu.menu_nick_name, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_nickname) {
            return super.onOptionsItemSelected(item);
        }
        showLoading();
        // Sends mIds as a JSON array, for example [3,7]; an empty list becomes [], which sends no
        // ids.
        mController.enableUserRewards(User.getUser().getFirstBaby().getChild_id(), new Gson().toJson(mIds), new DataCallback<EmptyResult>(this) {
            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                super.failure(error);
                // mIds keeps the user's edits after a failure, so choosing the action again
                // resends the same selection.
                hideLoading();
            }

            @Override
            public void success(EmptyResult data) {
                hideLoading();
                // No intent data is attached, so the caller learns only that the save succeeded.
                setResult(RESULT_OK);
                finish();
            }
        });
        return true;
    }
}
