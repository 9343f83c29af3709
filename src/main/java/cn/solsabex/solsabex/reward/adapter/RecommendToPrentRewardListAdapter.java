/*
 * Lists rewards offered to a parent: each MemberReward row shows its image, name and description,
 * how the reward is earned, and an action badge. The badge's text, background and colour come from
 * item_type, and then from activity_status or item_status. The Activity passed in is used only to
 * resolve colours during binding.
 */
package cn.solsabex.solsabex.reward.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.protocol.response.MemberReward;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import data53.core.ui.annotation.UIAnnotationParser;
import data53.core.ui.annotation.ViewId;

import java.util.List;

public class RecommendToPrentRewardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to resolve colour resources for the status badge.
     */
    private Activity context;
    private List<MemberReward> items;

    private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();

    public RecommendToPrentRewardListAdapter(Activity context, List<MemberReward> items) {
        this.context = context;
        this.items = items;
    }
    public void setData(List<MemberReward> items) {this.items = items;}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null root, so no layout parameters from the RecyclerView are applied at
        // inflation time.
        return new RecommendRewardParentListHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_recommend_to_parent_reward_list, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        MemberReward urd = items.get(i);
        RecommendRewardParentListHolder holder = (RecommendRewardParentListHolder) viewHolder;
        SolsabexApplication.getImageLoader(holder.img.getContext()).displayImage(urd.getImage_url(), holder.img, thumbOptions);
        holder.title.setText(urd.getName());
        holder.active_context_txt.setText(urd.getDescription_text());

        // item_type 2 marks a reward earned through a plan, and its badge depends only on
        // activity_status. An item_type other than 1 or 2 leaves expert_txt and the badge as the
        // recycled holder last showed them.
        if (urd.getItem_type() == 2){

            holder.expert_txt.setText("参与计划可获得该奖励。");

            // activity_status 2 shows 查看进程 in the primary colour; every other value, including 0,
            // shows 参 加 in white on the joined background.
            if (urd.getActivity_status() == 2){
                holder.is_reword_status_txt.setText("查看进程");
                holder.is_reword_status_txt.setBackgroundResource(R.drawable.class_list_bg_not_join);
                holder.is_reword_status_txt.setTextColor(context.getResources().getColor(R.color.primary));
            }else {
                holder.is_reword_status_txt.setText("参 加");
                holder.is_reword_status_txt.setBackgroundResource(R.drawable.class_list_bg_joined);
                holder.is_reword_status_txt.setTextColor(context.getResources().getColor(R.color.white));
            }

        }else if (urd.getItem_type() == 1) {

            // item_type 1 marks a reward earned through an activity, whose badge has four states
            // driven by item_status.
            holder.expert_txt.setText("参与活动可获得该奖励。");
            // Status 1 offers joining, 2 shows in progress, 3 offers exchange, and 4 shows already
            // exchanged in the compete_baby colour. An item_status outside 1 to 4 sets nothing, so
            // a recycled holder keeps the badge from its previous row.
            if (urd.getItem_status() == 1){
                holder.is_reword_status_txt.setText("参 加");
                holder.is_reword_status_txt.setBackgroundResource(R.drawable.class_list_bg_joined);
                holder.is_reword_status_txt.setTextColor(context.getResources().getColor(R.color.white));
            }else if (urd.getItem_status() == 2){
                holder.is_reword_status_txt.setText("进行中");
                holder.is_reword_status_txt.setBackgroundResource(R.drawable.class_list_bg_reward_joined);
                holder.is_reword_status_txt.setTextColor(context.getResources().getColor(R.color.primary));
            }else if (urd.getItem_status() == 3){
                holder.is_reword_status_txt.setText("兑换");
                holder.is_reword_status_txt.setBackgroundResource(R.drawable.class_list_bg_reward_joined);
                holder.is_reword_status_txt.setTextColor(context.getResources().getColor(R.color.primary));
            }else if (urd.getItem_status() == 4){
                holder.is_reword_status_txt.setText("已兑换");
                holder.is_reword_status_txt.setBackgroundResource(R.drawable.class_list_bg_invalid);
                holder.is_reword_status_txt.setTextColor(context.getResources().getColor(R.color.compete_baby));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }


    public class RecommendRewardParentListHolder extends RecyclerView.ViewHolder {
        @ViewId(R.id.iv_class_img)
        public ImageView img;
        @ViewId(R.id.package_name)
        public TextView title;
        @ViewId(R.id.is_reword_status_txt)
        public TextView is_reword_status_txt;
        @ViewId(R.id.active_context_txt)
        public TextView active_context_txt;
        @ViewId(R.id.expert_txt)
        public TextView expert_txt;


        public RecommendRewardParentListHolder(View itemView) {
            super(itemView);
            UIAnnotationParser.parserClassByView(this,itemView);
        }
    }

}
