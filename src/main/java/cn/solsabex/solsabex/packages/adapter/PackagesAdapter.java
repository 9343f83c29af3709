/*
 * Feeds a RecyclerView list that mixes two row kinds: entries holding recommended activities,
 * shown as a swipeable ViewPager with a RadioGroup page indicator, and RecommendPackages entries,
 * shown as an image, a colored join badge and a participant count. getItemViewType picks type 10
 * or 11 from each entry's runtime class, onCreateViewHolder inflates the matching layout and
 * onBindViewHolder fills it. Image taps in both row kinds report a package id, member count and
 * position to the CallbackToDetailImp. The inner pager adapter writes the adapter-wide
 * mCurrentItem whenever a page is selected.
 */
package cn.solsabex.solsabex.packages.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.packages.controller.PackagesController;
import cn.solsabex.solsabex.protocol.response.RecommendPackageActivitiesAndRecommendPackages;
import cn.solsabex.solsabex.protocol.response.RecommendPackages;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import data53.core.ui.annotation.UIAnnotationParser;
import data53.core.ui.annotation.ViewId;
import data53.core.ui.view.RoteView;

import java.util.ArrayList;
import java.util.List;

public class PackagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private PackagesController mController;
    /**
     * Receives image taps from both row kinds; set in the constructor or replaced later through
     * setmCallbackToDetailImp.
     */
    private CallbackToDetailImp mCallbackToDetailImp;

    /**
     * Each entry must be a RecommendPackages, a single RecommendPackageActivities or an array of
     * them; anything else is typed 11 and fails the RecommendPackages cast in onBindViewHolder.
     */
    private List< Object > mData;
    /**
     * Shared by every package row; images are kept in the memory cache so rebinding a scrolled row
     * can reuse them.
     */
    private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();
    /**
     * One field for all pagers this adapter creates, so it holds the page last selected in
     * whichever pager fired most recently.
     */
    private int mCurrentItem = 0;


    public interface CallbackToDetailImp{
        void recommendPackageDetailCallback(int package_id, int member_count, int position);
    }

    public static class PackagesAdapterHolder extends RecyclerView.ViewHolder {

        @ViewId(R.id.iv_img)public ImageView img;
        @ViewId(R.id.tv_count)public TextView count;
        @ViewId(R.id.is_join_rv)public RoteView isJoinRv;

        public PackagesAdapterHolder(View itemView) {
            super(itemView);
            UIAnnotationParser.parserClassByView(this, itemView);
        }
    }

    //追加活动页面的holder
    public static class PackagesActivityAdapterHolder extends RecyclerView.ViewHolder{
        @ViewId(R.id.tuidjian_rgp)public RadioGroup tuidjianRgp;
        @ViewId(R.id.tuijian_pager)public ViewPager tuijianPager;
        public PackagesActivityAdapterHolder(View itemView){
            super(itemView);
            UIAnnotationParser.parserClassByView(this, itemView);
        }
    }

    public PackagesAdapter(List<Object> data, PackagesController controller, CallbackToDetailImp callbackToDetailImp){
        mData = data;
        mController = controller;
        mCallbackToDetailImp = callbackToDetailImp;
    }


    /**
     * Only swaps the list reference; the caller must notify the adapter before the RecyclerView
     * shows the new entries.
     */
    public void setData(List<Object> data){
        mData = data;
    }

    public List<Object> getData(){
        return mData;
    }

    public void setmCallbackToDetailImp(CallbackToDetailImp callbackToDetailImp){
        mCallbackToDetailImp = callbackToDetailImp;
    }

    private boolean isFrist = true;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with a null parent drops the root's layout_* attributes, so the row's layout
        // params come from the LayoutManager's defaults.
        if(viewType == 10){//活动
            return new PackagesActivityAdapterHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_packages_activity, null));
        }else{//普通
            return new PackagesAdapterHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_packages_content, null));
        }
    }

    @Override
    public int getItemCount() { return getSize(); }

    private int getSize(){
        return mData.size();
    }

    private int mItem;

    @Override
    public int getItemViewType(int position){
        // Both the array form and the single form map to type 10, so onBindViewHolder has to tell
        // the two apart again.
        if(mData.get(position) instanceof RecommendPackageActivitiesAndRecommendPackages.RecommendPackageActivities[] || mData.get(position) instanceof RecommendPackageActivitiesAndRecommendPackages.RecommendPackageActivities) {
            return 10;
        }else{
            return 11;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Type 10 rows bind an array of RecommendPackageActivities, one pager page per entry; a
        // single RecommendPackageActivities is bound as a one-entry array.
        if(getItemViewType(position) == 10){
            final RecommendPackageActivitiesAndRecommendPackages.RecommendPackageActivities[] data
                    = mData.get(position) instanceof RecommendPackageActivitiesAndRecommendPackages.RecommendPackageActivities
                    ? new RecommendPackageActivitiesAndRecommendPackages.RecommendPackageActivities[]{(RecommendPackageActivitiesAndRecommendPackages.RecommendPackageActivities) mData.get(position)}
                    : (RecommendPackageActivitiesAndRecommendPackages.RecommendPackageActivities[]) mData.get(position);
            final PackagesActivityAdapterHolder holder = (PackagesActivityAdapterHolder)viewHolder;
            // A fresh pager adapter on every bind rebuilds the pages and radio buttons, so a
            // recycled holder never shows the previous row's activities.
            holder.tuijianPager.setAdapter(new PagegerAdapger(holder.tuijianPager.getContext(), holder, data));
        }else {
            final RecommendPackages data = (RecommendPackages) mData.get(position);
            final PackagesAdapterHolder holder = (PackagesAdapterHolder) viewHolder;

            SolsabexApplication.getImageLoader(holder.img.getContext()).displayImage(data.getImage_url(), holder.img, thumbOptions);
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     mCallbackToDetailImp.recommendPackageDetailCallback(data.getRecommend_package_id(), data.getMember_count_all(), position);
                }
            });

            // package_color must be bare hex, e.g. "FF8800" becomes "#FF8800"; any other form
            // makes parseColor throw IllegalArgumentException.
            int bgcolor = Color.parseColor("#"+data.getPackage_color());
            // Only the value 1 shows the badge, tinted with the package color; any other value
            // hides it while keeping its space (INVISIBLE, not GONE).
            if(data.getIs_enabled() == 1){
                holder.isJoinRv.setBgColor(bgcolor);
                holder.isJoinRv.setVisibility(View.VISIBLE);
            }else{
                holder.isJoinRv.setVisibility(View.INVISIBLE);
            }

            // The count view's background must be a GradientDrawable in the item layout, or this
            // cast throws. Only its fill color is changed, so its shape stays as the layout
            // defines it; mutate() keeps the color to this row's drawable.
            GradientDrawable myGrad = (GradientDrawable)holder.count.getBackground().mutate();
            myGrad.setColor(bgcolor);
            // For a member count of 120 this shows "参与  120+".
            holder.count.setText("参与  " + data.getMember_count_all() + "+");
        }
    }

    /**
     * Entries that are not RecommendPackages are left untouched and trigger no redraw; otherwise
     * the whole list is rebound, not just this row.
     */
    public void changePositionStatus(int position, int join_status){
        if(mData.get(position) instanceof RecommendPackages){
            RecommendPackages rp = (RecommendPackages)mData.get(position);
            rp.setIs_enabled(join_status);
            notifyDataSetChanged();
        }
    }


    /**
     * Casts without a type check, so the position must hold a RecommendPackages or this throws
     * ClassCastException.
     */
    public String getPositionStatusName(int position){
        RecommendPackages rp = (RecommendPackages)mData.get(position);
        return rp.getName();
    }

    /**
     * Same precondition as getPositionStatusName: the position must hold a RecommendPackages.
     */
    public int getRecommendPackageId(int position){
        RecommendPackages rp = (RecommendPackages)mData.get(position);
        return rp.getRecommend_package_id();
    }

    /**
     * Builds one page view per activity up front; the pager only adds and removes these fixed
     * views.
     */
    public class PagegerAdapger extends PagerAdapter {

        /**
         * Filled once in the constructor; instantiateItem and destroyItem reuse the same view
         * objects rather than inflating new ones.
         */
        private ArrayList<View> items = new ArrayList<View>();
        RecommendPackageActivitiesAndRecommendPackages.RecommendPackageActivities[] data;
        private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();
        private RadioButton[] radioButtons;
        private Context _context;
        private PackagesActivityAdapterHolder _holder;

        public PagegerAdapger(final Context context,
                              final PackagesActivityAdapterHolder holder,
                              final RecommendPackageActivitiesAndRecommendPackages.RecommendPackageActivities[] data) {

            this._context = context;
            this.data = data;
            this._holder = holder;
            initAllItems();

            // On a recycled holder this replaces the listener installed by the previous pager
            // adapter, so only the current data drives the indicator.
            _holder.tuijianPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // getCount equals data.length, so positions run from 0 to length-1 and the
                    // modulo leaves them unchanged; with three pages, position 2 stays 2.
                    mCurrentItem = position % items.size();
                    _holder.tuijianPager.setCurrentItem(mCurrentItem);
                    // Works because initAllItems gives each radio button its page index as id.
                    _holder.tuidjianRgp.check(radioButtons[mCurrentItem].getId());

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }



        @Override
        public int getCount() {
            return data == null ? 0 : data.length;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // The prebuilt view itself is returned as the page key, which isViewFromObject matches
            // by identity.
            View layout = items.get(position % items.size());
            _holder.tuijianPager.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            View layout = items.get(position % items.size());
            _holder.tuijianPager.removeView(layout);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        private void initAllItems() {
            radioButtons = new RadioButton[data.length];
            // Clears indicator buttons left by an earlier bind of the same recycled holder before
            // adding one per activity.
            _holder.tuidjianRgp.removeAllViews();
            for (int i = 0; i < data.length; i++) {
                items.add(initPagerItem(i));
                RadioButton rb = new RadioButton(_holder.tuidjianRgp.getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 0, 5, 0);
                rb.setLayoutParams(params);
                // The buttons are indicators only; they follow swipes through onPageSelected and
                // can't be tapped to change page.
                rb.setClickable(false);
                rb.setButtonDrawable(R.drawable.btn_radio_holo_light1);
                rb.setTag(i);
                // Id equals index, so check(0) below and radioButtons[i].getId() refer to the same
                // button for a page.
                rb.setId(i);
                _holder.tuidjianRgp.addView(rb, i);
                radioButtons[i] = rb;
            }

            // Marks the first page as current, matching the pager's starting page.
            _holder.tuidjianRgp.check(0);
        }

        private View initPagerItem(final int position) {
            View layout = LayoutInflater.from(_context).inflate(R.layout.tuijian_activitys_item, null);
            ImageView imageView = (ImageView)layout.findViewById(R.id.tuijian_actiivty_item_img);
            SolsabexApplication.getImageLoader(_context).displayImage(data[position].getActivity_image_url(), imageView, thumbOptions);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here position is the page index inside this pager, not the row's position in
                    // the RecyclerView list that package-row taps report.
                    mCallbackToDetailImp.recommendPackageDetailCallback(data[position].getRecommend_package_id(), data[position].getMember_count_all(),position);
                }
            });

            return layout;
        }
    }
}
