/*
 * Shows a list of articles in a RecyclerView. Each row is inflated from the article item layout
 * and its views are located through the annotated holder fields. onBindViewHolder then fills them
 * from the ArticleList entry at that position, loading the thumbnail through the application's
 * image loader with memory caching.
 */
package cn.solsabex.solsabex.discover.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.protocol.response.ArticleList;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import data53.core.ui.annotation.UIAnnotationParser;
import data53.core.ui.annotation.ViewId;

import java.util.ArrayList;
import java.util.List;

public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ArticleHolder> {

	/**
	 * The constructor replaces this initial empty list, so the field can end up null; getItemCount
	 * guards against that, but onBindViewHolder reads from the list directly.
	 */
	private List<ArticleList> mData = new ArrayList<>();
	private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();

	public ArticleAdapter(List<ArticleList> data) {
		mData = data;
	}

	/**
	 * Only swaps the reference and makes no notify call, so rows already on screen keep their old
	 * content until they are rebound or the caller refreshes the RecyclerView.
	 */
	public void setData(List<ArticleList> data) {
		mData = data;
	}

	@Override
	public ArticleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ArticleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover_articles, null));
	}

	@Override
	public int getItemCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public void onBindViewHolder(ArticleHolder holder, int position) {
		SolsabexApplication.getImageLoader(holder.img.getContext()).displayImage(mData.get(position).getImage_url(), holder.img, thumbOptions);
		holder.title.setText(mData.get(position).getTitle());
		holder.subTitle.setText(mData.get(position).getSummary());
		holder.like.setText(String.valueOf(mData.get(position).getFavorite_count()));
	}

	public static class ArticleHolder extends RecyclerView.ViewHolder {

		@ViewId(R.id.iv_img)
		public ImageView img;

		@ViewId(R.id.tv_title)
		public TextView title;

		@ViewId(R.id.tv_sub_title)
		public TextView subTitle;

		@ViewId(R.id.tv_like)
		public TextView like;

		public ArticleHolder(View itemView) {
			super(itemView);
			UIAnnotationParser.parserClassByView(this, itemView);
		}
	}
}
