/*
 * Shows the user's enabled tasks in a RecyclerView using the same row layout as the detail list,
 * with the icon loaded through Glide and the name shown. The check mark is always hidden here. The
 * list lives in mData, which the constructor and setData replace by reference and getData returns
 * as the same object. Counts and rows are read from it on each bind.
 */
package cn.solsabex.solsabex.task.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.protocol.response.EnabledTask;

import com.bumptech.glide.Glide;

import data53.core.ui.annotation.UIAnnotationParser;
import data53.core.ui.annotation.ViewId;

import java.util.ArrayList;
import java.util.List;

public class EditTaskMainAdapter
	extends RecyclerView.Adapter<EditTaskMainAdapter.EditTaskMainHolder> {

	/**
	 * The initial ArrayList is replaced at once by the constructor; if null is passed there or to
	 * setData, getItemCount throws on the next layout.
	 */
	private List<EnabledTask> mData = new ArrayList<>();

	public EditTaskMainAdapter(List<EnabledTask> data) {
		mData = data;
	}

	public void setData(List<EnabledTask> data) {
		mData = data;
	}

	@Override
	public EditTaskMainHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The row is inflated with a null parent, so the root's layout_ attributes are dropped.
		return new EditTaskMainHolder(
			LayoutInflater.from(parent.getContext()).
				inflate(R.layout.item_edit_task_main, null)
		);
	}

	public List<EnabledTask> getData() {
		return mData;
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}


	@Override
	public void onBindViewHolder(EditTaskMainHolder holder, final int position) {

		Glide.with(holder.img.getContext())
			.load(mData.get(position).getIcon())
			.crossFade()
			.centerCrop()
			.into(holder.img);

		holder.title.setText(mData.get(position).getName());
		// Set on every bind, so a recycled row never carries a visible mark; INVISIBLE keeps the
		// mark's space in the layout.
		holder.check.setVisibility(View.INVISIBLE);
	}


	public static class EditTaskMainHolder extends RecyclerView.ViewHolder {

		@ViewId(R.id.iv_img)
		public ImageView img;
		@ViewId(R.id.tv_title)
		public TextView title;
		@ViewId(R.id.iv_check)
		public ImageView check;

		public EditTaskMainHolder(View itemView) {
			super(itemView);
			UIAnnotationParser.parserClassByView(this, itemView);
		}

	}

}
