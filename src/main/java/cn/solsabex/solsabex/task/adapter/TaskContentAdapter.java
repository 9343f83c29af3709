/*
 * Renders one flat list that mixes task group headers and task rows. Entries that are TaskStatus
 * become task rows, and every other entry is treated as a TaskRoot group header. getItemViewType
 * picks between the two by runtime type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the entry back. A task row shows the task name and up to seven flower
 * icons driven by a digit string, plus a divider only when the next entry is another task. The
 * list is kept by reference and exposed through getData, so the caller's changes show after a
 * notify call.
 */
package cn.solsabex.solsabex.task.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.protocol.response.TaskRoot;
import cn.solsabex.solsabex.protocol.response.TaskStatus;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.socialize.utils.Log;

import data53.core.ui.annotation.UIAnnotationParser;
import data53.core.ui.annotation.ViewId;

import java.util.List;

public class TaskContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = TaskContentAdapter.class.getName();
    private int mCurTimeIndex = -1;
    private List<Object> mData;
    private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
            .build();
    private Context _context;
    private boolean isVisible = true;
    private Animation isAddAnim;
    public TaskContentAdapter(int curTimeIndex, List<Object> data, Context context) {
        this.mCurTimeIndex = curTimeIndex;
        this.mData = data;
        this._context = context;
        this.isAddAnim = AnimationUtils.loadAnimation(context, R.anim.add_new_show);
    }
    public void setData(List<Object> data) {
        this.mData = data;
    }
    public List<Object> getData(){
        return mData;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // 10 = task item, 11 = group header
        if (viewType == 10) {
            return new TaskContentHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_main_task_content, null));
        } else {
            return new TaskGroupHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_main_task_root, null));
        }
    }

    @Override
    public int getItemViewType(int position){
        if (mData.get(position) instanceof TaskStatus) {
            return 10;
        } else {
            return 11;
        }
    }
    /**
     * A plain wrapper around notifyDataSetChanged, which rebinds every visible row.
     */
    public void notifyDataSetChangedMy(){
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return getSize();
    }
    /**
     * 获得总Item 大小
     */
    private int getSize() {
        // mData must not be null, because its size is read directly.
        return mData.size();
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Object item = mData.get(position);
        Log.e(TAG, "joy-TaskContentAdapter-onBindViewHolder-position=" + position);
        if (item instanceof TaskStatus) {
            TaskContentHolder holder = (TaskContentHolder)viewHolder;
            TaskStatus data = (TaskStatus) mData.get(position);
            holder.title.setText(data.getName());
            String statusStr=data.getTask_status();
            // Each character of task_status is one digit for one flower, from left to right. The
            // array holds seven, so a longer string runs past it, and a non-digit character makes
            // parseInt throw. For example, "1020000" colours flowers 0 and 2 and greys the rest.
            int[] status=new int[7];
            for(int j=0;j<statusStr.length();j++){
                status[j] = Integer.parseInt(String.valueOf(statusStr.charAt(j)));
                // The digit and the index are stored on the view as tags, so code holding only the
                // ImageView can read them back.
                holder.flowers[j].setTag(R.id.tag_status, status[j]);
                holder.flowers[j].setTag(R.id.tag_index,j);
                holder.flowers[j].setEnabled(true);
                if(status[j]==0){
                    holder.flowers[j].setImageResource(R.mipmap.form_flower_gray);
                }else{
                    holder.flowers[j].setImageResource(R.mipmap.ic_flower);
                }
            }
            // Hidden by default, so the last row and any row followed by a group header show no
            // divider. For example, in [root, task, task, root] only the first task shows its
            // line.
            holder.task_content_line_v.setVisibility(View.INVISIBLE);
            if((position+1)<mData.size()){
                Object o = mData.get(position + 1);
                if (o instanceof TaskRoot) {
                    holder.task_content_line_v.setVisibility(View.INVISIBLE);
                } else {
                    holder.task_content_line_v.setVisibility(View.VISIBLE);
                }
            }
        }else{
            isVisible = false;
            TaskRoot taskRoot = (TaskRoot) mData.get(position);
            // A null entry fails the instanceof test and lands in this branch; this check skips
            // binding it, so the holder keeps its old title.
            if (taskRoot != null) {
                TaskGroupHolder holder = (TaskGroupHolder)viewHolder;
                holder.title.setText(taskRoot.getGroup_name());
            }
        }
    }
    public static class TaskContentHolder extends RecyclerView.ViewHolder {
        @ViewId(R.id.view_item_ll)
        public LinearLayout view_item_ll;
        @ViewId(R.id.iv_img)
        public ImageView img;
        @ViewId(R.id.tv_title)
        public TextView title;
        @ViewId(R.id.content_line_v)
        private View task_content_line_v;

        @ViewId(R.id.iv_flower_1)
        public ImageView flower1;
        @ViewId(R.id.iv_flower_2)
        public ImageView flower2;
        @ViewId(R.id.iv_flower_3)
        public ImageView flower3;
        @ViewId(R.id.iv_flower_4)
        public ImageView flower4;
        @ViewId(R.id.iv_flower_5)
        public ImageView flower5;
        @ViewId(R.id.iv_flower_6)
        public ImageView flower6;
        @ViewId(R.id.iv_flower_7)
        public ImageView flower7;
        /**
         * Filled in the constructor after the parser has bound flower1 to flower7, so flowers[j]
         * follows the order of the iv_flower ids.
         */
        public ImageView flowers[];
        public TaskContentHolder(View itemView) {
            super(itemView);
            UIAnnotationParser.parserClassByView(this, itemView);
            // Must run after parserClassByView; before that call the seven fields are still null
            // and the array would hold nulls.
            flowers = new ImageView[7];
            flowers[0] = flower1;
            flowers[1] = flower2;
            flowers[2] = flower3;
            flowers[3] = flower4;
            flowers[4] = flower5;
            flowers[5] = flower6;
            flowers[6] = flower7;
        }
    }
    public static class TaskGroupHolder extends RecyclerView.ViewHolder {
        @ViewId(R.id.tv_title)
        public TextView title;
        public TaskGroupHolder(View itemView) {
            super(itemView);
            UIAnnotationParser.parserClassByView(this, itemView);
        }
    }




}
