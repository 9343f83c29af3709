/*
 * Renders a class's task packages as rows grouped under date headers. A row shows its header only
 * when its create date differs from the row before it. Below that it shows the package name, the
 * plan length in days and a status badge. The badge's text, colour and background are picked from
 * the expiry and enabled flags. The grouping compares neighbouring items only, so it works as
 * intended when the list arrives sorted by create date.
 */
package cn.solsabex.solsabex.baby.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.baby.controller.BabyController;
import cn.solsabex.solsabex.protocol.response.RecommendPackageClass;

import data53.core.ui.annotation.UIAnnotationParser;
import data53.core.ui.annotation.ViewId;

import java.util.List;

public class ClassTaskListAdapter extends RecyclerView.Adapter<ClassTaskListAdapter.ClassListHolder> {

    private Context _context;
    private List<RecommendPackageClass> mData;
    private BabyController controller;


    /**
     * Row views for one package: the date header block with its text and divider line, then the
     * name, duration and status badge.
     */
    public class ClassListHolder extends RecyclerView.ViewHolder {

        @ViewId(R.id.source_item_ll)
        public LinearLayout itemView;

        @ViewId(R.id.task_item_title_rl)
        public RelativeLayout itemTitleRl;

        @ViewId(R.id.task_task_item_title_txt)
        public TextView itemTitleTxt;

        @ViewId(R.id.title_line)
        public View titleLine;

        @ViewId(R.id.task_name_txt)
        public TextView task_name_txt;

        @ViewId(R.id.task_day_txt)
        public TextView task_day_txt;

        @ViewId(R.id.task_join_status_txt)
        public TextView task_join_status_txt;



        public ClassListHolder(View itemView) {
            super(itemView);
            // The @ViewId fields are filled here from the row view and stay null until this call.
            UIAnnotationParser.parserClassByView(this, itemView);
        }
    }

    public void setData(List<RecommendPackageClass> data) {
        this.mData = data;
    }

    public ClassTaskListAdapter(Context context, List<RecommendPackageClass> datas, BabyController controller) {
        this._context = context;
        this.mData = datas;
        this.controller = controller;
    }

    @Override
    public ClassListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_class_task_list_item, parent, false);
        return new ClassListHolder(itemView);

    }

    @Override
    public void onBindViewHolder(ClassListHolder holder, final int position) {
        // The first row always opens a group, so its header is shown, but the divider above it is
        // hidden because nothing sits above the first group.
        if (position == 0) {
            holder.itemTitleRl.setVisibility(View.VISIBLE);
            holder.titleLine.setVisibility(View.INVISIBLE);
            holder.itemTitleTxt.setText(mData.get(position).getCreate_date());
        }else {
            // This compares with the previous item. For dates [A, A, B], row 1 hides its header
            // and row 2 shows it with its divider. The current item's create_date must be non-null
            // because equals is called on it.
            if (!mData.get(position).getCreate_date().equals(mData.get(position - 1).getCreate_date())) {
                holder.itemTitleRl.setVisibility(View.VISIBLE);
                holder.titleLine.setVisibility(View.VISIBLE);
                holder.itemTitleTxt.setText(mData.get(position).getCreate_date());

            }else {

                // GONE collapses the header space entirely. The branch is needed because recycled
                // holders may still show a header from an earlier binding.
                holder.itemTitleRl.setVisibility(View.GONE);
            }
        }

        holder.task_name_txt.setText(mData.get(position).getName());
        // The day count is wrapped in a plan-length label and a day suffix, so 7 days reads as the
        // label, then 7, then the suffix.
        holder.task_day_txt.setText("计划周期：" + mData.get(position).getDays() + "天");

        // These defaults are overwritten by whichever branch below runs, since each branch sets
        // all three values.
        int textColor = _context.getResources().getColor(R.color.primary);
        String text = "";
        int bgId = R.drawable.class_list_bg_not_join;
        // Any non-zero is_expired value means expired. Within non-expired items, only is_enabled
        // equal to 1 counts as joined, giving white text on the joined background. Any other value
        // shows the not-joined badge, so is_expired 0 with is_enabled 0 gives primary-coloured
        // text on the not-joined background.
        if (mData.get(position).getIs_expired() == 0) {
            //task process
            if (mData.get(position).getIs_enabled() == 1) {
                textColor = _context.getResources().getColor(R.color.white);
                bgId = R.drawable.class_list_bg_joined;
                text = "已参与";
            }else {
                textColor = _context.getResources().getColor(R.color.primary);
                bgId = R.drawable.class_list_bg_not_join;
                text = "接受";
            }
        }else {
            textColor = _context.getResources().getColor(R.color.compete_baby);
            bgId = R.drawable.class_list_bg_invalid;
            text = "已过期";
        }

        // Background, text and colour are all set on every bind, so a recycled badge never keeps
        // the previous item's state.
        holder.task_join_status_txt.setBackgroundResource(bgId);
        holder.task_join_status_txt.setText(text);
        holder.task_join_status_txt.setTextColor(textColor);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return mData == null ? 0 : mData.size();
    }


}
