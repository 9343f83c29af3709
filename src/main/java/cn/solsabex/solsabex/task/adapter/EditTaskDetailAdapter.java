/*
 * Binds a list of recommended tasks into a RecyclerView with sticky section headers. Each row
 * shows the task's icon loaded through Glide, its name, and a check mark that is visible only when
 * the task's enabled flag is 1. Rows are read from the inherited `items` list, directly or through
 * getItem. Their category_id is used as the header id, so rows with the same id share a header
 * that shows the category name of the row being bound.
 */
package cn.solsabex.solsabex.task.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.protocol.response.RecommendTaskWithCategory;
import cn.solsabex.solsabex.task.RecyclerArrayAdapter;

import com.bumptech.glide.Glide;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import data53.core.ui.annotation.UIAnnotationParser;
import data53.core.ui.annotation.ViewId;

import java.util.List;

public class EditTaskDetailAdapter
	extends RecyclerArrayAdapter<RecommendTaskWithCategory, EditTaskDetailAdapter.EditTaskDetailHolder>
	implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

	public EditTaskDetailAdapter(List<RecommendTaskWithCategory> data) {
		items = data;
	}

	/**
	 * Only replaces the list reference; nothing here notifies the adapter's observers.
	 */
	public void setData(List<RecommendTaskWithCategory> data) {
		this.items = data;
	}

	@Override
	public EditTaskDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The inflated row gets no parent, so the layout_ attributes on its root are not applied;
		// the header view below passes the parent with attachToRoot false instead.
		return new EditTaskDetailHolder(
			LayoutInflater.from(parent.getContext()).
				inflate(R.layout.item_edit_task_main, null)
		);
	}

	@Override
	public void onBindViewHolder(EditTaskDetailHolder holder, final int position) {

		Glide.with(holder.img.getContext())
			.load(items.get(position).getIcon())
			.crossFade()
			.centerCrop()
			.into(holder.img);

		holder.title.setText(items.get(position).getName());

		// Only the value 1 shows the mark; 0 or any other value hides it. INVISIBLE keeps its
		// space, so the title does not shift between rows.
		if (items.get(position).getIs_enabled() == 1) {
			holder.check.setVisibility(View.VISIBLE);
		} else {
			holder.check.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public long getHeaderId(int position) {
		// The header id is the row's category_id, so the sticky-header library groups rows with
		// equal ids under one header.
		return getItem(position).getCategory_id();
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_task_detail_head, parent, false);
		// The anonymous subclass is needed because RecyclerView.ViewHolder is abstract; the header
		// has no fields of its own and looks its TextView up on each bind.
		return new RecyclerView.ViewHolder(view) {
		};
	}

	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		TextView textView = (TextView) viewHolder.itemView.findViewById(R.id.tv_head);
		textView.setText(String.valueOf(getItem(position).getCategory_name()));
	}

	public static class EditTaskDetailHolder extends RecyclerView.ViewHolder {

		@ViewId(R.id.iv_img)
		public ImageView img;
		@ViewId(R.id.tv_title)
		public TextView title;
		@ViewId(R.id.iv_check)
		public ImageView check;

		public EditTaskDetailHolder(View itemView) {
			super(itemView);
			// The annotated fields are assigned nowhere else, so binding relies on this call to
			// set them from itemView before the first bind.
			UIAnnotationParser.parserClassByView(this, itemView);
		}

	}

}
