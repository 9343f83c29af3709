/*
 * Shows the user's rewards as rows, each with a Glide-loaded icon, a name and a coin cost, and
 * tells whether a balance can pay a row's cost. getData returns the held list itself, so removals
 * the activity makes through it change what this adapter shows. setData only replaces the
 * reference, so callers must notify the adapter afterwards.
 */
package cn.solsabex.solsabex.reward.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.protocol.response.UserReward;

import com.bumptech.glide.Glide;

import data53.core.ui.annotation.UIAnnotationParser;
import data53.core.ui.annotation.ViewId;

import java.util.ArrayList;
import java.util.List;

public class EditRewardMainAdapter extends RecyclerView.Adapter<EditRewardMainAdapter.EditRewardMainHolder> {

    private List<UserReward> mData = new ArrayList<>();

    public EditRewardMainAdapter(List<UserReward> data) {
        mData = data;
    }

    public void setData(List<UserReward> data) {
        mData = data;
    }

    @Override
    public EditRewardMainHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EditRewardMainHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_reward_main, null));
    }

    public List<UserReward> getData() {
        return mData;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(EditRewardMainHolder holder, int position) {
        Glide.with(holder.img.getContext()).load(mData.get(position).getIcon()).crossFade().centerCrop().into(holder.img);
        holder.title.setText(mData.get(position).getName());
        // valueOf turns the number into text; an int passed straight to setText would be treated
        // as a string resource id.
        holder.vCoin.setText(String.valueOf(mData.get(position).getV_coin()));
    }

    public boolean checkVCoin(int position, int curVCoin) {
        // The comparison is inclusive: a balance of 50 against a cost of 50 returns true, and
        // against a cost of 51 returns false.
        if (curVCoin >= mData.get(position).getV_coin()) {
            return true;
        }
        return false;
    }

    public static class EditRewardMainHolder extends RecyclerView.ViewHolder {

        @ViewId(R.id.tv_title)
        public TextView title;

        @ViewId(R.id.iv_img)
        public ImageView img;

        @ViewId(R.id.tv_v_coin)
        public TextView vCoin;

        public EditRewardMainHolder(View itemView) {
            super(itemView);
            UIAnnotationParser.parserClassByView(this, itemView);
        }
    }
}
