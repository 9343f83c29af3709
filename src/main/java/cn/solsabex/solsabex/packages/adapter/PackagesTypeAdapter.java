/*
 * Binds a mixed list to a RecyclerView. Entries that are RecommendPackageSpecial become image
 * tiles, and any other entry is treated as a List<AdvertisementList> and becomes a banner pager
 * with one dot per page. getItemViewType picks type 11 or 10 with instanceof, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it. For a banner row, each bind builds
 * a fresh inner PagegerAdapger, which creates every page and dot up front. Tapping a page looks at
 * the advertisement's action code and opens a dialog or an activity, or switches the main tab. The
 * outer adapter and its inner pager adapter share the hosting activity, mCurrentItem and
 * titleData.
 */
package cn.solsabex.solsabex.packages.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solsabex.solsabex.MainTabActivity;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.html5.Html5Activity;
import cn.solsabex.solsabex.html5.Html5ActivityActivity;
import cn.solsabex.solsabex.html5.Html5PackageActivity;
import cn.solsabex.solsabex.mine.MyBabyActivity;
import cn.solsabex.solsabex.mine.UserInfoActivity;
import cn.solsabex.solsabex.packages.PackageSpecailActivity;
import cn.solsabex.solsabex.packages.controller.PackagesController;
import cn.solsabex.solsabex.protocol.response.AdvertisementList;
import cn.solsabex.solsabex.protocol.response.RecommendPackageSpecial;
import cn.solsabex.solsabex.protocol.response.RecommendPackages;
import cn.solsabex.solsabex.reward.CreateMyTaskActivty;
import cn.solsabex.solsabex.reward.EditRewardActivity;
import cn.solsabex.solsabex.task.SourceNewMaterialActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import data53.common.util.AppUtil;
import data53.core.ui.annotation.UIAnnotationParser;
import data53.core.ui.annotation.ViewId;
import data53.core.ui.view.RoteView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 推荐内容
 * 
 * 
 * 添加热点活动
 * 
 */
