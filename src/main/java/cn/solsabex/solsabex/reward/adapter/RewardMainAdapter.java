/*
 * Lists rewards that have already been exchanged, binding each UserRewardExchanged entry to an
 * icon, a name, a cost and a status button. Every row is drawn the same way whatever the entry
 * holds: gray title and cost, the gray coin icon, and a disabled button labelled as used. Data
 * comes from the constructor or setData and is read on each bind.
 */
package cn.solsabex.solsabex.reward.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.protocol.response.UserRewardExchanged;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import data53.core.ui.annotation.UIAnnotationParser;
import data53.core.ui.annotation.ViewId;

import java.util.ArrayList;
import java.util.List;

public class RewardMainAdapter extends RecyclerView.Adapter<RewardMainAdapter.RewardMainHolder> {
    private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).build();

    public RewardMainAdapter(List<UserRewardExchanged> mData) {
        // This assignment runs after the field initializer below, so the given list replaces
        // the empty default; passing null makes getItemCount throw.
        this.mData = mData;
    }

    /**
     * Read by getItemCount and onBindViewHolder with no null check.
     */
    private List<UserRewardExchanged> mData = new ArrayList<>();

    public void setData(List<UserRewardExchanged> data) {
        this.mData = data;
    }

    @Override
    public RewardMainHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single view type, so every row inflates the same layout.
        return new RewardMainHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reward_main, null));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(final RewardMainHolder holder, int position) {
        SolsabexApplication.getImageLoader(holder.img.getContext()).displayImage(mData.get(position).getIcon(), holder.img, thumbOptions);
        holder.title.setText(mData.get(position).getName());
        holder.title.setTextColor(holder.title.getContext().getResources().getColor(R.color.item_font_color1));
        // The status text and disabled state are fixed values set on every bind, so a reused view
        // always shows the used state.
        holder.status.setText("已使用");
        holder.status.setEnabled(false);
        holder.vCoin.setTextColor(holder.vCoin.getContext().getResources().getColor(R.color.item_font_color1));
        // Same gray coin icon and color as the unaffordable style in RewardDetailAdapter.
        holder.vCoin.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_coin_gray, 0, 0, 0);
        holder.vCoin.setText(String.valueOf(mData.get(position).getV_coin()));

    }

    /**
     * Four view fields, all bound by the annotation parser from ids in item_reward_main.
     */
    public static class RewardMainHolder extends RecyclerView.ViewHolder {
        @ViewId(R.id.iv_img)
        public ImageView img;
        @ViewId(R.id.tv_title)
        public TextView title;
        @ViewId(R.id.tv_v_coin)
        public TextView vCoin;
        @ViewId(R.id.btn_status)
        public Button status;

        public RewardMainHolder(View itemView) {
            super(itemView);
            UIAnnotationParser.parserClassByView(this, itemView);
        }
    }
}
