/*
 * Lists rewards a user can pick, showing each UserReward's icon, name and v-coin price. update
 * lets the caller overwrite an item's name, icon and v_coin in place, then redraws every row.
 * setData swaps the list without notifying.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import data53.core.ui.annotation.UIAnnotationParser;
import data53.core.ui.annotation.ViewId;

import java.util.List;

public class RecommendRewardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<UserReward> items;

    private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();

    public RecommendRewardListAdapter(List<UserReward> items) {
        this.items = items;
    }
    public void setData(List<UserReward> items) {this.items = items;}

    /**
     * Edits the model object at position directly, so the change is seen by anything else holding
     * the same list; position must be in range.
     */
    public void update(int position,String icon,String name,int v_coin){
        items.get(position).setName(name);
        items.get(position).setIcon(icon);
        items.get(position).setV_coin(v_coin);

        notifyDataSetChanged();
    }
    @Override
    public RecommendRewardListHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new RecommendRewardListHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_recommend_reward_list, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        RecommendRewardListHolder holder = (RecommendRewardListHolder) viewHolder;
        SolsabexApplication.getImageLoader(holder.img.getContext()).displayImage(items.get(i).getIcon(), holder.img, thumbOptions);
        holder.title.setText(items.get(i).getName());
        // Concatenating with an empty string turns the int into its decimal text, for example 120
        // becomes "120". Passing the int alone would select TextView's string-resource-id overload
        // instead.
        holder.v_con_txt.setText(items.get(i).getV_coin() + "");  //vcoin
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
        @ViewId(R.id.iv_check)
        public ImageView check;
        @ViewId(R.id.myv_con_txt)
        public TextView v_con_txt;   //vcoin


        public RecommendRewardListHolder(View itemView) {
            super(itemView);
            UIAnnotationParser.parserClassByView(this,itemView);
            // Assigns v_con_txt by direct lookup after the annotation pass, so this field holds
            // the myv_con_txt view whatever the parser set.
            v_con_txt = (TextView) itemView.findViewById(R.id.myv_con_txt);
        }
    }

}
