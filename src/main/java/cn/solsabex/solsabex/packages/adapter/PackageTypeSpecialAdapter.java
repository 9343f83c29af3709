/*
 * Same header-plus-rows adapter for recommended packages, but it launches the detail page from the
 * activity rather than a fragment, and it falls back to placeholder images when a URL is empty.
 * Position 0 is the header when one is set, getRealPosition removes that offset, and
 * onBindViewHolder fills each row and wires its clickable views to Html5PackageActivity with
 * request code 1000. The data list is shared with the caller: setData replaces it silently, while
 * changePositionStatus mutates one item and redraws all rows. intoPageHtml5taocan is a second
 * launcher that fetches package detail through the controller before opening Html5Activity.
 */
package cn.solsabex.solsabex.packages.adapter;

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
import cn.solsabex.solsabex.html5.Html5PackageActivity;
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

public class PackageTypeSpecialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_HEADER = 0;  //说明是带有Header的
    public static final int TYPE_NORMAL = 1;
    /**
     * When null the adapter shows only data rows; setHeaderView switches the layout so position 0
     * belongs to the header.
     */
    private View mHeaderView;  // 获取和设置headerView
    private BaseActivity _context;
    private List<RecommendPackages> mData;
    /**
     * Used only by intoPageHtml5taocan to fetch package detail.
     */
    private PackagesController mController;  // 数据处理
    /**
     * Both image views in every row use these options, which keep loaded bitmaps in memory between
     * binds.
     */
    private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .build();

    /**
     * Stores the caller's list reference as it is, so the caller and the adapter see the same
     * items.
     */
    public PackageTypeSpecialAdapter(BaseActivity context, List<RecommendPackages> data, PackagesController controller) {
        _context = context;  // 获取当前界面的接口
        mData = data;
        mController = controller;
    }

    /**
     * Replaces the list without notifying; the caller has to trigger a refresh or counts and rows
     * go stale.
     */
    public void setData(List<RecommendPackages> data) {

        this.mData = data;

    }

    /**
     * Reports a single insertion at 0, so the RecyclerView moves every existing row down one slot.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyItemInserted(0);
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    @Override
    public int getItemViewType(int position) {
        // No header means position 0 is an ordinary data row.
        if (mHeaderView == null) return TYPE_NORMAL;
        if (position == 0) return TYPE_HEADER;
        return TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The header holder reuses the one stored header view, and all other types get a newly
        // inflated row.
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            holder = new HolderHander(mHeaderView);
        } else {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.package_special_item, parent, false);
            holder = new PackageTypeSpecialHolder(layout);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder hold, final int position) {

        // Header rows carry the caller's own content, so binding stops here and never reaches the
        // cast below.
        if (getItemViewType(position) == TYPE_HEADER) {

            return;
        }
        //这里加载数据的时候要注意，要区分飞header 和 非header的item的position的问题。
        final int index = getRealPosition(position);
        // The cast holds because onCreateViewHolder gives every non-header type this holder. With
        // a header, position 5 becomes index 4. The rating line truncates: 0.999 times 100.0 is
        // 99.9, shown as 好评:99%.
        final PackageTypeSpecialHolder holder = (PackageTypeSpecialHolder) hold;

        // 1.设置图片
        if(!"".equals(mData.get(index).getSmall_image_url())){
            // A non-empty URL is handed to the loader; a null URL also takes this branch, because
            // "".equals(null) is false.
            SolsabexApplication.getImageLoader(holder.iv_class_img.getContext()).displayImage(mData.get(index).getSmall_image_url(), holder.iv_class_img, thumbOptions);
        }else{
            // Cancelling first stops a load still pending from the row's previous item, which
            // could otherwise land on this recycled view after the placeholder is set.
            SolsabexApplication.getImageLoader(holder.iv_class_img.getContext()).cancelDisplayTask(holder.iv_class_img);
            // An empty image URL shows the banner placeholder instead of leaving the recycled
            // row's old picture.
            holder.iv_class_img.setImageResource(R.mipmap.banner_placeholder);
        }
        // 2.设置标题
        holder.package_name.setText(mData.get(index).getName());
        // 3.设置计划执行周期
        holder.active_day_txt.setText("执行周期:"+mData.get(index).getDays()+"天");
        //4.设置参与人数
        holder.join_peple_txt.setText("参与人数:"+ mData.get(index).getMember_count_all()+"人");
        // 5.设置好评率
        holder.useful_txt.setText("好评:"+((int)(mData.get(index).getUseful_percent()*100.0))+"%");
        // 6.评估表隐藏显示
        if (mData.get(index).getHas_tool() == 1){
            // Only has_tool equal to 1 shows the block.
            holder.task_material_rl.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE still reserves the block's space, so row heights do not change with
            // has_tool.
            holder.task_material_rl.setVisibility(View.INVISIBLE);
        }
        // 7.专家logo
        if(!"".equals(mData.get(index).getExpert_logo_url())){
            // Same empty-URL rule as the package image; a null logo URL is still passed to the
            // loader.
            SolsabexApplication.getImageLoader(holder.expert_img.getContext()).displayImage(mData.get(index).getExpert_logo_url(), holder.expert_img, thumbOptions);
        }else{
            // Clears any pending load on this recycled avatar before the default image is set.
            SolsabexApplication.getImageLoader(holder.expert_img.getContext()).cancelDisplayTask(holder.expert_img);
            // Rows with an empty logo URL get the task_list_default image.
            holder.expert_img.setImageResource(R.mipmap.task_list_default);
        }
        // 8.专家名字
        holder.expert_txt.setText("本计划由"+mData.get(index).getExpert_name()+"独家提供");
        //9.已经加入
        int position_color = _context.getResources().getColor(R.color.primary);
        // Fixed when the row is bound; only is_enabled equal to 1 counts as joined, and the
        // listeners below keep this value until the row is bound again.
        final boolean isenable = (mData.get(index).getIs_enabled() == 1) ;
        if(isenable){
            position_color = _context.getResources().getColor(R.color.white);
            // Both branches set the badge, because recycled rows would otherwise keep the previous
            // item's visibility.
            holder.join_left_img.setVisibility(View.VISIBLE); // 已经加入图标
        }else{
            holder.join_left_img.setVisibility(View.INVISIBLE);// 已经加入图标
        }

        // 10.是否有赞助商
        if(mData.get(index).getHas_sponsor_item() == 1){

        }else{

        }
        // 11.是否有代金券
        if(mData.get(index).getHas_activity() == 1){

        }else{

        }

        // Every listener here passes the same arguments. The id is looked up in mData when
        // clicked, not when bound, and User.getUser().getFirstBaby() is dereferenced on each
        // click, so a current user with a first baby is needed then.
        holder.item_view_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 这里进入h5界面
                intoPageHtml5(!isenable, User.getUser().getFirstBaby().getChild_id(),
                        mData.get(index).getRecommend_package_id(), index);
            }
        });
        // Refers to the holder's item_view_rl field, which hides ViewHolder.itemView, so the click
        // is attached to that child view and not to the whole row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 这里进入h5界面
                intoPageHtml5(!isenable, User.getUser().getFirstBaby().getChild_id(),
                        mData.get(index).getRecommend_package_id(), index);
            }
        });
        holder.iv_class_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 这里进入h5界面
                intoPageHtml5(!isenable, User.getUser().getFirstBaby().getChild_id(),
                        mData.get(index).getRecommend_package_id(), index);
            }
        });
        holder.package_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 这里进入h5界面
                intoPageHtml5(!isenable, User.getUser().getFirstBaby().getChild_id(),
                        mData.get(index).getRecommend_package_id(), index);
            }
        });
        holder.active_day_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 这里进入h5界面
                intoPageHtml5(!isenable, User.getUser().getFirstBaby().getChild_id(),
                        mData.get(index).getRecommend_package_id(), index);
            }
        });
        holder.join_peple_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 这里进入h5界面
                intoPageHtml5(!isenable, User.getUser().getFirstBaby().getChild_id(),
                        mData.get(index).getRecommend_package_id(), index);
            }
        });
        holder.useful_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 这里进入h5界面
                intoPageHtml5(!isenable, User.getUser().getFirstBaby().getChild_id(),
                        mData.get(index).getRecommend_package_id(), index);
            }
        });

    }
    // 判断点击条目地位置
    public int getRealPosition(int position) {
        // Example: with a header, adapter position 2 maps to index 1. Position 0 with a header
        // would give -1, which onBindViewHolder never passes because it returns early for the
        // header.
        return mHeaderView == null ? position : position - 1;
    }

    // 改变参加状态
    public void changePositionStatus(int position, int joinStatus){
        // Expects an mData index, the same value sent in the "position" extra; the full refresh
        // rebinds rows so their captured joined state and badge update.
        RecommendPackages rp = mData.get(position);
        rp.setIs_enabled(joinStatus);
        notifyDataSetChanged();
    }

    /**
     * Indexes mData directly; callers holding an adapter position must apply getRealPosition
     * first.
     */
    public String getPositionStatusName(int position){
        RecommendPackages rp = mData.get(position);
        return rp.getName();
    }
    /**
     * Same direct mData indexing as getPositionStatusName.
     */
    public int getRecommendPackageId(int position){
        RecommendPackages rp = mData.get(position);
        return rp.getRecommend_package_id();
    }

    // 进入h5界面
    private void intoPageHtml5(boolean is_to_h5, int child_id, final int recommend_package_id, final int position){
        // The page receives the package id, the data index and the isshow flag; is_to_h5 and
        // child_id are not placed in the intent.
        Intent intent = new Intent(_context, Html5PackageActivity.class);
        intent.putExtra("recommend_package_id", recommend_package_id);
        intent.putExtra("position", position);
        // Unlike the fragment-based adapter, this launcher also sends isshow as true.
        intent.putExtra("isshow", true);
        // Started from the activity, so the activity's onActivityResult must handle request code
        // 1000.
        _context.startActivityForResult(intent, 1000);
    }
    // 进入h5界面
    private void intoPageHtml5taocan(boolean is_to_h5, int child_id, final int recommend_package_id, final int position){
        {
            // 请求数据,需要后台调转的界面
            _context.showLoading();
            // Shows loading before the request, and either callback hides it again. The id sent
            // comes from mData at position.
            mController.get_recommend_package_detail(User.getUser().getFirstBaby().getChild_id(), mData.get(position).getRecommend_package_id(), new DataCallback<RecommendPackageDetail>(_context){
                @Override
                public void success(RecommendPackageDetail data) {
                    // Hidden before the intent is built, so the spinner is cleared whatever
                    // happens when starting the page.
                    _context.hideLoading();
                    // 成功后跳转
                    Intent intent = new Intent(_context, Html5Activity.class);
                    intent.putExtra("title", data.getName());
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
                    intent.putExtra("isshow", true);
                    intent.putExtra("position", position);
                    intent.putExtra("package_id", data.getPackage_id());
                    // Member count is taken from the list item rather than from the fetched
                    // detail.
                    intent.putExtra("member_count_all", mData.get(position).getMember_count_all());
                    intent.putExtra("is_contract", data.getIs_contract());
                    intent.putExtra("contract_text", data.getContract_text());
                    intent.putExtra("PAGE_ID","04-03");

                    _context.startActivityForResult(intent, 1000);
                }

                @Override
                public void failure(ProtocolCallback.ProtocolError error) {
                    // The base failure handling runs before the loading state is cleared.
                    super.failure(error);
                    _context.hideLoading();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Header plus 4 items gives 5; header with a null list gives 1; no header and a null list
        // gives 0.
        return mHeaderView == null ? (mData == null?0:mData.size()) : (mData == null?1:mData.size() + 1);
    }

    /**
     * Views of one package row; the enclosing adapter reads its private fields directly because
     * this is an inner class.
     */
    public class PackageTypeSpecialHolder extends RecyclerView.ViewHolder {
        @ViewId(R.id.item_view_txt)
        public View item_view_txt;
        @ViewId(R.id.item_view_rl)
        public View itemView;
        @ViewId(R.id.iv_class_img)
        private ImageView iv_class_img;
        @ViewId(R.id.package_name)
        private TextView package_name;
        @ViewId(R.id.active_day_txt)
        private TextView active_day_txt;
        @ViewId(R.id.join_peple_txt)
        private TextView join_peple_txt;
        @ViewId(R.id.useful_txt)
        private TextView useful_txt;
        @ViewId(R.id.expert_img)   // 专家头像
        private CircleImageView expert_img;
        @ViewId(R.id.expert_txt)   // 专家名字
        private TextView expert_txt;
        @ViewId(R.id.join_left_img) // 已经加入
        private ImageView join_left_img;
        @ViewId(R.id.task_material_rl)
        private RelativeLayout task_material_rl;
        public PackageTypeSpecialHolder(View itemView) {
            super(itemView);
            // Fills the @ViewId fields from the inflated row, so they are ready before any bind
            // reads them.
            UIAnnotationParser.parserClassByView(this, itemView);
        }
    }
    /**
     * Wraps the caller's header view, with its two annotated fields resolved from that view.
     */
    class HolderHander extends RecyclerView.ViewHolder {
        @ViewId(R.id.description_img)
        private ImageView description_img;
        @ViewId(R.id.description_txt)
        private TextView description_txt;
        public HolderHander(View itemView) {
            super(itemView);
            UIAnnotationParser.parserClassByView(this, itemView);
        }
    }
}
