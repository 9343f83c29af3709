/*
 * Binds search results of recommended packages to rows, and opens a package's detail page when a
 * row is tapped. Each row shows a thumbnail, name, period, participant count, rating and the
 * supplying expert. Every tap goes through intoPageHtml5, which asks the shared PackagesController
 * for the package detail and shows the activity's loading indicator until the reply arrives. It
 * then starts Html5Activity for a result, with the detail fields as extras. The adapter keeps the
 * caller's list by reference, so setData, addData and changePositionStatus all act on that list,
 * and only changePositionStatus refreshes the view itself.
 */
package cn.solsabex.solsabex.reward.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.app.BaseActivity;
import cn.solsabex.solsabex.html5.Html5Activity;
import cn.solsabex.solsabex.packages.controller.PackagesController;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.RecommendPackageDetail;
import cn.solsabex.solsabex.protocol.response.RecommendPackages;
import cn.solsabex.solsabex.user.User;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import data53.core.ui.annotation.UIAnnotationParser;
import data53.core.ui.annotation.ViewId;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class PackageTypeSearchAdapter extends RecyclerView.Adapter<PackageTypeSearchAdapter.PackageTypeSpecialHolder> {
    private BaseActivity _context;
    private List<RecommendPackages> mData;
    private PackagesController mController;
    /**
     * Memory caching lets a recycled row reuse already decoded thumbnails when it is bound again.
     */
    private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();


    public PackageTypeSearchAdapter(BaseActivity context, List<RecommendPackages> mData,PackagesController mController) {
        this._context = context;
        this.mData = mData;
        this.mController = mController;
    }

    public void setData(List<RecommendPackages> mData) {
        this.mData = mData;
    }

    /**
     * Appends into the list already held, which is the caller's own list object. It throws if no
     * list was set, and it does not notify, so the caller must trigger a refresh for the new rows
     * to appear.
     */
    public void addData(List<RecommendPackages> mData){
        this.mData.addAll(mData);
    }


    @Override
    public PackageTypeSpecialHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row root's layout parameters are
        // resolved for the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.package_search_special_item, parent, false);
        return new PackageTypeSpecialHolder(view);
    }

    @Override
    public void onBindViewHolder(PackageTypeSpecialHolder holder, final int position) {
        // Starts true and is cleared below for any row whose is_enabled flag is not 1.
        boolean isenable = true;
        SolsabexApplication.getImageLoader(holder.iv_class_img.getContext()).displayImage(mData.get(position).getSmall_image_url(), holder.iv_class_img, thumbOptions);
        holder.package_name.setText(mData.get(position).getName());
        holder.active_day_txt.setText("执行周期:"+mData.get(position).getDays()+"天");
        holder.join_peple_txt.setText("参与人数:"+mData.get(position).getMember_count_all()+"人");
        // The fraction is scaled and truncated, not rounded: 0.876 becomes (int) 87.6 = 87, shown
        // as 好评:87%.
        holder.useful_txt.setText("好评:"+(int)(mData.get(position).getUseful_percent()*100)+"%");
        // A has_tool of 1 shows the material block; any other value hides it with INVISIBLE, which
        // still reserves its space in the layout.
        if (mData.get(position).getHas_tool() == 1){
            holder.task_material_rl.setVisibility(View.VISIBLE);
        }else {
            holder.task_material_rl.setVisibility(View.INVISIBLE);
        }

        SolsabexApplication.getImageLoader(holder.expert_img.getContext()).displayImage(mData.get(position).getExpert_logo_url(),holder.expert_img,thumbOptions);
        holder.expert_txt.setText("本计划由"+mData.get(position).getExpert_name()+"独家提供");

        int color = _context.getResources().getColor(R.color.primary);

        // Only an is_enabled of exactly 1 counts as enabled; 0, 2 or any other value leaves the
        // row disabled.
        if (mData.get(position).getIs_enabled() != 1) {
            isenable = false;
        }

        // Enabled rows show join_left_img; disabled rows hide it but keep its space.
        if (isenable) {
            color = _context.getResources().getColor(R.color.white);
            holder.join_left_img.setVisibility(View.VISIBLE);

        } else {
            holder.join_left_img.setVisibility(View.INVISIBLE);

        }

        // Copied into a final local so the listeners below can capture it, and each listener
        // passes !enabled. The listeners also capture the bind-time position, so rows must be
        // rebound after items are inserted or removed.
        final boolean enabled = isenable;

        // The same handler is attached to the item_view_rl container and to several of its
        // children, so a tap on most of the row opens the detail page.
        holder.item_view_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intoPageHtml5(!enabled, User.getUser().getFirstBaby().getChild_id(),mData.get(position).getRecommend_package_id(),position);
            }
        });
        // holder.itemView here is the holder's own field bound to item_view_rl. That field hides
        // the ViewHolder's row root of the same name, so this listener sits on the inner view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intoPageHtml5(!enabled,User.getUser().getFirstBaby().getChild_id(),mData.get(position).getRecommend_package_id(),position);
            }
        });
       holder.iv_class_img.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               intoPageHtml5(!enabled,User.getUser().getFirstBaby().getChild_id(),mData.get(position).getRecommend_package_id(),position);
           }
       });
       holder.package_name.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               intoPageHtml5(!enabled,User.getUser().getFirstBaby().getChild_id(),mData.get(position).getRecommend_package_id(),position);
           }
       });
       holder.active_day_txt.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               intoPageHtml5(!enabled,User.getUser().getFirstBaby().getChild_id(),mData.get(position).getRecommend_package_id(),position);
           }
       });
       holder.join_peple_txt.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               intoPageHtml5(!enabled,User.getUser().getFirstBaby().getChild_id(),mData.get(position).getRecommend_package_id(),position);
           }
       });
        holder.useful_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intoPageHtml5(!enabled,User.getUser().getFirstBaby().getChild_id(),mData.get(position).getRecommend_package_id(),position);
            }
        });
    }

    /**
     * Writes the new join status into the row's model and redraws all rows, so the next bind
     * recomputes the enabled state and join_left_img visibility; position must be within the list.
     */
    public void changePositionStatus(int position, int joinStatus) {
        RecommendPackages rp = mData.get(position);
        rp.setIs_enabled(joinStatus);
        notifyDataSetChanged();
    }

    public String getPositionStatusName(int position) {
        RecommendPackages rp = mData.get(position);
        return rp.getName();
    }

    public int getRecommendPackageId(int position) {
        RecommendPackages rp = mData.get(position);
        return rp.getRecommend_package_id();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        return mData == null ? 0 : mData.size();
    }

    public class PackageTypeSpecialHolder extends RecyclerView.ViewHolder {

        @ViewId(R.id.iv_class_img)
        private ImageView iv_class_img;
        @ViewId(R.id.item_view_txt)
        public View item_view_txt;
        @ViewId(R.id.join_peple_txt)
        private TextView join_peple_txt;
        @ViewId(R.id.useful_txt)
        private TextView useful_txt;
        @ViewId(R.id.active_day_txt)
        private TextView active_day_txt;
        @ViewId(R.id.package_name)
        private TextView package_name;
        @ViewId(R.id.join_left_img)
        private ImageView join_left_img;
        @ViewId(R.id.expert_img)
        private CircleImageView expert_img;
        @ViewId(R.id.expert_txt)
        private TextView expert_txt;
        @ViewId(R.id.item_view_rl)
        public View itemView;
        @ViewId(R.id.task_material_rl)
        private RelativeLayout task_material_rl;


        public PackageTypeSpecialHolder(View itemView) {
            super(itemView);
            UIAnnotationParser.parserClassByView(this, itemView);
        }
    }

    /**
     * Requests the detail of the package in the row at position, using the current user's first
     * baby's child id. On success it opens Html5Activity with request code 1000, so the hosting
     * activity receives the result. The loading indicator is shown before the call and hidden on
     * both success and failure.
     */
    private void intoPageHtml5(boolean is_to_h5,int child_id, int recommend_package_id,final int position){
            _context.showLoading();
        mController.get_recommend_package_detail(User.getUser().getFirstBaby().getChild_id(), mData.get(position).getRecommend_package_id(), new DataCallback<RecommendPackageDetail>(_context) {
            @Override
            public void success(RecommendPackageDetail data) {
                _context.hideLoading();
                Intent intent = new Intent(_context, Html5Activity.class);
                intent.putExtra("url",data.getPackage_detail_url());
                intent.putExtra("recommend_package_id",data.getRecommend_package_id());
                intent.putExtra("expert_logo_url",data.getExpert_logo_url());
                intent.putExtra("expert_url",data.getExpert_url());
                intent.putExtra("expert_id",data.getExpert_id());
                intent.putExtra("expert_share_url",data.getExpert_share_url());
                intent.putExtra("small_image_url",data.getSmall_image_url());
                intent.putExtra("package_detail_url",data.getPackage_detail_url());
                intent.putExtra("package_detail_share_url",data.getPackage_detail_url());
                intent.putExtra("price_now",data.getPrice_now());
                intent.putExtra("is_enabled",data.getIs_enabled());
                intent.putExtra("isshow",true);
                intent.putExtra("position",position);
                intent.putExtra("package_id",data.getPackage_id());
                // This count is read from mData rather than from the detail reply, so the row at
                // position must still exist when the reply arrives.
                intent.putExtra("member_count_all",mData.get(position).getMember_count_all());
                intent.putExtra("is_contract",data.getIs_contract());
                intent.putExtra("contract_text",data.getContract_text());
                intent.putExtra("PAGE_ID", "04-03");
                _context.startActivityForResult(intent,1000);
            }

            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                // Lets DataCallback's own failure handling run first, then hides the loading
                // indicator so it is not left showing after an error.
                super.failure(error);
                _context.hideLoading();
            }
        });
    }
}
