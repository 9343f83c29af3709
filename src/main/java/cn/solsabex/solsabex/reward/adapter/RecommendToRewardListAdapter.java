/*
 * Drives a RecyclerView that lists rewards against the first baby's flower count. It has three row
 * kinds: a title row with the total, one row per UserReward, and an optional trailing history
 * link. The item list may mix UserReward objects with other entries. getItemViewType maps each
 * position to code 10 (reward), 11 (title or any other object) or 12 (bottom), and
 * onCreateViewHolder and onBindViewHolder both switch on those same codes, so all three must stay
 * in step. Binding reads User.getUser().getFirstBaby() each time, so amounts reflect the user
 * state at bind time.
 */
package cn.solsabex.solsabex.reward.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.protocol.response.UserReward;
import cn.solsabex.solsabex.reward.RewardCompeteHistoryActivity;
import cn.solsabex.solsabex.user.User;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import data53.core.ui.annotation.UIAnnotationParser;
import data53.core.ui.annotation.ViewId;

import java.util.List;

public class RecommendToRewardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared by every reward row; only memory caching is switched on, so thumbnails already loaded
     * are reused from the loader's in-memory cache.
     */
    private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).build();
    private Activity activity;
    private TextView flowerTxt;
    /**
     * Mixed list: UserReward entries become reward rows and anything else becomes a title row; a
     * null list leaves only the extra trailing position.
     */
    private List<Object> items;
    /**
     * Public as well as exposed through the getter and setter; when false, the extra last position
     * is bound as a title row instead of the history link.
     */
    public boolean isShowBottom = true;

    /**
     * Only swaps the reference; the RecyclerView shows the new list only after the caller issues
     * one of the adapter's notify calls.
     */
    public void setData(List<Object> items) {
        this.items = items;
    }

    public RecommendToRewardListAdapter(Activity activity, List<Object> items) {
        this.activity=activity;
        this.items = items;
    }

    public boolean isShowBottom() {
        return isShowBottom;
    }

    public void setShowBottom(boolean showBottom) {
        isShowBottom = showBottom;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with three items and isShowBottom true: positions 0 to 2 depend on their
        // objects, and position 3 equals items.size() and yields 12.
        if ((items == null || position == items.size()) && isShowBottom)
            return 12;
        // Any non-UserReward item, and the extra row when isShowBottom is false, gets type 11
        // (title row). The extra row at position items.size() short-circuits to 11 before
        // items.get is reached.
        return position < items.size() && items.get(position) instanceof UserReward ? 10 : 11;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Each code from getItemViewType gets its own holder class, and onBindViewHolder casts to
        // that class, so a new code needs a branch both here and there.
        if (viewType == 10) {
            holder = new RecommendRewardListHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_to_reward_list, null));
        } else if (viewType == 12) {
            holder = new RecommendRewardBottomListHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_to_reward_list_bottom, null));
        } else {
            holder = new RecommendRewardTitleListHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_to_reward_title_list, null));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        if (getItemViewType(position) == 12) {
            RecommendRewardBottomListHolder holder = (RecommendRewardBottomListHolder) holder1;
            // The listener is set on every bind, replacing any earlier one on a reused view; it
            // opens the reward history screen from the owning activity.
            holder.cat_reword_hostory_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent rewardHistoryIntent=new Intent(activity,RewardCompeteHistoryActivity.class);
                    activity.startActivity(rewardHistoryIntent);
                }
            });
        } else if (getItemViewType(position) == 10) {
            UserReward urd = (UserReward) items.get(position);
            RecommendRewardListHolder holder = (RecommendRewardListHolder) holder1;
            SolsabexApplication.getImageLoader(holder.img.getContext()).displayImage(urd.getIcon(), holder.img, thumbOptions);
            holder.title.setText(urd.getName());
            // Example: a reward costing 30 against a balance of 20 shows a shortfall of 10 with
            // the left flower icon and a hidden arrow; a cost of 20 or less, equality included,
            // takes the else branch and is marked redeemable.
            if (urd.getV_coin() > User.getUser().getFirstBaby().getV_coin()) {
                int number=urd.getV_coin() - User.getUser().getFirstBaby().getV_coin();
                holder.description_txt.setText("你还差"+number+"朵小黄花");
                holder.iv_check.setImageResource(R.mipmap.form_flower_left);
                // INVISIBLE rather than GONE keeps the arrow's space, so rows in both states keep
                // the same layout.
                holder.arrow_right_img.setVisibility(View.INVISIBLE);
                holder.v_con_txt.setTextColor(holder.v_con_txt.getContext().getResources().getColor(R.color.compete_baby));
            } else {
                holder.description_txt.setText("您可以兑换该奖励");
                holder.iv_check.setImageResource(R.mipmap.form_flower_right);
                holder.arrow_right_img.setVisibility(View.VISIBLE);
                holder.v_con_txt.setTextColor(holder.v_con_txt.getContext().getResources().getColor(R.color.primary));
            }
            // Set after the branch because the cost text is the same in both states; only its
            // color differs.
            holder.v_con_txt.setText(urd.getV_coin() + "");
        } else {
            RecommendRewardTitleListHolder holder = (RecommendRewardTitleListHolder) holder1;
            // Rewritten on each title bind with the current total and a unit suffix.
            holder.sum_flower_txt.setText(User.getUser().getFirstBaby().getV_coin() + "朵");
            // Keeps the last bound title view so callers can update the flower total through
            // getFlowerTxt; it is null until a title row has been bound.
            flowerTxt=holder.sum_flower_txt;
        }
    }

    /**
     * Returns whichever title view was bound last; with several title rows, only the latest is
     * reachable.
     */
    public TextView getFlowerTxt(){
        return flowerTxt;
    }
    @Override
    public int getItemCount() {
        // One more than the list size for the trailing position; a null list counts as empty and
        // leaves one.
        return items == null ? 1 : items.size() + 1;
    }

    /**
     * Holder for reward rows (type 10).
     */
    public class RecommendRewardListHolder extends RecyclerView.ViewHolder {
        @ViewId(R.id.iv_img)
        public ImageView img;
        @ViewId(R.id.tv_title)
        public TextView title;
        @ViewId(R.id.description_txt)
        private TextView description_txt;
        @ViewId(R.id.myv_con_txt)
        public TextView v_con_txt;
        @ViewId(R.id.arrow_right_img)
        public ImageView arrow_right_img;
        @ViewId(R.id.iv_check)
        public ImageView iv_check;

        public RecommendRewardListHolder(View itemView) {
            super(itemView);
            // Fills every @ViewId field of this holder from itemView; the next line then sets
            // v_con_txt again by a direct lookup of the same id.
            UIAnnotationParser.parserClassByView(this, itemView);
            v_con_txt = (TextView) itemView.findViewById(R.id.myv_con_txt);
        }
    }

    /**
     * Holder for title rows (type 11); its total view is the one getFlowerTxt hands out.
     */
    public class RecommendRewardTitleListHolder extends RecyclerView.ViewHolder {
        @ViewId(R.id.sum_flower_txt)
        public TextView sum_flower_txt;

        public RecommendRewardTitleListHolder(View itemView) {
            super(itemView);
            UIAnnotationParser.parserClassByView(this, itemView);
        }
    }

    /**
     * Holder for the trailing row (type 12) that carries the history link.
     */
    public class RecommendRewardBottomListHolder extends RecyclerView.ViewHolder {
        @ViewId(R.id.cat_reword_hostory_txt)
        public TextView cat_reword_hostory_txt;

        public RecommendRewardBottomListHolder(View itemView) {
            super(itemView);
            UIAnnotationParser.parserClassByView(this, itemView);
        }
    }
}
