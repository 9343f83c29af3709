/*
 * Binds Solution items to item_discover_solution rows. onCreateViewHolder inflates a row, and
 * SolutionHolder fills its @ViewId fields through UIAnnotationParser. onBindViewHolder then copies
 * title, summary, task name, useful count and image into them by position.
 */
package cn.solsabex.solsabex.mine.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.protocol.response.Solution;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import data53.core.ui.annotation.UIAnnotationParser;
import data53.core.ui.annotation.ViewId;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourite solutions, one item_discover_solution row each. Holds the caller's list; the caller
 * notifies.
 */
public class FavoriteSolutionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The empty list would keep getItemCount at zero, but the constructor replaces it at once; a
     * null list makes getItemCount throw.
     */
    private List<Solution> mData = new ArrayList<>();
    private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();

    public FavoriteSolutionAdapter(List<Solution> data) {
        mData = data;
    }

    public void setData(List<Solution> data) {
        mData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating without a parent means the layout_width and layout_height on the row's root
        // are not used, and the row takes RecyclerView's default layout params.
        return new SolutionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover_solution, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        SolutionHolder holder = (SolutionHolder) viewHolder;
        Solution solution = mData.get(i);
        holder.title.setText(solution.getTitle());
        holder.subTitle.setText(solution.getSummary());
        holder.taskName.setText(solution.getTask_name());
        // The count is followed by a fixed suffix, so 12 gives "12人觉得有用".
        holder.usefulCount.setText(solution.getUseful_count() + "人觉得有用");
        // The image loader is taken from the image view's context.
        SolsabexApplication.getImageLoader(holder.img.getContext()).displayImage(solution.getImage_url(), holder.img, thumbOptions);
    }

    @Override
    public int getItemCount() {
        return mData.size();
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
            // This must run in the constructor so the @ViewId fields are set before
            // onBindViewHolder reads them.
            UIAnnotationParser.parserClassByView(this, itemView);
        }
    }
}
