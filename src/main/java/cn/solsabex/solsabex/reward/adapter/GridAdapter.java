/*
 * Shows a grid of icons from an array, loading each image with in-memory caching and giving the
 * background image only to the icon whose URL equals the selected URL. Taps are not handled here
 * beyond passing the tapped icon's URL to the RewardCallback. The selection is fixed when the
 * adapter is built, so the highlight changes only if the owner builds a new adapter.
 */
package cn.solsabex.solsabex.reward.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.protocol.response.Icon;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.MyViewHolder> {

    private Context _context;
    /**
     * May be null; getItemCount then reports zero items, so no bind ever indexes into it.
     */
    private Icon[] mDatas;
    private RewardCallback mListener;
    /**
     * Compared by equals against each icon's URL; null means no icon is highlighted.
     */
    private String selectedIcon;
    /**
     * Shared by every bind so thumbnails decoded once can be reused from memory while scrolling.
     */
    private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).build();
    public interface RewardCallback {
        void callback(String iconUrl);

    }

    public GridAdapter(Context context, RewardCallback listener, Icon[] icons, String icon) {
        _context = context;
        this.mListener = listener;
        this.mDatas = icons;
        this.selectedIcon = icon;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(
                _context).inflate(R.layout.grid_item, parent, false), mListener);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        SolsabexApplication.getImageLoader(holder.iconImg.getContext()).displayImage(
                mDatas[position].getIcon_url(), holder.iconImg,
                thumbOptions);

        // Each branch sets a background, so a recycled holder that last showed the selected icon
        // is cleared to 0 when rebound to any other position.
        if (selectedIcon != null) {
            if (selectedIcon.equals(mDatas[position].getIcon_url())) {
                holder.mimg_bg_rl.setBackgroundResource(R.mipmap.pic_bg);
            } else {
                holder.mimg_bg_rl.setBackgroundResource(0);
            }
        } else {
            holder.mimg_bg_rl.setBackgroundResource(0);
        }

        // The listener is replaced on every bind, so a recycled view reports the URL of the
        // position it currently shows.
        holder.iconImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.callback(mDatas[position].getIcon_url());
            }
        });


    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.length;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iconImg;
        RelativeLayout mimg_bg_rl;
        private RewardCallback mListener;

        public MyViewHolder(View itemView, RewardCallback listener) {
            super(itemView);
            // The icon image is looked up under the id title in grid_item.
            iconImg = (ImageView) itemView.findViewById(R.id.title);
            this.mimg_bg_rl = (RelativeLayout) itemView.findViewById(R.id.img_bg_rl);
            this.mListener = listener;
        }
    }

}
