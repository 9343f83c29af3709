/*
 * Shows a plain list of UserReward entries, each with its icon, name and cost, and grays a row
 * when its cost exceeds the first baby's current coins. onBindViewHolder and checkVCoin apply the
 * same boundary, so a cost equal to the balance counts as affordable. The list is read directly on
 * every bind and count, so changes made through setData appear only after the RecyclerView is
 * notified.
 */
package cn.solsabex.solsabex.reward.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.protocol.response.UserReward;
import cn.solsabex.solsabex.user.User;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import data53.core.ui.annotation.UIAnnotationParser;
import data53.core.ui.annotation.ViewId;

import java.util.ArrayList;
import java.util.List;

public class RewardDetailAdapter extends RecyclerView.Adapter<RewardDetailAdapter.RewardDetailHolder> {
    private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).build();

    /**
     * Empty default, replaced by the constructor argument; it is read with no null check, so a
     * null list makes getItemCount throw.
     */
    private List<UserReward> mData = new ArrayList<>();

    public RewardDetailAdapter(List<UserReward> data) {
        this.mData = data;
    }

    public void setData(List<UserReward> data) {
        this.mData = data;
    }

    @Override
    public RewardDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RewardDetailHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reward_detail, null));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(final RewardDetailHolder holder, final int position) {
        SolsabexApplication.getImageLoader(holder.img.getContext()).displayImage(mData.get(position).getIcon(), holder.img, thumbOptions);
        // Read once per bind, so the text color and the coin icon are chosen against the same
        // balance.
        int curVcoin = User.getUser().getFirstBaby().getV_coin();
        // Example: a cost of 80 with 50 coins gives gray text and the gray coin icon, while a cost
        // of 50 with 50 coins falls to the else branch and gets the normal colors.
        if (mData.get(position).getV_coin() > curVcoin) {
            //不足
            holder.vCoin.setTextColor(holder.vCoin.getContext().getResources().getColor(R.color.item_font_color1));
            holder.vCoin.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_coin_gray, 0, 0, 0);
            //title
            holder.title.setTextColor(holder.title.getContext().getResources().getColor(R.color.item_font_color1));
        } else {
            //满足
            holder.vCoin.setTextColor(holder.vCoin.getContext().getResources().getColor(R.color.primary_1));
            holder.vCoin.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_coin, 0, 0, 0);

            //title

            holder.title.setTextColor(holder.title.getContext().getResources().getColor(R.color.item_title));
        }
        // Name and cost are set after the branch because they do not depend on whether the reward
        // is affordable.
        holder.title.setText(mData.get(position).getName());
        holder.vCoin.setText(String.valueOf(mData.get(position).getV_coin()));
    }

    /**
     * check is current v_con available for the reward
     *
     * @param position
     * @return true v_coin is enough
     */
    public boolean checkVCoin(int position, int curVCoin) {
        // Takes the balance from the caller instead of reading the user, so any amount can be
        // tested; for a cost of 50 it returns true at 50 and above.
        return curVCoin >= mData.get(position).getV_coin();
    }


    /**
     * Static, so it holds no reference to the adapter; its fields are filled by the annotation
     * parser in the constructor.
     */
    public static class RewardDetailHolder extends RecyclerView.ViewHolder {
        @ViewId(R.id.iv_img)
        public ImageView img;
        @ViewId(R.id.tv_title)
        public TextView title;
        @ViewId(R.id.tv_v_coin)
        public TextView vCoin;

        public RewardDetailHolder(View itemView) {
            super(itemView);
            UIAnnotationParser.parserClassByView(this, itemView);
        }
    }
}
