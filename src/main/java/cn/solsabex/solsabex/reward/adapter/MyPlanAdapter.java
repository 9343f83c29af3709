/*
 * Binds a list of MyUserPackage entries to cards showing image, name, day count, member count and
 * expert, and routes taps by status. A status of 1 opens SourceNewMaterialActivity with the
 * package id. Any other status first fetches the recommended package detail through
 * PackagesController, with the host BaseActivity's loading indicator shown, and then opens
 * Html5Activity for a result. setData only swaps the list reference, so the caller must notify the
 * adapter before the RecyclerView redraws.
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
import cn.solsabex.solsabex.protocol.response.MyUserPackage;
import cn.solsabex.solsabex.protocol.response.RecommendPackageDetail;
import cn.solsabex.solsabex.task.SourceNewMaterialActivity;
import cn.solsabex.solsabex.user.User;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import data53.core.ui.annotation.UIAnnotationParser;
import data53.core.ui.annotation.ViewId;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MyPlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The host activity is used to inflate rows, read colors, show and hide loading, and start
     * activities, including for a result.
     */
    private BaseActivity _context;
    /**
     * May be null, in which case getItemCount returns 0.
     */
    private List<MyUserPackage> datas;
    private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).build();

    /**
     * Used only by intoPageHtml5 to fetch the detail of packages that are not enabled.
     */
    private PackagesController mController=new PackagesController();

    public MyPlanAdapter(BaseActivity context, List<MyUserPackage> data) {
        this._context = context;
        this.datas = data;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(_context).inflate(R.layout.my_plan_list_item, parent, false);
        return new MyPlanListHodler(view);
    }

    /**
     * No notify call is made here, so rows keep their old content until the caller notifies the
     * adapter.
     */
    public void setData(List<MyUserPackage> data) {
        this.datas = data;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder hold, final int position) {

        // The cast holds because onCreateViewHolder only ever returns MyPlanListHodler.
        MyPlanListHodler holder = (MyPlanListHodler) hold;
        SolsabexApplication.getImageLoader(holder.iv_class_img.getContext()).displayImage(
                datas.get(position).getSmall_image_url(), holder.iv_class_img,
                thumbOptions);
        holder.package_name.setText(datas.get(position).getName());
        // Labels are built by concatenation; for example, getDays() of 21 gives "执行周期:21天".
        holder.active_day_txt.setText("执行周期:" + datas.get(position).getDays() + "天");
        holder.join_peple_txt.setText("参与人数:" + datas.get(position).getMember_count_all() + "人");
        holder.useful_txt.setText("好评:96%");
        // INVISIBLE rather than GONE keeps the block's space, so rows with and without tools keep
        // the same layout.
        if (datas.get(position).getHas_tool() == 1) {
            holder.task_material_rl.setVisibility(View.VISIBLE);

        } else {

            holder.task_material_rl.setVisibility(View.INVISIBLE);
        }
        SolsabexApplication.getImageLoader(holder.expert_img.getContext()).displayImage(
                datas.get(position).getExpert_logo_url(), holder.expert_img,
                thumbOptions);
        holder.expert_txt.setText("本计划由" + datas.get(position).getExpert_name() + "独家提供");

         int colorId = _context.getResources().getColor(R.color.primary);
        boolean isenable = true;
        // Only status 1 counts as enabled; every other value takes the detail-fetch path below.
        if(datas.get(position).getStatus()==1){
            isenable = true;
        }else {
            isenable = false;
        }
        if (isenable) {
            colorId = _context.getResources().getColor(R.color.white);
            // Both branches set a click listener and the join_left_img visibility, so a recycled
            // row never keeps the other branch's behaviour. The holder's own itemView field, the
            // item_view_rl child, receives the click, not the row root.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(_context, SourceNewMaterialActivity.class);
                    intent.putExtra("package_id", datas.get(position).getPackage_id());
                    _context.startActivity(intent);

                }
            });

            holder.join_left_img.setVisibility(View.VISIBLE);

        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    intoPageHtml5(position);

                }
            });

            holder.join_left_img.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Shows loading, requests the detail for the first baby's child id and this row's
     * recommend_package_id, and on success starts Html5Activity with fields copied from the
     * response. Loading is hidden on both the success and failure paths, so the indicator does not
     * stay up.
     */
    private void intoPageHtml5(final int position) {

        _context.showLoading();
        // getUser() and getFirstBaby() are both dereferenced, so a current user with at least one
        // baby is required.
        mController.get_recommend_package_detail(User.getUser().getFirstBaby().getChild_id(), datas.get(position).getRecommend_package_id(), new DataCallback<RecommendPackageDetail>(_context) {
            public void success(RecommendPackageDetail data) {

                _context.hideLoading();
                Intent intent = new Intent(_context, Html5Activity.class);

                intent.putExtra("url", data.getPackage_detail_url());
                intent.putExtra("recommend_package_id", data.getRecommend_package_id());
                intent.putExtra("expert_logo_url", data.getExpert_logo_url());
                intent.putExtra("expert_url", data.getExpert_url());
				intent.putExtra("expert_id", data.getExpert_id());
                intent.putExtra("expert_share_url", data.getExpert_share_url());
                intent.putExtra("small_image_url", data.getSmall_image_url());
                intent.putExtra("package_detail_url", data.getPackage_detail_url());
                intent.putExtra("package_detail_share_url", data.getPackage_detail_url());
                intent.putExtra("price_now", data.getPrice_now());

                intent.putExtra("is_enabled", data.getIs_enabled());


                intent.putExtra("isshow",true);

                // position and member_count_all come from the local list, not from the response,
                // so Html5Activity can refer back to the row it was opened from.
                intent.putExtra("position",position);
                intent.putExtra("package_id",data.getPackage_id());
                intent.putExtra("member_count_all",datas.get(position).getMember_count_all());

                intent.putExtra("is_contract",data.getIs_contract());

                intent.putExtra("contract_text",data.getContract_text());

                intent.putExtra("PAGE_ID", "04-03");

                // The result comes back to the host's onActivityResult under request code 1000.
                _context.startActivityForResult(intent,1000);

            }

            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                // DataCallback's own failure handling runs before the loading indicator is hidden.
                super.failure(error);
                _context.hideLoading();
            }
        });

    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    public class MyPlanListHodler extends RecyclerView.ViewHolder {
        @ViewId(R.id.package_name)
        private TextView package_name;


        @ViewId(R.id.is_activity_status_txt)
        private TextView is_activity_status_txt;

        @ViewId(R.id.is_reword_status_txt)
        private TextView is_reword_status_txt;

        @ViewId(R.id.join_peple_txt)
        private TextView join_peple_txt;

        @ViewId(R.id.active_day_txt)
        private TextView active_day_txt;

        @ViewId(R.id.iv_class_img)
        private ImageView iv_class_img;

        @ViewId(R.id.useful_txt)
        private TextView useful_txt;

        @ViewId(R.id.expert_txt)
        private TextView expert_txt;

        @ViewId(R.id.expert_img)
        private CircleImageView expert_img;

        /**
         * This field hides RecyclerView.ViewHolder's itemView, so holder.itemView in
         * onBindViewHolder is the item_view_rl view, not the inflated root.
         */
        @ViewId(R.id.item_view_rl)
        public View itemView;

        @ViewId(R.id.item_view_txt)
        public View item_view_txt;

        @ViewId(R.id.task_material_rl)
        private RelativeLayout task_material_rl;

        @ViewId(R.id.join_left_img)
        private ImageView join_left_img;


        public MyPlanListHodler(View itemView) {
            super(itemView);
            // Runs after super so the annotated fields are bound against the same inflated row.
            UIAnnotationParser.parserClassByView(this, itemView);
        }
    }

}
