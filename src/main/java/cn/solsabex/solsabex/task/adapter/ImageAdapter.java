/*
 * Feeds a GalleryFlow with one cell per PackageTaskExecuteStatus, each showing the task name and a
 * TaskImageView. getView inflates or reuses a cell, then getImageView draws a flower with a faded
 * mirror image beneath it. It also tags the view with its position, attaches the long-click
 * listener and the gallery, and sets a status digit read at the current index. Bound views are
 * kept by position so setCurrent can change that index and update every remembered view without
 * rebinding; setData clears the map before refreshing.
 */
package cn.solsabex.solsabex.task.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.protocol.response.PackageTaskExecuteStatus;
import cn.solsabex.solsabex.task.view.GalleryFlow;
import cn.solsabex.solsabex.view.TaskImageView;

import java.util.HashMap;
import java.util.Map;

public class ImageAdapter extends BaseAdapter {

	/**
	 * Fixed view id given to every flower image.
	 */
	public static final int ITEM_IMG = Integer.MAX_VALUE;
	private static final String TAG = ImageAdapter.class.getName();
	private Context mContext;
	private PackageTaskExecuteStatus[] tasks;
	private MyItemLongClickListener myItemLongClickListener;
	private GalleryFlow myGalleryFlow;

	/**
	 * Remembers the last view bound to each position so setCurrent can refresh states; getItem
	 * returns these views, not the task data.
	 */
	private Map<Integer, TaskImageView> itemView = new HashMap<Integer, TaskImageView>();
	/**
	 * Which entry of each task's status array is shown. It starts at 6, the seventh entry, until
	 * setCurrent changes it.
	 */
	private int index = 6;

	public ImageAdapter(Context c, PackageTaskExecuteStatus[] tasks, GalleryFlow myGalleryFlow) {
		mContext = c;
		this.tasks = tasks;

		this.myGalleryFlow = myGalleryFlow;
	}

	public int getCount() {
		return tasks.length;
	}

	@Override
	public Object getItem(int position) {
		return itemView.get(position);
	}

	public void setData(PackageTaskExecuteStatus[] tasks) {
		this.tasks = tasks;
		// Views remembered for the old array are dropped so that setCurrent never reads positions
		// from a different task list.
		itemView.clear();
		notifyDataSetChanged();
	}

	public long getItemId(int position) {

		return position;
	}

	public void setOnItemLongClickListent(MyItemLongClickListener myItemLongClickListener) {
		this.myItemLongClickListener = myItemLongClickListener;
	}

	// builds the reflected flower bitmap and binds it to the given view
	private ImageView getImageView(int position, TaskImageView imageView) {

		// Decodes the resource again on every bind, producing a new bitmap for each cell.
		Bitmap originalImage = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.perform_flower_xx);
		int width = originalImage.getWidth();
		int height = originalImage.getHeight();
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		// Takes the bottom half of the flower and flips it vertically with the -1 y scale, giving
		// the mirror image.
		Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height / 2, width, height / 2, matrix, true);

		// For a 100 x 100 flower, the canvas is 100 x 150: the full flower with room below for the
		// reflection.
		Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height / 2) + height, Bitmap.Config.ARGB_4444);

		Canvas canvas = new Canvas(bitmapWithReflection);
		// draw original image
		canvas.drawBitmap(originalImage, 0, 0, null);
		Paint defaultPaint = new Paint();
		// Draws a 5-pixel strip with a default Paint between the flower and its reflection.
		canvas.drawRect(0, height, width, height + 5, defaultPaint);
		// draw reflection image
		canvas.drawBitmap(reflectionImage, 0, height + 5, null);

		Paint paint = new Paint();

		// Fades from alpha 0x70 to fully transparent going down. With DST_IN, the drawn reflection
		// keeps only that alpha, so it fades out towards the bottom.
		LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 0, bitmapWithReflection.getHeight() + 5, 0x70ffffff,
				0x00ffffff, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// draw reflection image alpha
		canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + 5, paint);
		imageView.setId(ITEM_IMG);
		imageView.setImageBitmap(bitmapWithReflection);
		imageView.setTag(position);
		imageView.addOnItemLongClickListener(myItemLongClickListener);

		// Stays 0 when the task, its status array, or the index is missing or the value does not
		// parse.
		int status = 0;
		try {
			status =Integer.valueOf(String.valueOf(tasks[position].get_status()[index]));
		} catch (Exception e) {

		}
		imageView.setStatus(status);

		imageView.setmyGalleryFlow(myGalleryFlow);

		itemView.put(position, imageView);
		return imageView;
	}

	/**
	 * Changes the shown status entry and applies it at once to every view bound since the last
	 * setData.
	 */
	public void setCurrent(int index) {
		this.index = index;
		for (Integer i : itemView.keySet()) {
			
			itemView.get(i).setStatus(Integer.valueOf(String.valueOf(tasks[i].get_status()[index])));

		}
	}

	/**
	 * dp转 px
	 * 
	 * @param context
	 * @param dp
	 * @return
	 */
	public int dp2Px(Context context, float dp) {
		// Rounds to the nearest pixel. At density 2.0, 10 dp gives (int) 20.5 = 20 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	public interface MyItemLongClickListener {
		void onItemLongClickListener(TaskImageView imageView, int position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// if it's not recycled, initialize some attributes
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_select_item, parent, false);
		}

		TaskImageView mRiv = (TaskImageView) convertView.findViewById(R.id.gallery_item_img);
		TextView descriptionTxt = (TextView) convertView.findViewById(R.id.discription_txt);
		descriptionTxt.setText(tasks[position].getName());
		getImageView(position, mRiv);

		return convertView;
	}

	/**
	 * Halves for each step away from the centre: an offset of 0 gives 1, ±1 gives 0.5, and ±2
	 * gives 0.25.
	 */
	public float getScale(boolean focused, int offset) {
		/* Formula: 1 / (2 ^ offset) */
		return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
	}

}
