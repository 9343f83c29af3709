/*
 * Shows solutions in a RecyclerView with an optional banner carousel as the first row.
 * getItemViewType puts the banner at position 0 whenever banner data is present, and
 * onBindViewHolder shifts later positions back by one to index the solution list. Binding a banner
 * row builds a fresh ImageView per advertisement and wires a PagerAdapter that loads each image
 * when its page is instantiated. It also keeps a PagerIndicator in step with the selected page,
 * and tapping a banner opens its URL in Html5Activity.
 */
package cn.solsabex.solsabex.discover.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.html5.Html5Activity;
import cn.solsabex.solsabex.protocol.response.Advertisement;
import cn.solsabex.solsabex.protocol.response.Solution;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import data53.core.ui.annotation.UIAnnotationParser;
import data53.core.ui.annotation.ViewId;
import data53.core.ui.view.PagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class SolutionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Both lists must stay non-null, since getItemCount and getItemViewType call size on them with
	 * no guard.
	 */
	private List<Solution> mData = new ArrayList<>();
	private List<Advertisement> mBannerData = new ArrayList<>();
	private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();

	public SolutionAdapter(List<Solution> data) {
		mData = data;
	}

	public void setData(List<Solution> data) {
		mData = data;
	}

	/**
	 * Like setData this only swaps the reference; the row count changes by one when the banner
	 * list goes between empty and non-empty.
	 */
	public void setBannerData(List<Advertisement> data) {
		mBannerData = data;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Any view type other than TYPE_CONTENT gets the banner layout.
		return viewType == TYPE_CONTENT ? new SolutionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover_solution, null)) : new BannerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover_banner, null));
	}

	@Override
	public int getItemCount() {
		// For example 3 solutions and 2 banners give 4 rows, with the banner at position 0 and
		// solutions at positions 1 to 3.
		return mData.size() + (mBannerData.size() > 0 ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		return mBannerData.size() > 0 && position == 0 ? TYPE_BANNER : TYPE_CONTENT;
	}

	protected boolean bannerIsEmpty() {
		return mBannerData.size() == 0;
	}

	public static final int TYPE_CONTENT = 2;
	public static final int TYPE_BANNER = 1;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		int type = getItemViewType(i);
		if (type == TYPE_CONTENT) {
			// Position 1 maps to solution index 0 when a banner row exists; without banners the
			// position is the index.
			int index = i - (bannerIsEmpty() ? 0 : 1);
			SolutionHolder solutionHolder = (SolutionHolder) viewHolder;
			solutionHolder.title.setText(mData.get(index).getTitle());
			solutionHolder.subTitle.setText(mData.get(index).getSummary());
			solutionHolder.taskName.setText(mData.get(index).getTask_name());
			solutionHolder.usefulCount.setText(mData.get(index).getUseful_count() + "人觉得有用");
			// A solution_id of -1 marks a placeholder entry, which gets a fixed image, and a fixed
			// text in place of the useful count set above.
			if (mData.get(index).getSolution_id() == -1) {
				solutionHolder.img.setImageResource(R.mipmap.ic_solution_no_data);
				solutionHolder.usefulCount.setText("并没有您觉得有用的");
				// Both branches set max lines and title color because holders are recycled, so a
				// row reused from a placeholder would otherwise keep 10 lines and the placeholder
				// color.
				solutionHolder.title.setMaxLines(10);
				solutionHolder.title.setTextColor(solutionHolder.title.getResources().getColor(R.color.item_font_color1));
			} else {
				SolsabexApplication.getImageLoader(solutionHolder.img.getContext())
						.displayImage(mData.get(index).getImage_url(), solutionHolder.img, thumbOptions);
				solutionHolder.title.setMaxLines(2);
				solutionHolder.title.setTextColor(solutionHolder.title.getResources().getColor(R.color.item_title));
			}
		} else {
			final BannerHolder bannerHolder = (BannerHolder) viewHolder;
			final List<ImageView> bannerImg = new ArrayList<>();
			// Views are created on every bind, one per advertisement, and each click listener
			// captures its own item so every page opens its own URL.
			for (final Advertisement item : mBannerData) {
				ImageView imageView = new ImageView(bannerHolder.viewPager.getContext());
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Html5Activity.launch(bannerHolder.viewPager.getContext(), item.getUrl(), "");
					}
				});
				imageView.setLayoutParams(new ViewPager.LayoutParams());
				bannerImg.add(imageView);
			}
			// Resets the indicator to page 0 with the page count, matching the freshly attached
			// pager adapter below.
			bannerHolder.indicator.setCurrentPage(bannerImg.size(), 0);
			// A rebind replaces the listener of the last bind.
			bannerHolder.viewPager.clearOnPageChangeListeners();
			bannerHolder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					bannerHolder.indicator.setCurrentPage(bannerImg.size(), position);
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			bannerHolder.viewPager.setAdapter(new PagerAdapter() {
				@Override
				public int getCount() {
					return mBannerData.size();
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					SolsabexApplication.getImageLoader(bannerHolder.viewPager.getContext())
							.displayImage(mBannerData.get(position).getImage_url(), bannerImg.get(position), thumbOptions);
					container.addView(bannerImg.get(position));
					return bannerImg.get(position);
				}

				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					// Removes the view built for this position, so the same view can be added
					// again if the pager instantiates this page later.
					container.removeView(bannerImg.get(position));
				}

				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}
			});

		}
	}

	public static class BannerHolder extends RecyclerView.ViewHolder {

		@ViewId(R.id.vp_content)
		public ViewPager viewPager;

		@ViewId(R.id.indicator)
		public PagerIndicator indicator;

		public BannerHolder(View itemView) {
			super(itemView);
			UIAnnotationParser.parserClassByView(this, itemView);
		}
	}

	public static class SolutionHolder extends RecyclerView.ViewHolder {

		@ViewId(R.id.iv_img)
		public ImageView img;

		@ViewId(R.id.tv_title)
		public TextView title;

		@ViewId(R.id.tv_sub_title)
		public TextView subTitle;

		@ViewId(R.id.tv_task_name)
		public TextView taskName;

		@ViewId(R.id.tv_useful_count)
		public TextView usefulCount;

		public SolutionHolder(View itemView) {
			super(itemView);
			UIAnnotationParser.parserClassByView(this, itemView);
		}
	}
}
