/*
 * Shows recommended tasks grouped under sticky category headers, using the StickyRecyclerHeaders
 * library on top of RecyclerArrayAdapter. Each item row shows an icon, a name and a check mark
 * when the task is enabled. getHeaderId returns the category id, so neighbouring items with the
 * same id share one header. The header binder handles category 999 on its own path. It uses
 * otherHeadPosition, which setData and onBindHeaderViewHolder share, to decide which ordinary
 * header also carries the fixed section title.
 */
package cn.solsabex.solsabex.task.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.protocol.response.RecommendTaskWithCategory;
import cn.solsabex.solsabex.task.RecyclerArrayAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import data53.core.ui.annotation.UIAnnotationParser;
import data53.core.ui.annotation.ViewId;

import java.util.List;

public class RecommendTaskListAdapter extends RecyclerArrayAdapter<RecommendTaskWithCategory, RecommendTaskListAdapter.EditTaskDetailHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
            .build();
    /**
     * Lowest header position bound with the title so far; it starts at 100000, above any expected
     * position, so the first ordinary header to be bound takes the title.
     */
    private int otherHeadPosition=100000;
    public void setData(List<RecommendTaskWithCategory> data){
        // Resetting the marker here lets the next binding pass choose the titled header afresh for
        // the new list.
        items=data;
        otherHeadPosition=100000;
    }
    public RecommendTaskListAdapter(List<RecommendTaskWithCategory> items) {
        this.items = items;
    }
    @Override
    public EditTaskDetailHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new EditTaskDetailHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_recommend_task_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(EditTaskDetailHolder viewHolder, int i) {
        SolsabexApplication.getImageLoader(viewHolder.img.getContext()).displayImage(items.get(i).getIcon(), viewHolder.img, thumbOptions);
        viewHolder.title.setText(items.get(i).getName());
        // An is_enabled of 1 shows the check mark; any other value hides it but keeps its space.
        if(items.get(i).getIs_enabled()==1){
            viewHolder.check.setVisibility(View.VISIBLE);
        }else{
            viewHolder.check.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public long getHeaderId(int i) {
        // The library asks for this id at each position and draws one header for each run of equal
        // ids, so items must be ordered by category to form a single section per category.
        return getItem(i).getCategory_id();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_edit_task_detail_head, viewGroup, false);
        // An anonymous subclass, because RecyclerView.ViewHolder is abstract; the header needs no
        // fields of its own, since its views are looked up on each bind.
        return new RecyclerView.ViewHolder(view){};
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int i) {
        TextView tv = (TextView)viewholder.itemView.findViewById(R.id.tv_head);
        // A header for category 999 puts the category name in the title area itself and hides both
        // the plain category label and the divider line.
        if(getItem(i).getCategory_id()==999) {
            TextView tv2 = (TextView) viewholder.itemView.findViewById(R.id.tv_head_title);
            tv2.setText(getItem(i).getCategory_name());
            tv.setVisibility(View.GONE);
            viewholder.itemView.findViewById(R.id.ll_head_title).setVisibility(View.VISIBLE);
            viewholder.itemView.findViewById(R.id.v_line).setVisibility(View.GONE);
        }else{
            // Only the header at or above the lowest position seen so far shows the fixed title;
            // setData resets this value, so it starts again for new data.
            if(otherHeadPosition>=i){
                otherHeadPosition=i;
                TextView tv2 = (TextView)viewholder.itemView.findViewById(R.id.tv_head_title);
                tv2.setText("推荐任务");
                tv.setText(getItem(i).getCategory_name());
                tv.setVisibility(View.VISIBLE);
                viewholder.itemView.findViewById(R.id.ll_head_title).setVisibility(View.VISIBLE);
                viewholder.itemView.findViewById(R.id.v_line).setVisibility(View.VISIBLE);
            }else {
                tv.setText(getItem(i).getCategory_name());
                tv.setVisibility(View.VISIBLE);
                viewholder.itemView.findViewById(R.id.v_line).setVisibility(View.VISIBLE);
                viewholder.itemView.findViewById(R.id.ll_head_title).setVisibility(View.GONE);
            }
        }
    }
    public static class EditTaskDetailHolder extends RecyclerView.ViewHolder {
        @ViewId(R.id.iv_img)
        public ImageView img;
        @ViewId(R.id.tv_title)
        public TextView title;
        @ViewId(R.id.iv_check)
        public ImageView check;
        public EditTaskDetailHolder(View itemView) {
            super(itemView);
            UIAnnotationParser.parserClassByView(this, itemView);
        }
    }
}
