/*
 * Binds a list of ProductItem to recycler rows showing name, current and original price with a "￥"
 * prefix, description and rating. The original price is struck through. Tapping a row opens that
 * item's shop URL in Html5ProductActivity, launched from the Activity given to the constructor.
 * The list is read by position at bind time and again at click time. setData swaps the list
 * without notifying the adapter.
 */
package cn.solsabex.solsabex.task.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.html5.Html5ProductActivity;
import cn.solsabex.solsabex.protocol.response.ProductItem;

import data53.core.ui.annotation.UIAnnotationParser;
import data53.core.ui.annotation.ViewId;

import java.util.List;

/**
 * 相关产品
 *
 */
public class AboutProductAdapter extends RecyclerView.Adapter<AboutProductAdapter.PackageAboutProHolder> {

    /**
     * Activity used as the launch context when a row is tapped.
     */
    private Activity _contex;
    private List<ProductItem> mdata;

    public AboutProductAdapter(Activity context, List<ProductItem> data) {
        this._contex = context;
        this.mdata = data;

    }

    @Override
    public PackageAboutProHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_about_product_item, parent, false);
        return new PackageAboutProHolder(view);
    }


    /**
     * Only replaces the reference; the caller must notify the adapter for rows to refresh.
     */
    public void setData(List<ProductItem> data) {
        mdata = data;
    }

    @Override
    public void onBindViewHolder(PackageAboutProHolder holder, final int position) {
        holder.tasknametxt.setText(mdata.get(position).getName());
        holder.task_about_price_txt.setText("￥" + mdata.get(position).getPrice_now());
        holder.task_about_old_price_txt.setText("￥" + mdata.get(position).getPrice_original());
        // The strike-through is set on every bind because the old-price view is reused across
        // rows.
        holder.task_about_old_price_txt.getPaint().setFlags(holder.task_about_old_price_txt.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.task_description_txt.setText(mdata.get(position).getDescription());
        holder.process_v.setRating(mdata.get(position).getRate());
        // The listener keeps the bind-time position and reads mdata when tapped, so it follows the
        // list current at that moment.
        holder.analysis_item_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Html5ProductActivity.launch(_contex, mdata.get(position).getShop_url());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter may be built before data arrives.
        return mdata == null ? 0 : mdata.size();
    }

    public class PackageAboutProHolder extends RecyclerView.ViewHolder {
        @ViewId(R.id.task_about_img)
        public ImageView manalysis_cailiao_img;
        @ViewId(R.id.task_about_name_txt)
        public TextView tasknametxt;
        @ViewId(R.id.task_about_price_txt)
        public TextView task_about_price_txt;
        @ViewId(R.id.task_about_old_price_txt)
        public TextView task_about_old_price_txt;
        @ViewId(R.id.task_description_txt)
        public TextView task_description_txt;
        @ViewId(R.id.process_v)
        public RatingBar process_v;
        @ViewId(R.id.pro_item_rl)
        public RelativeLayout analysis_item_rl;

        public PackageAboutProHolder(View itemView) {
            super(itemView);
            UIAnnotationParser.parserClassByView(this, itemView);

        }
    }
}
