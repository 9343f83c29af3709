/*
 * Lists per-task execution counts over a span of daySum days. Each row shows the task name, a
 * LineColumnView set to daySum with the count from getV_coin, and a "count/daySum" label. Rows
 * whose has_tool is 1 show a material icon and an arrow and open SourceItemListActivty with that
 * task's recommend_task_id. Other rows hide both images and get no click action. A null array
 * shows no rows.
 */
package cn.solsabex.solsabex.task.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.protocol.response.PackageTaskExecuteStatus;
import cn.solsabex.solsabex.task.SourceItemListActivty;

import data53.core.ui.annotation.UIAnnotationParser;
import data53.core.ui.annotation.ViewId;
import data53.core.ui.view.LineColumnView;

/**
 * 任务执行数据统计
 *
 */
public class AnalysisAdapter extends RecyclerView.Adapter<AnalysisAdapter.PackageAnalysisHolder> {

    private Context _contex;
    /**
     * The 7 is always replaced by the constructor argument.
     */
    private int daySum = 7;
    /**
     * Array of rows, read by index at bind time and again when a row is tapped; may be null.
     */
    private PackageTaskExecuteStatus[] mPackageTaskExecuteStatus;

    public AnalysisAdapter(Context context, int daySum, PackageTaskExecuteStatus[] ptes) {
        this._contex = context;
        this.daySum = daySum;
        this.mPackageTaskExecuteStatus = ptes;

    }

    @Override
    public PackageAnalysisHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.source_material_analysis_item, parent, false);
        return new PackageAnalysisHolder(view);
    }

    @Override
    public void onBindViewHolder(PackageAnalysisHolder holder, final int position) {
        holder.tasknametxt.setText(mPackageTaskExecuteStatus[position].getName());
        // Example: daySum 7 and getV_coin 5 set the line view to day 5 of 7 and the label to
        // "5/7".
        holder.analysis_line_lcv.setDaySum(daySum);
        holder.analysis_line_lcv.setCurrentDay(mPackageTaskExecuteStatus[position].getV_coin());
        holder.analysis_proportion_txt.setText(mPackageTaskExecuteStatus[position].getV_coin() + "/" + daySum);
        // Only the exact value 1 counts as having tools; any other value takes the hidden branch.
        if (mPackageTaskExecuteStatus[position].getHas_tool() == 1) {
            holder.manalysis_cailiao_img.setVisibility(View.VISIBLE);
            holder.arrow_task_img.setVisibility(View.VISIBLE);
            holder.analysis_item_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The recommend_task_id extra tells the opened list which task's materials to
                    // show; the array is read at tap time with the bind-time position.
                    Intent intent = new Intent(_contex, SourceItemListActivty.class);
                    intent.putExtra("recommend_task_id", mPackageTaskExecuteStatus[position].getRecommend_task_id());
                    _contex.startActivity(intent);
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the images' space, so rows with and without tools
            // keep the same layout.
            holder.manalysis_cailiao_img.setVisibility(View.INVISIBLE);
            holder.arrow_task_img.setVisibility(View.INVISIBLE);
            // a recycled holder may still carry the listener of an item with tools
            holder.analysis_item_rl.setOnClickListener(null);
        }

    }

    @Override
    public int getItemCount() {
        return mPackageTaskExecuteStatus == null ? 0 : mPackageTaskExecuteStatus.length;
    }

    public class PackageAnalysisHolder extends RecyclerView.ViewHolder {
        @ViewId(R.id.analysis_cailiao_img)
        public ImageView manalysis_cailiao_img;
        @ViewId(R.id.task_name_txt)
        public TextView tasknametxt;
        @ViewId(R.id.analysis_line_lcv)
        public LineColumnView analysis_line_lcv;
        @ViewId(R.id.analysis_proportion_txt)
        public TextView analysis_proportion_txt;
        @ViewId(R.id.analysis_item_rl)
        public RelativeLayout analysis_item_rl;
        @ViewId(R.id.arrow_task_img)
        public ImageView arrow_task_img;

        public PackageAnalysisHolder(View itemView) {
            super(itemView);
            UIAnnotationParser.parserClassByView(this, itemView);

        }
    }
}
