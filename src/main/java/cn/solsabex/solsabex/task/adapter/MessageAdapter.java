/*
 * Shows member messages in a RecyclerView, one row per MemberMessage. Each row is inflated from
 * the message item layout, and the holder's ViewId fields are bound from it. onBindViewHolder
 * fills in the title and a formatted creation date, and shows an indicator only for unread
 * messages. The adapter keeps the caller's list by reference, so setData and any change to that
 * list take effect at the next bind.
 */
package cn.solsabex.solsabex.task.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.protocol.response.MemberMessage;
import cn.solsabex.solsabex.task.DateUtil;

import data53.core.ui.annotation.UIAnnotationParser;
import data53.core.ui.annotation.ViewId;

import java.util.List;

public class MessageAdapter extends  RecyclerView.Adapter<MessageAdapter.MyMessageHolder>{

    private Context _contex;
    private List<MemberMessage> data;
    public MessageAdapter(Context context,List<MemberMessage> data) {
        super();
        this._contex = context;
        this.data = data;
    }
    /**
     * Only swaps the list reference; the RecyclerView does not redraw until one of the adapter's
     * notify calls is made.
     */
    public void setData(List<MemberMessage> data){
        this.data = data;
    }

    @Override
    public MessageAdapter.MyMessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_message_list, parent, false);
        return new MyMessageHolder(view);
    }
    @Override
    public void onBindViewHolder(MyMessageHolder holder,int position) {

        holder.date_txt.setText(DateUtil.getMessageShowDate(data.get(position).getCreate_date()));

        // An is_read of 1 hides the indicator but keeps its space in the row (INVISIBLE, not
        // GONE); any other value, including 0, shows it.
        if(data.get(position).getIs_read()==1){
            holder.check.setVisibility(View.INVISIBLE);
        }else{
            holder.check.setVisibility(View.VISIBLE);
        }

        holder.title.setText(data.get(position).getTitle());

        // The 1000L literal makes the multiplication run in long arithmetic, so a large creation
        // value does not overflow int before it reaches DateUtil.
        holder.date_txt.setText(DateUtil.getMessageShowDate(data.get(position).getCreate_date()*1000L));
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never asked for a position in
        // that case.
        return data == null ? 0 : data.size();
    }
    public static class MyMessageHolder extends RecyclerView.ViewHolder {
        @ViewId(R.id.iv_message_img)
        public ImageView check;
        @ViewId(R.id.tv_title)
        public TextView title;
        @ViewId(R.id.data_txt)
        public TextView date_txt;
        @ViewId(R.id.item_view_rl)
        public RelativeLayout mItemView;
        public MyMessageHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields from itemView; they stay null until this call has run.
            UIAnnotationParser.parserClassByView(this, itemView);
        }
    }

}
