/*
 * Shows recommended rewards as rows, each with a Glide-loaded image and a name, and tells whether
 * a coin balance covers a given row's cost. The adapter keeps the list it is given by reference.
 * setData swaps in a new list without telling the RecyclerView, so callers must notify it
 * afterwards.
 */
package cn.solsabex.solsabex.reward.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.protocol.response.RecommendReward;

import com.bumptech.glide.Glide;

import data53.core.ui.annotation.UIAnnotationParser;
import data53.core.ui.annotation.ViewId;

import java.util.ArrayList;
import java.util.List;

public class EditRewardDetailAdapter extends RecyclerView.Adapter<EditRewardDetailAdapter.EditRewardDetailHolder> {

    private List<RecommendReward> mData = new ArrayList<>();

    public EditRewardDetailAdapter(List<RecommendReward> data) {
        mData = data;
    }

    public void setData(List<RecommendReward> data) {
        mData = data;
    }

    @Override
    public EditRewardDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EditRewardDetailHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_reward_detail, null));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(EditRewardDetailHolder holder, int position) {
        // Glide loads the icon asynchronously into the recycled ImageView, cropping it to fill the
        // view with a cross-fade.
        Glide.with(holder.img.getContext()).load(mData.get(position).getIcon()).crossFade().centerCrop().into(holder.img);
        holder.title.setText(mData.get(position).getName());
    }


    /**
     * Returns true when curVCoin is at least the row's v_coin: for a cost of 30, a balance of 30
     * gives true and 29 gives false.
     */
    public boolean checkVCoin(int position, int curVCoin) {
        if (curVCoin >= mData.get(position).getV_coin()) {
            return true;
        }
        return false;
    }

    public static class EditRewardDetailHolder extends RecyclerView.ViewHolder {
        @ViewId(R.id.iv_check)
        public ImageView check;

        @ViewId(R.id.tv_title)
        public TextView title;

        @ViewId(R.id.iv_img)
        public ImageView img;

        public EditRewardDetailHolder(View itemView) {
            super(itemView);
            UIAnnotationParser.parserClassByView(this, itemView);
        }
    }
}
