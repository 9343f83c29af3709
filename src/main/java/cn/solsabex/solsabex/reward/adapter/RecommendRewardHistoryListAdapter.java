/*
 * Shows the rewards a user has exchanged, one row per UserRewardExchanged with its icon, name and
 * exchange date. The list is held by reference: setData only swaps it, while update edits an item
 * in place and redraws every row. Row views are bound through @ViewId annotations processed when
 * each holder is created.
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
import cn.solsabex.solsabex.protocol.response.UserRewardExchanged;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import data53.core.ui.annotation.UIAnnotationParser;
import data53.core.ui.annotation.ViewId;

import java.util.List;

public class RecommendRewardHistoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<UserRewardExchanged> items;

    private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();

    public RecommendRewardHistoryListAdapter(List<UserRewardExchanged> items) {
        this.items = items;
    }
    public void setData(List<UserRewardExchanged> items) {this.items = items;}

    /**
     * Changes the icon and v_coin of the item at position, then notifies a full data change so the
     * new icon loads on the next bind; position must be a valid index.
     */
    public void update(int position,String icon,int v_coin){
        items.get(position).setIcon(icon);
        items.get(position).setV_coin(v_coin);

        notifyDataSetChanged();
    }
    @Override
    public RecommendRewardListHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null root, so no layout parameters from the RecyclerView are applied to
        // the row root at inflation time.
        return new RecommendRewardListHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_recommend_reward_history_list, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        RecommendRewardListHolder holder = (RecommendRewardListHolder) viewHolder;
        SolsabexApplication.getImageLoader(holder.img.getContext()).displayImage(items.get(i).getIcon(), holder.img, thumbOptions);
        holder.title.setText(items.get(i).getName());
        // Prints the exchange date exactly as the model returns it, after the 兑换日期: label.
        holder.tv_data_reword.setText("兑换日期:"+items.get(i).getExchanged_date());
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    public class RecommendRewardListHolder extends RecyclerView.ViewHolder {
        @ViewId(R.id.iv_img)
        public ImageView img;
        @ViewId(R.id.tv_title)
        public TextView title;
        @ViewId(R.id.tv_data_reword)
        public TextView tv_data_reword;


        public RecommendRewardListHolder(View itemView) {
            super(itemView);
            UIAnnotationParser.parserClassByView(this,itemView);
        }
    }

}
