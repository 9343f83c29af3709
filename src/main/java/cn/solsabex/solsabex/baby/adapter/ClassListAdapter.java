/*
 * Binds a list of Class records to RecyclerView rows, each showing a round icon, the class name
 * and its member count. onCreateViewHolder inflates the row layout and the holder fills its
 * annotated view fields. onBindViewHolder then reads the record at the given position from mData.
 * The list is held by reference, and setData swaps it without notifying the RecyclerView, so the
 * caller must trigger a refresh itself.
 */
package cn.solsabex.solsabex.baby.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.baby.controller.BabyController;
import cn.solsabex.solsabex.protocol.response.Class;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import data53.core.ui.annotation.UIAnnotationParser;
import data53.core.ui.annotation.ViewId;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ClassListAdapter extends RecyclerView.Adapter<ClassListAdapter.ClassListHolder> {

    private Context _context;
    private List<Class> mData;
    private BabyController controller;




    /**
     * One set of display options is shared by every row, and it caches decoded icons in memory so
     * rows scrolled back into view reuse them instead of reloading.
     */
    private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .build();


    public class ClassListHolder extends RecyclerView.ViewHolder {

        @ViewId(R.id.item_view_rl)
        public RelativeLayout itemView;


        @ViewId(R.id.iv_class_img)
        public CircleImageView iv_class_img;

        @ViewId(R.id.class_name)
        public TextView class_name;

        @ViewId(R.id.class_people)
        public TextView class_people;



        public ClassListHolder(View itemView) {
            super(itemView);
            // The parser assigns the @ViewId fields from this row view; until it runs they are
            // null, so it must stay in the constructor before any bind touches them.
            UIAnnotationParser.parserClassByView(this, itemView);
        }
    }

    public void setData(List<Class> data) {
        this.mData = data;
    }

    public ClassListAdapter(Context context, List<Class> datas, BabyController controller) {
        this._context = context;
        this.mData = datas;
        this.controller = controller;
    }

    @Override
    public ClassListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_class_item, parent, false);
        return new ClassListHolder(itemView);

    }

    @Override
    public void onBindViewHolder(ClassListHolder holder, int position) {
        // The loader is asked to show the record's icon URL in this row's image view using the
        // shared cached options.
        SolsabexApplication.getImageLoader(holder.iv_class_img.getContext())
                .displayImage(mData.get(position).getIcon_url(), holder.iv_class_img, thumbOptions);
        holder.class_name.setText(mData.get(position).getName());
        // The child count is appended to a fixed class-size label, so a count of 25 shows the
        // label followed by 25.
        holder.class_people.setText("班级人数:" + mData.get(position).getChild_count());
        ((View)holder.class_people.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so the adapter can be built before any data has arrived.
        return mData == null ? 0 : mData.size();
    }


}