public class PackagesTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Thumbnails loaded through these options are kept in the memory cache. The options are built
     * once and reused on every special tile bind.
     */
    private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();
    // 记录当前位置
    private int mCurrentItem = 0;
    // 当前内容是否是第一条
    private boolean isFrist = true;
    /**
     * Each entry is either a RecommendPackageSpecial or a List<AdvertisementList>. Any other type
     * is reported as view type 10, so onBindViewHolder casts it to a list.
     */
    private List<Object> mData;
    private PackagesController mController;
    private int mItem;
    private Activity _context;
    /**
     * Advertisement list taken from index 0 of the data. Banner click handlers read it by page
     * index.
     */
    private List<AdvertisementList> titleData;

    /**
     * Stores the given references as they are. titleData is set only when the list has a first
     * element that is not a special; for null or empty data it stays null.
     */
    public PackagesTypeAdapter(Activity context, List<Object> data, PackagesController controller) {
        mData = data;
        mController = controller;
        _context = context;
        if (data != null && data.size() > 0) {
            if (!(data.get(0) instanceof RecommendPackageSpecial)) {
                titleData = (List<AdvertisementList>) data.get(0);
            }
        }
    }
    /**
     * Takes titleData from index 0 without checking the type or the size, so the caller must pass
     * a non-empty list whose first entry is the advertisement list. It does not call
     * notifyDataSetChanged, so the caller must do that.
     */
    public void setData(List<Object> data) {
        titleData = (List<AdvertisementList>) data.get(0);
        this.mData = data;
    }
    public List<Object> getData() {
        return this.mData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Type 10 gets the banner layout, and any other type gets the special tile layout. Both
        // are inflated without a parent view.
        if (viewType == 10) {
            return new PackagesActivityAdapterHolder(
                    LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_packages_activity, null));
        } else {
            return new PackagesAdapterHolder(
                    LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_packages_type_content, null));
        }
    }

    @Override
    public int getItemCount() {
        // The item count is the size of mData, so mData must be set before the RecyclerView
        // queries this adapter.
        return getSize();
    }

    private int getSize() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 专题为11，热门活动列表为10
        if (mData.get(position) instanceof RecommendPackageSpecial) {
            // Only a RecommendPackageSpecial gives 11. Every other entry gives 10 and is bound as
            // a banner list.
            return 11;
        } else {
            return 10;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Recomputes the type from the position so the holder cast matches the class chosen in
        // onCreateViewHolder.
        if (getItemViewType(position) == 10) {
            // 热门活动数据
            List<AdvertisementList> titleData = (List<AdvertisementList>) mData.get(position);
            PackagesActivityAdapterHolder holder = (PackagesActivityAdapterHolder) viewHolder;
            // An empty advertisement list hides both the pager and the dots instead of attaching
            // an adapter with no pages.
            if (titleData.size() > 0) {
                holder.tuijianPager.setVisibility(View.VISIBLE);
                holder.tuidjianRgp.setVisibility(View.VISIBLE);
                // A new pager adapter is built on every bind. Its constructor rebuilds the dots
                // and replaces the pager's page listener, so a recycled holder shows only the
                // current row's advertisements.
                holder.tuijianPager.setAdapter(new PagegerAdapger(_context, holder, titleData));
            } else {
                holder.tuijianPager.setVisibility(View.GONE);
                holder.tuidjianRgp.setVisibility(View.GONE);
            }


        } else {

            final RecommendPackageSpecial data = (RecommendPackageSpecial) mData.get(position);
            PackagesAdapterHolder holder = (PackagesAdapterHolder) viewHolder;
            // The image counts as missing when the URL is empty or is the literal two-character
            // string of two double quotes. In that case the default drawable and the special's
            // name are shown instead of loading an image.
            if ("".equals(data.getImage_url()) || "\"\"".equals(data.getImage_url())) {
                holder.default_package_name_txt.setVisibility(View.VISIBLE);
                // 图片没有设置的情况
                holder.img.setImageResource(R.mipmap.task_list_default);
                holder.default_package_name_txt.setText(data.getName());
            } else {
                holder.default_package_name_txt.setVisibility(View.GONE);
                // Loads through the application-wide image loader with the shared memory-cache
                // options.
                SolsabexApplication.getImageLoader(holder.img.getContext()).displayImage(data.getImage_url(), holder.img,
                        thumbOptions);
            }

            // Set again on every bind, which replaces the listener of a recycled holder. The
            // captured final `data` then belongs to the row bound last.
            holder.img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(_context, PackageSpecailActivity.class);
                    intent.putExtra("recommend_special_id", data.getRecommend_special_id());
                    intent.putExtra("special_name", data.getName());
                    intent.putExtra("description_type", data.getDescription_type());
                    intent.putExtra("description_image_url", data.getDescription_image_url());
                    intent.putExtra("description_text", data.getDescription_text());
                    // Started for a result with request code SPECAIL_ACTIVITY_ACTION, so the
                    // result reaches the hosting activity's onActivityResult.
                    _context.startActivityForResult(intent, MainTabActivity.SPECAIL_ACTIVITY_ACTION);
                }
            });

            // The badge shows only when the colour string is exactly six characters and the text
            // is non-empty. For example, "FF0000" becomes "#FF0000", which parses to opaque red,
            // while an eight-character value such as "80FF0000" fails the length test and hides
            // the badge.
            if (!"".equals(data.getSuperscript_color()) && data.getSuperscript_color().length() == 6
                    && !"".equals(data.getSuperscript_text())) {
                int bgcolor = Color.parseColor("#" + data.getSuperscript_color());
                holder.isJoinRv.setBgColor(bgcolor);
                holder.isJoinRv.setVisibility(View.VISIBLE);
                holder.isJoinRv.setText(data.getSuperscript_text());
            } else {
                holder.isJoinRv.setVisibility(View.GONE);
            }
        }
    }

    public static class PackagesAdapterHolder extends RecyclerView.ViewHolder {
        @ViewId(R.id.iv_img)
        public ImageView img;

        @ViewId(R.id.is_join_rv)
        public RoteView isJoinRv;

        @ViewId(R.id.default_package_name_txt)
        public TextView default_package_name_txt;

        public PackagesAdapterHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields from itemView. This must run before any field is read.
            UIAnnotationParser.parserClassByView(this, itemView);

        }
    }

    /**
     * Holder for the banner row: the ViewPager with its pages and the RadioGroup that holds the
     * page dots.
     */
    public static class PackagesActivityAdapterHolder extends RecyclerView.ViewHolder {

        @ViewId(R.id.tuijian_pager)
        public ViewPager tuijianPager;
        @ViewId(R.id.tuidjian_rgp)
        public RadioGroup tuidjianRgp;

        @ViewId(R.id.contain_rl)
        private RelativeLayout contain_rl;

        private RelativeLayout.LayoutParams contain_lp;

        public PackagesActivityAdapterHolder(View itemView) {
            super(itemView);
            UIAnnotationParser.parserClassByView(this, itemView);
            // contain_rl is only set by the parser call above, so reading its layout params has to
            // come after it.
            contain_lp = (RelativeLayout.LayoutParams) contain_rl.getLayoutParams();
        }
    }
    

    

    public interface CallbackToDetailTypeImp {
        /**
         * @param recommendPackagesId 推荐专辑ID<BR>
         * @param recommend_package_list_id 推荐专辑列表ID<BR>
         * @param flag 是否已加入<BR>
         */
        void recommendPackageDetailCallback(int recommendPackagesId, int recommend_package_list_id, int flag);
    }

    /**
     * Acts only when the index is no greater than size-1 and the entry is a RecommendPackages. It
     * sets is_enabled and refreshes every row with notifyDataSetChanged. Other entries and indexes
     * past the end are left unchanged.
     */
    public void changePositionStatus(int position, int joinStatus) {
        if (mData.size() - 1 >= position) {
            if (mData.get(position) instanceof RecommendPackages) {
                RecommendPackages rp = (RecommendPackages) mData.get(position);
                rp.setIs_enabled(joinStatus);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 获取标题名字
     * @param position
     * @return
     */
    public String getPositionStatusName(int position) {
        // Starts as an empty string, which is returned for an index past the end or for an entry
        // that is not a RecommendPackages.
        String name = "";
        if (mData.size() - 1 >= position) {
            if (mData.get(position) instanceof RecommendPackages) {
                RecommendPackages rp = (RecommendPackages) mData.get(position);
                name = rp.getName();
            }
        }
        return name;
    }

    /**
     * Simple tip dialog. The confirm button dismisses explicitly, and the cancel button has a null
     * listener, which AlertDialog still dismisses when pressed.
     */
    private void showMessage(String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(_context);
        alert.setTitle(R.string.app_tip_title);
        alert.setMessage(msg);
        alert.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();

            }
        });
        alert.setNegativeButton("取消", null);
        alert.show();
    }

    public int getRecommendPackageId(int position) {
        // -1 marks an entry that is not a RecommendPackages. The index is not range-checked here,
        // so it must be below mData's size.
        int recommend_package_id = -1;
        if (mData.get(position) instanceof RecommendPackages) {
            RecommendPackages rp = (RecommendPackages) mData.get(position);
            recommend_package_id = rp.getRecommend_package_id();
        }
        return recommend_package_id;
    }
    /**
     * Inner, non-static class, so it writes the outer mCurrentItem and reads the outer titleData.
     * Pages are views built once in initAllItems and then added to and removed from the pager
     * again and again.
     */
    public class PagegerAdapger extends PagerAdapter {
        /**
         * Prebuilt page views, where items.get(i) shows data.get(i).
         */
        private ArrayList<View> items = new ArrayList<View>();
        private List<AdvertisementList> data;
        private Activity _context;
        private PackagesActivityAdapterHolder _holder;
        /**
         * Separate instance with the same memory-cache setting as the outer options.
         */
        private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();
        // 小圆点
        private RadioButton[] radioButtons;

        public PagegerAdapger(Activity context, PackagesActivityAdapterHolder holder, List<AdvertisementList> data) {
            _context = context;
            this.data = data;
            _holder = holder;
            // Must run before the listener is attached, because onPageSelected indexes both items
            // and radioButtons.
            initAllItems();
            // setOnPageChangeListener keeps a single listener, so this replaces the listener set
            // by any earlier adapter on the same recycled pager.
            _holder.tuijianPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // items is non-empty here, because onBindViewHolder builds this adapter only
                    // for a non-empty list. With getCount equal to items.size(), the modulo leaves
                    // a valid index unchanged: with 3 ads, page 2 gives 2.
                    mCurrentItem = position % items.size();
                    _holder.tuijianPager.setCurrentItem(mCurrentItem);
                    // Dot ids equal their indexes, so this selects the dot for the current page.
                    _holder.tuidjianRgp.check(radioButtons[mCurrentItem].getId());
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }

        @Override
        public int getCount() {
            // One page per advertisement, or none when the list is null.
            return data == null ? 0 : data.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Uses the View-container overload and adds the prebuilt page directly to the holder's
            // pager. Returning the view itself as the key is what isViewFromObject compares
            // against.
            View layout = items.get(position % items.size());
            _holder.tuijianPager.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Detaches the same prebuilt view. It stays in items, so a later instantiateItem
            // reuses it rather than inflating again.
            View layout = items.get(position % items.size());
            _holder.tuijianPager.removeView(layout);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * Clears dots left by a previous adapter on this recycled holder, then adds one page and
         * one dot per advertisement, keeping matching indexes.
         */
        private void initAllItems() {
            radioButtons = new RadioButton[data.size()];
            _holder.tuidjianRgp.removeAllViews();
            for (int i = 0; i < data.size(); i++) {
                items.add(initPagerItem(i));
                // 添加小圆点
                RadioButton rb = new RadioButton(_holder.tuidjianRgp.getContext());

                // LinearLayout params fit because RadioGroup is a LinearLayout. A 5dp margin on
                // each side puts 10dp between neighbouring dots.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(AppUtil.dp2Px(_context, 5), 0, AppUtil.dp2Px(_context, 5), 0);
                rb.setLayoutParams(params);
                // Dots only show the page position. Taps on them are ignored.
                rb.setClickable(false);
                rb.setButtonDrawable(R.drawable.btn_radio_holo_light1);
                rb.setTag(i);
                // The id equals the index, so both check(0) and the id-based check in
                // onPageSelected select by position. The tag holds the same index.
                rb.setId(i);
                _holder.tuidjianRgp.addView(rb, i);

                radioButtons[i] = rb;
            }
            // Selects the first dot to match the pager's starting page 0.
            _holder.tuidjianRgp.check(0);

        }

        private View initPagerItem(final int position) {
            View layout = LayoutInflater.from(_context).inflate(R.layout.tuijian_activitys_item, null);
            ImageView imageView = (ImageView) layout.findViewById(R.id.tuijian_actiivty_item_img);
            TextView deftxt = (TextView) layout.findViewById(R.id.default_package_name_txt);
            // Uses the same missing-image rule as the special tiles: the title text appears only
            // when the URL is empty or two double quotes. displayImage below is still called with
            // that URL.
            if ("".equals(data.get(position).getImage_url()) || "\"\"".equals(data.get(position).getImage_url())) {
                deftxt.setVisibility(View.VISIBLE);
                deftxt.setText(data.get(position).getTitle());
            } else {
                deftxt.setVisibility(View.GONE);
                deftxt.setText("");
            }
            SolsabexApplication.getImageLoader(_context).displayImage(data.get(position).getImage_url(), imageView,
                    thumbOptions);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The advertisement is read from the outer titleData at this page's index, not
                    // from this adapter's data list.
                    AdvertisementList at = titleData.get(position);
                    Log.e("tag","joy-initPagerItem--onClick-parameters="+at.getParameters());
                    // The action code picks the target. For the JSON-driven codes, parameters must
                    // be a non-empty String holding a JSON object; a parse error or a missing key
                    // throws JSONException, which is printed, and the tap then does nothing. Code
                    // 5 and unlisted codes do nothing.
                    switch (at.getAction()) {
                    case 0:
                        // 显示文字信息
                        if(at.getParameters() instanceof String && !"".equals(at.getParameters().toString())){
                            try {
                                JSONObject json = new JSONObject(at.getParameters().toString());
                                String description = json.getString("description");
                                if(!"".equals(description)){
                                    showMessage(description);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 1:
                        // 显示Html5
                        if(at.getParameters() instanceof String && !"".equals(at.getParameters().toString())){
                            try {
                                JSONObject json = new JSONObject(at.getParameters().toString());
                                String url = json.getString("url");
                                if(!"".equals(url)){
                                    Html5Activity.launch(_context,url,"");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 2:
                        // 切换到列表
                        MainTabActivity.getInstance().changePositionFragment(1);
                        break;
                    case 3:
                        // Codes 3 and 8 open the same activity, and codes 4 and 9 both open
                        // EditRewardActivity with isAdd set.
                        Intent intent3 = new Intent(_context, CreateMyTaskActivty.class);
                        _context.startActivity(intent3);
                        break;
                    case 4:
                        Intent intent4 = new Intent(_context, EditRewardActivity.class);
                        // isAdd=true tells EditRewardActivity to open for adding a reward.
                        intent4.putExtra("isAdd", true);
                        _context.startActivity(intent4);
                        break;
                    case 5:
                        break;
                    case 6:
                        if(at.getParameters() instanceof String && !"".equals(at.getParameters().toString())){
                            try {
                                JSONObject json = new JSONObject(at.getParameters().toString());
                                // org.json's getInt also accepts a numeric string, so "12" gives
                                // 12. An id of 0 is treated as absent and nothing opens.
                                int recommend_package_id = json.getInt("recommend_package_id");
                                if(recommend_package_id!=0){
                                    intoPageHtml5(recommend_package_id);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 7:
                        if(at.getParameters() instanceof String && !"".equals(at.getParameters().toString())){
                            try {
                                JSONObject json = new JSONObject(at.getParameters().toString());
                                // A package_id of 0 is skipped, the same way as the
                                // recommend_package_id check in case 6.
                                int package_id = json.getInt("package_id");
                                if(package_id!=0){
                                    Intent intent7 = new Intent(_context,SourceNewMaterialActivity.class);//进入培养子材料页面
                                    intent7.putExtra("package_id",package_id);
                                    _context.startActivity(intent7);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 8:
                        Intent intent8 = new Intent(_context,CreateMyTaskActivty.class);//进入创建任务页面
                        _context.startActivity(intent8);
                        break;
                    case 9:
                        Intent intent9 = new Intent(_context,EditRewardActivity.class);//进入创建奖励页面
                        intent9.putExtra("isAdd", true);
                        _context.startActivity(intent9);
                        break;
                    case 10:
                        Intent intent10 = new Intent(_context,UserInfoActivity.class);//我的资料
                        _context.startActivity(intent10);
                        break;
                    case 11:
                        Intent intent11 = new Intent(_context,MyBabyActivity.class);//我的宝贝
                        _context.startActivity(intent11);
                        break;
                    case 12:
                        if(at.getParameters() instanceof String && !"".equals(at.getParameters().toString())){
                            try {
                                JSONObject json = new JSONObject(at.getParameters().toString());
                                // All four keys are required. If any is missing, JSONException is
                                // thrown before an intent is built. expert_url is passed both as
                                // "url" and as "expert_url".
                                String expert_name = json.getString("expert_name");
                                String expert_logo_url = json.getString("expert_logo_url");
                                String expert_url = json.getString("expert_url");
                                String expert_share_url = json.getString("expert_share_url");
                                // 显示特邀专家
                                Intent intent12 = new Intent(_context,Html5Activity.class);
                                intent12.putExtra("url", expert_url);
                                intent12.putExtra("expert_logo_url",expert_logo_url);
                                intent12.putExtra("expert_name",expert_name);
                                intent12.putExtra("expert_url",expert_url);
                               intent12.putExtra("expert_share_url",expert_share_url);
                                _context.startActivity(intent12);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 13:
                        if(at.getParameters() instanceof String && !"".equals(at.getParameters().toString())){
                            try {
                                JSONObject json = new JSONObject(at.getParameters().toString());
                                // Both keys are required. Unlike the tile click, this uses plain
                                // startActivity and passes no description extras, so no result
                                // comes back.
                                int recommend_special_id = json.getInt("recommend_special_id");
                                String name = json.getString("name");
                                Intent intent13 = new Intent(_context,PackageSpecailActivity.class);//专辑详情
                                intent13.putExtra("recommend_special_id", recommend_special_id);
                                intent13.putExtra("special_name",name);
                                _context.startActivity(intent13);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 14:
                        // This code expects parameters to be an Integer object rather than JSON
                        // text, so a String value is ignored.
                        if(at.getParameters() instanceof Integer){
                            try {
                                int actId = (Integer) at.getParameters();
                                Intent intent14 = new Intent(_context,Html5ActivityActivity.class);//H5活动页面
                                intent14.putExtra("activity_id", actId);
                                intent14.putExtra("isshow", false);
                                intent14.putExtra("is_share", false);
                                intent14.putExtra("PAGE_ID", "07-02");
                                _context.startActivity(intent14);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                }
            });
            return layout;
        }
        /**
         * Started for a result with request code HTML5_ACTION, so the hosting activity's
         * onActivityResult receives the outcome.
         */
        private void intoPageHtml5(int recommend_package_id) {
            Intent intent = new Intent(_context, Html5PackageActivity.class);
            intent.putExtra("recommend_package_id", recommend_package_id);
            _context.startActivityForResult(intent, MainTabActivity.HTML5_ACTION);
            
        }

    }
}
