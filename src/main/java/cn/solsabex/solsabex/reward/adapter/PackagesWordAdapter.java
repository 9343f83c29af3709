/*
 * Lists recommended packages found by keyword. Each row shows a thumbnail, name, supplying expert,
 * plan length in days and the number of active families. Taps are not handled here: the row's
 * recommend_package_id goes to the CallbackToDetailImp given at construction, which decides what
 * to open. The caller's list is held by reference, and neither setData nor addData notifies the
 * adapter.
 */
package cn.solsabex.solsabex.reward.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.protocol.response.RecommendPackages;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class PackagesWordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context _context;
    private List<RecommendPackages> datas;
    private CallbackToDetailImp mCallbackToDetailImp;
    private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();

    public PackagesWordAdapter(Context mContext, List<RecommendPackages> datas, CallbackToDetailImp mCallbackToDetailImp) {
        this._context = mContext;
        this.datas = datas;
        this.mCallbackToDetailImp = mCallbackToDetailImp;
    }

    /**
     * Appends each item in turn into the held list, which must be non-null. The caller must notify
     * the adapter afterwards for the new rows to appear.
     */
    public void addData(List<RecommendPackages> datas){
        for (RecommendPackages rp : datas) {
            this.datas.add(rp);
        }
    }
    public void setData(List<RecommendPackages> datas) {
        this.datas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(_context).inflate(R.layout.commend_package_by_word_item, parent, false);
        return new PackagesAdapterHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        PackagesAdapterHolder paholder = (PackagesAdapterHolder) holder;
        SolsabexApplication.getImageLoader(paholder.head_img.getContext()).displayImage(datas.get(position).getSmall_image_url(), paholder.head_img, thumbOptions);
        paholder.title_txt.setText(datas.get(position).getName());
        paholder.source_txt.setText("本计划由"+datas.get(position).getExpert_name()+"授权提供");
        paholder.days_txt.setText("计划周期:"+datas.get(position).getDays()+"天");
        // Shows member_count_active, not member_count_all. The click listener below goes on
        // title_txt's parent, so a tap anywhere in that container reports the package id. The
        // listener captures the bind-time position.
        paholder.fcount_txt.setText(datas.get(position).getMember_count_active()+"组家庭正在参与该计划");

        ((View)paholder.title_txt.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbackToDetailImp.recommendPackageDetailCallback(datas.get(position).getRecommend_package_id());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Not null-safe: datas must be set before the list is laid out.
        return datas.size();
    }
    /**
     * Looks each view up by id once at creation, so binding only sets content.
     */
    public static class PackagesAdapterHolder extends RecyclerView.ViewHolder{
        public ImageView head_img;
        public TextView title_txt;
        public TextView source_txt;
        public TextView days_txt;
        public TextView fcount_txt;

        public PackagesAdapterHolder(View itemView) {
            super(itemView);
            head_img = (ImageView) itemView.findViewById(R.id.head_img);
            title_txt = (TextView) itemView.findViewById(R.id.package_title_txt);
            source_txt = (TextView) itemView.findViewById(R.id.source_txt);
            days_txt = (TextView) itemView.findViewById(R.id.days_txt);
            fcount_txt = (TextView) itemView.findViewById(R.id.f_count_txt);
        }

    }
    /**
     * Implemented by the screen hosting the list to react to a tapped package by its id.
     */
    public interface CallbackToDetailImp{
        public void recommendPackageDetailCallback(int recommend_package_id);
    }
}
