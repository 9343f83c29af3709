/*
 * Shows comments in a RecyclerView, each row giving the member's avatar and nickname, a line built
 * from the child's gender and age, a relative posting time and the content. onBindViewHolder takes
 * the Comment at the position and hands its creation timestamp to formatTime. formatTime parses it
 * with the shared static pattern and turns the elapsed time into text for the largest nonzero
 * unit.
 */
package cn.solsabex.solsabex.discover.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.protocol.response.Comment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import data53.core.ui.annotation.UIAnnotationParser;
import data53.core.ui.annotation.ViewId;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentHolder> {

	private List<Comment> mData = new ArrayList<>();
	private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();

	public CommentAdapter(List<Comment> data) {
		mData = data;
	}

	public void setData(List<Comment> data) {
		mData = data;
	}

	@Override
	public CommentHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return new CommentHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_discover_comment, null));
	}

	@Override
	public int getItemCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public void onBindViewHolder(CommentHolder holder, int i) {
		Comment data = mData.get(i);
		SolsabexApplication.getImageLoader(holder.itemView.getContext()).displayImage(data.getMember_avatar(), holder.avatar, thumbOptions);
		holder.nickname.setText(data.getMember_nickname());
		// Gender code 1 picks the first label and any other value the second; age 0 gets a fixed
		// text instead of a number, while any other age is shown as the number followed by a
		// suffix.
		String info = data.getChild_gender() == 1 ? "男孩  " : "女孩  ";
		info += data.getChild_age() == 0 ? "不满1岁" : data.getChild_age() + "岁";
		holder.info.setText(info);
		holder.date.setText(formatTime(data.getCreate_date()));
		holder.content.setText(String.valueOf(data.getContent()));
	}

	public static class CommentHolder extends RecyclerView.ViewHolder {

		@ViewId(R.id.iv_avatar)
		public CircleImageView avatar;

		@ViewId(R.id.tv_nickname)
		public TextView nickname;

		@ViewId(R.id.tv_info)
		public TextView info;

		@ViewId(R.id.tv_date)
		public TextView date;

		@ViewId(R.id.tv_content)
		public TextView content;

		public CommentHolder(View itemView) {
			super(itemView);
			UIAnnotationParser.parserClassByView(this, itemView);
		}
	}

	/**
	 * Expects text in year-month-day hour:minute:second form; the static field means every call to
	 * formatTime shares this one instance.
	 */
	static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private static String formatTime(String dateString) {
		String result = "";

		try {
			Date date = df.parse(dateString);

			// Each unit is the remainder left after the larger ones, e.g. a gap of 90 minutes
			// gives days 0, hours 1, minutes 30, so the hours branch is chosen.
			long diff = System.currentTimeMillis() - date.getTime();
			long days = diff / (1000 * 60 * 60 * 24);
			long hours = (diff / (1000 * 60 * 60)) - (days * 24);
			long minutes = (diff / (1000 * 60)) - (days * 24 * 60) - (hours
					* 60);
			long seconds = (diff / 1000) - (days * 24 * 60 * 60) - (hours * 60
					* 60) - (minutes * 60);
			StringBuffer strBuf = new StringBuffer();
			strBuf.append("发表于：");
			// Months are approximated as 30 days, so 65 days becomes 2 through integer division; a
			// timestamp in the future makes every unit zero or negative and falls through to the
			// final fixed text, as does a gap of 10 seconds or less.
			if (days >= 30) {
				result = days / 30 + "月前";
			} else if (days > 0) {
				result = days + "天前";
			} else if (hours > 0) {
				result = hours + "个小时前";
			} else if (minutes > 0) {
				result = minutes + "分钟前";
			} else if (seconds > 10) {
				result = seconds + "秒钟前";
			} else {
				result = "刚刚";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}
}
