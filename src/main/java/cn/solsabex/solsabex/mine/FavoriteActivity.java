/*
 * Hosts the two favorite lists, solutions and articles, in a ViewPager with a matching TabLayout,
 * and keeps the two in step in both directions. Swiping moves the tab indicator and selects the
 * tab once the page settles; tapping a tab moves the pager. Page index 0 and the first tab are the
 * solution list, and index 1 and the second tab are the article list, so the order in which
 * fragments and tabs are added must match.
 */
package cn.solsabex.solsabex.mine;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.BaseFragment;
import cn.solsabex.solsabex.app.ToolbarActivity;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.ViewId;

import java.util.ArrayList;
import java.util.List;

@Layout(R.layout.activity_favorite)
public class FavoriteActivity extends ToolbarActivity{

    @ViewId(R.id.vp_content)
    private ViewPager mViewPager;
    @ViewId(R.id.tablayout)
    private TabLayout mTabLayout;

    /**
     * Indexed by pager position; the adapter reads it directly, so it must be filled before the
     * adapter first asks for items.
     */
    final List<BaseFragment> mFragmentList=new ArrayList<BaseFragment>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The pager is set up before the tabs exist; the page listener copes with that through the
        // null check on getTabAt.
        initViewPager();
        initTab();
    }

    private void initViewPager(){
        mFragmentList.add(FavoriteSolutionFragment.newInstance());
        mFragmentList.add(FavoriteArticleFragment.newInstance());
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentList.size();
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the indicator smoothly with the finger, for example halfway between tabs
                // when positionOffset is 0.5.
                mTabLayout.setScrollPosition(position,positionOffset,true);

                // An offset of exactly 0 means the page has settled, so the tab is selected only
                // then and not on every scroll frame.
                if(positionOffset == 0) {
                    TabLayout.Tab tab = mTabLayout.getTabAt(position);
                    // Skipping tabs that are already selected stops the tab listener from calling
                    // setCurrentItem again and looping between the two listeners.
                    if(tab!=null && !tab.isSelected()){
                        tab.select();
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initTab(){
        final TabLayout.Tab tab1=mTabLayout.newTab();
        tab1.setIcon(R.mipmap.ic_tab_diamond);
        tab1.setText("定制方案");
        mTabLayout.addTab(tab1);
        TabLayout.Tab tab2=mTabLayout.newTab();
        tab2.setIcon(R.mipmap.ic_tab_calendar);
        tab2.setText("爸妈必读");
        mTabLayout.addTab(tab2);

        // Both the normal and the selected text color are the same, so only the indicator and icon
        // mark the active tab.
        mTabLayout.setTabTextColors(getResources().getColor(R.color.item_title),getResources().getColor(R.color.item_title));

        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Any tab other than tab1 maps to page 1; this holds only while there are exactly
                // two tabs.
                if(tab==tab1){
                    // The current-item check avoids resetting a pager that a swipe has already
                    // moved to this page.
                    if(mViewPager.getCurrentItem()!=0){
                        mViewPager.setCurrentItem(0);
                    }
                }else {
                    if(mViewPager.getCurrentItem()!=1){
                        mViewPager.setCurrentItem(1);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
