/*
 * Lists the user's activities in a RecyclerView. Each row shows an icon loaded through the
 * application's image loader, the activity name, a joined marker and a status label. The holder's
 * annotated fields are bound once in its constructor and then reused as RecyclerView recycles
 * rows. The list is held by reference, so setData only changes what later binds read.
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
import cn.solsabex.solsabex.app.BaseActivity;
import cn.solsabex.solsabex.protocol.response.ActivityMy;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import data53.core.ui.annotation.UIAnnotationParser;
import data53.core.ui.annotation.ViewId;

import java.util.List;

public class MyActivityAdapter extends  RecyclerView.Adapter<MyActivityAdapter.MyActivityHolder>{

    private BaseActivity _contex;
    private List<ActivityMy> data;
    /**
     * One options object shared by every row, with only memory caching turned on, so icons
     * scrolled back into view can come from memory.
     */
    private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
            .build();
    public MyActivityAdapter(BaseActivity context,List<ActivityMy> data) {
        super();
        this._contex = context;
        this.data = data;
    }
    public void setData(List<ActivityMy> data){
        this.data = data;
    }

    @Override
    public MyActivityAdapter.MyActivityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_activity_list, parent, false);
        return new MyActivityHolder(view);
    }
    @Override
    public void onBindViewHolder(MyActivityHolder holder,int position) {
        // The loader is looked up through the ImageView's own context on every bind; the icon
        // appears once the load finishes, not during this call.
        SolsabexApplication.getImageLoader(holder.iv_activity_img.getContext()).displayImage(data.get(position).getIcon_url(), holder.iv_activity_img, thumbOptions);
        holder.activity_name.setText(data.get(position).getName());
        // Cleared on every bind so a recycled row never shows a date left over from another
        // activity.
        holder.date_txt.setText("");
        // An is_join of 1 shows the joined marker; any other value hides it with INVISIBLE, so the
        // row layout does not shift.
        if(data.get(position).getIs_join()==1){
            holder.is_join_status_txt.setVisibility(View.VISIBLE);
        }else{
            holder.is_join_status_txt.setVisibility(View.INVISIBLE);
        }
        // Status 1 and status 0 each show a fixed Chinese label; any other value hides the label
        // but keeps its space.
        if(data.get(position).getStatus()==1){
            holder.is_activity_status_txt.setVisibility(View.VISIBLE);
            holder.is_activity_status_txt.setText("进行中");
        }else if(data.get(position).getStatus()==0){
            holder.is_activity_status_txt.setVisibility(View.VISIBLE);
            holder.is_activity_status_txt.setText("已结束");
        }else{
            holder.is_activity_status_txt.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder never indexes into it.
        return data == null ? 0 : data.size();
    }
    public static class MyActivityHolder extends RecyclerView.ViewHolder {
        @ViewId(R.id.is_activity_status_txt)
        public TextView is_activity_status_txt;
        @ViewId(R.id.is_join_status_txt)
        public TextView is_join_status_txt;
        @ViewId(R.id.iv_activity_img)
        public ImageView iv_activity_img;
        @ViewId(R.id.activity_name)
        public TextView activity_name;
        @ViewId(R.id.date_txt)
        public TextView date_txt;
        @ViewId(R.id.item_view_txt)
        public TextView item_view_txt;
        public MyActivityHolder(View itemView) {
            super(itemView);
            UIAnnotationParser.parserClassByView(this, itemView);
        }
    }

}
