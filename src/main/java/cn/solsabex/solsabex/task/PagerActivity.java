/*
 * Full-screen photo viewer for a list of UserPackageRecord objects passed in the intent extra
 * "list", opening at the index in the extra "position". Each page is a PinchImageView reused
 * through a local cache. It is first loaded with thumbnail options and loaded again with the
 * origin options when it becomes the primary page, which also registers it with the pager as the
 * main view. A row of dot ImageViews follows the selected page, and the description text shows the
 * content of the current record. Tapping any image closes the screen.
 */
package cn.solsabex.solsabex.task;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.app.BaseActivity;
import cn.solsabex.solsabex.protocol.response.UserPackageRecord;
import cn.solsabex.solsabex.view.PinchImageView;
import cn.solsabex.solsabex.view.PinchImageViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.ViewId;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@Layout(R.layout.activity_pager)
public class PagerActivity extends BaseActivity {
    @ViewId(R.id.description_txt)
    private TextView description_txt;
    private PinchImageViewPager pager;
    /**
     * The list built here is replaced in initView by the one read from the intent.
     */
    private List<UserPackageRecord> mData = new ArrayList<>();//传下来的任务集合
    /**
     * Read from the "position" extra, which defaults to -1 when absent, and used as the pager's
     * starting item.
     */
    private int selectedPosition = 0;//选种图片角标
    private int current_task_position = 0;
    /**
     * Follows current_task_position through changeRunnable.
     */
    private int oldshowPositon = -1;
    @ViewId(R.id.view_g_cycle_ll)
    private LinearLayout view_g_cycle_ll;   //viewpager 轮播的点
    private ImageView[] mImageViews;    //轮播图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initView loads mData and sets the adapter, setImageResources sizes the
        // dots from that list, and only then is the starting page selected and its description
        // shown.
        initView();
        setImageResources();
        toShowTaskIdData();//选中到相对应的图片上去
        description_txt.setText(mData.get(current_task_position).getContent());
    }

    private void initView() {
        // Holds pages removed by destroyItem so that instantiateItem can reuse them instead of
        // creating new views.
        final LinkedList<PinchImageView> viewCache = new LinkedList<>();
        // The thumbnail pass resets the view before loading and caches in memory; the origin
        // options use the library defaults.
        final DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true).cacheInMemory(true).build();
        final DisplayImageOptions originOptions = new DisplayImageOptions.Builder()
                .build();
        pager = (PinchImageViewPager) findViewById(R.id.pager);

        mData = (List<UserPackageRecord>)getIntent().getSerializableExtra("list");
        selectedPosition = getIntent().getIntExtra("position",-1);

        pager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                // The pager has one page fewer than the records in mData, and setImageResources
                // uses the same count of size minus one, so pages and dots line up.
                return mData.size() -1;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                final PinchImageView piv;
                // A reused view is reset so the zoom state of its previous page does not carry
                // over.
                if (viewCache.size() > 0) {
                    piv = viewCache.remove();
                    piv.reset();
                } else {
                    piv = new PinchImageView(PagerActivity.this);
                }
               SolsabexApplication.getImageLoader(getApplicationContext()).displayImage(mData.get(position).getPhoto_url(),piv,thumbOptions);
                container.addView(piv);
                piv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                return piv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                PinchImageView piv = (PinchImageView) object;
                container.removeView(piv);
                viewCache.add(piv);
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position,
                                       Object object) {
                PinchImageView piv = (PinchImageView) object;
               // Runs whenever the primary page changes, reloading it with originOptions and
               // registering it with the pager as the main view.
               SolsabexApplication.getImageLoader(getApplicationContext()).displayImage(mData.get(position).getPhoto_url(),piv,originOptions);
                pager.setMainPinchImageView(piv);
            }
        });
    }

    public void setImageResources() {
        // One dot per pager page; for example, 5 records give 4 dots.
        mImageViews = new ImageView[mData.size() -1];
        view_g_cycle_ll.removeAllViews();
        ImageView mImageView ;
        int imageCount = mData.size() - 1;
        for (int i = 0; i < imageCount; i++) {
            mImageView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 30;
            mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mImageView.setLayoutParams(params);
            mImageViews[i] = mImageView;
            // The first dot starts with the focus image; onPageSelected moves the focus later.
            if (i == 0) {
                mImageViews[i].setBackgroundResource(R.mipmap.banner_dian_focus);
            } else {
                mImageViews[i].setBackgroundResource(R.mipmap.banner_dian_blur);
            }
            view_g_cycle_ll.addView(mImageViews[i]);
        }
        pager.setOnPageChangeListener(new PinchImageViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 更新标题
                description_txt.setText(mData.get(position).getContent());
                current_task_position = position;
                // Only a position that has a dot updates the indicator: the selected dot gets the
                // focus image and every other dot the blur image.
                if(mImageViews.length > position) {
                    // 设置图片滚动指示
                    mImageViews[position].setBackgroundResource(R.mipmap.banner_dian_focus);
                    for (int i = 0; i < mImageViews.length; i++) {
                        if (position != i) {
                            mImageViews[i].setBackgroundResource(R.mipmap.banner_dian_blur);
                        }
                    }
                }
                if(mData.size() == -1){
                    oldshowPositon = current_task_position;
                }else{
                    // Removing the pending runnable before posting it again means only the last
                    // selection within 500 ms reaches changeRunnable.
                    handler.removeCallbacks(changeRunnable);
                    handler.postDelayed(changeRunnable,500);

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }
    private Runnable changeRunnable = new Runnable() {
        @Override
        public void run() {
            // Brings oldshowPositon up to the page that was selected at least 500 ms earlier.
            if(oldshowPositon != current_task_position){
                oldshowPositon = current_task_position;
            }
        }
    };

    private void toShowTaskIdData() {
        // Moves the pager to the index from the "position" extra.
        pager.setCurrentItem(selectedPosition);
    }
}
