/*
 * Shows a grid of UserPackageRecord entries, one cell per record, with a holder that caches each
 * cell's views. A record with upr_id 0 is drawn as an empty add cell with the date hidden. Any
 * other record shows its photo through the shared image loader and its creation date split into
 * two labels. setData swaps in a new list and invalidates the grid.
 */
package cn.solsabex.solsabex.task.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.protocol.response.UserPackageRecord;
import cn.solsabex.solsabex.task.DateUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.socialize.utils.Log;

import java.util.List;

public class ImageGrideAdapter extends BaseAdapter {

	private Context mContext;
	private List<UserPackageRecord> mUserRecordDatas;
	private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();


	public ImageGrideAdapter(Context context, List<UserPackageRecord> userRecordData) {
		this.mContext = context;
		this.mUserRecordDatas = userRecordData;
	}

	@Override
	public int getCount() {
		return mUserRecordDatas.size();
	}

	public void setData(List<UserPackageRecord> userRecordData) {
		this.mUserRecordDatas = userRecordData;
		// Invalidates rather than only notifying a change, so the grid treats the old data as no
		// longer valid.
		super.notifyDataSetInvalidated();
	}

	@Override
	public Object getItem(int position) {
		return mUserRecordDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every cell reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder myHolder = null;
		if (convertView == null) {
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.corid_gdv_item, null);
			myHolder = new MyHolder();
			myHolder.imageView = (ImageView) convertView.findViewById(R.id.coird_item_img);
			myHolder.date_bg = convertView.findViewById(R.id.date_bg);
			myHolder.record_item_ll = (RelativeLayout) convertView.findViewById(R.id.record_item_ll);

			myHolder.dayTxt = (TextView) convertView.findViewById(R.id.day_txt);
			myHolder.monthTxt = (TextView) convertView.findViewById(R.id.month_txt);
			convertView.setTag(myHolder);
		}else{
			myHolder = (MyHolder) convertView.getTag();
		}
	
		UserPackageRecord upr = mUserRecordDatas.get(position);
		Log.e("TAG", "dana-getView position=" + position + "   mUserRecordDatas.size()=" + mUserRecordDatas.size());
		// upr_id 0 marks the placeholder cell. It gets the add icon and empty background, and the
		// date views are hidden.
		if(upr.getUpr_id() == 0){
			Log.e("TAG", "dana-getView--upr.getUpr_id()1111=" + upr.getUpr_id() + "    position=" + position);
			myHolder.dayTxt.setText("");
			myHolder.monthTxt.setText("");
			myHolder.date_bg.setVisibility(View.GONE);
			myHolder.dayTxt.setVisibility(View.GONE);
			myHolder.monthTxt.setVisibility(View.GONE);
			myHolder.record_item_ll.setBackgroundResource(R.drawable.task_record_null_bg);
			myHolder.imageView.setImageResource(R.mipmap.add_record);
			myHolder.date_bg.setVisibility(View.GONE);
		}else{
			// Visibility is set both ways on every bind because a recycled cell may last have been
			// a placeholder.
			myHolder.date_bg.setVisibility(View.VISIBLE);
			myHolder.dayTxt.setVisibility(View.VISIBLE);
			myHolder.monthTxt.setVisibility(View.VISIBLE);
			// create_date is parsed as whole seconds and multiplied by 1000 to give the
			// milliseconds DateUtil formats.
			long  createTime = Long.valueOf(mUserRecordDatas.get(position).getCreate_date())*1000;
			
			// dayTxt receives the month number followed by 月, and monthTxt receives the day of the
			// month.
			myHolder.dayTxt.setText(DateUtil.formatTimeDate(DateUtil.FORMAT_MONTH, createTime)+"月" );
			myHolder.monthTxt.setText(DateUtil.formatTimeDate(DateUtil.FORMAT_DAY, createTime)+""  );
			myHolder.date_bg.setVisibility(View.VISIBLE);
			myHolder.record_item_ll.setBackgroundResource(R.drawable.task_record_bg);
			// The fixed suffix is added to every photo URL before it is handed to the image
			// loader, which caches the result in memory.
			String url = upr.getPhoto_url()+ "@100h_100w";
			SolsabexApplication.getImageLoader(myHolder.imageView.getContext()).displayImage(url, myHolder.imageView,thumbOptions);
		}
		return convertView;
	}

	class MyHolder {
		public ImageView imageView;
		public View date_bg;
		public TextView dayTxt;
		public TextView monthTxt;
		private RelativeLayout record_item_ll;
	}

	
}
