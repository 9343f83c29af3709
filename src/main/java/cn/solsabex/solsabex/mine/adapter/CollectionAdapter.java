/*
 * Binds favorited articles to list rows, each showing the article's image, title and summary. The
 * adapter keeps the list reference it is given rather than copying it, so the owning screen
 * changes rows by mutating that list and calling notify methods. Holder views are looked up once,
 * when the holder is built, from their @ViewId annotations.
 */
package cn.solsabex.solsabex.mine.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.protocol.response.ArticleList;

import com.bumptech.glide.Glide;

import data53.core.ui.annotation.UIAnnotationParser;
import data53.core.ui.annotation.ViewId;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.CollectionHolder> {

    private List<ArticleList> mData = new ArrayList<>();

    public CollectionAdapter(List<ArticleList> data) {
        mData = data;
    }

    public void setData(List<ArticleList> data) {
        mData = data;
    }

    @Override
    public CollectionHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection_articles, null);
        return new CollectionHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(final CollectionHolder holder, final int position) {
        // Glide loads the image center-cropped with a cross-fade; the same placeholder stands in
        // while loading and when the load fails.
        Glide.with(holder.img.getContext())
                .load(mData.get(position).getImage_url())
                .crossFade()
                .centerCrop()
                .placeholder(R.mipmap.banner_placeholder)
                .error(R.mipmap.banner_placeholder)
                .into(holder.img);
        holder.title.setText(mData.get(position).getTitle());
        holder.subTitle.setText(mData.get(position).getSummary());
    }

    public static class CollectionHolder extends RecyclerView.ViewHolder {

        @ViewId(R.id.iv_img)
        public ImageView img;
        @ViewId(R.id.tv_title)
        public TextView title;
        @ViewId(R.id.tv_sub_title)
        public TextView subTitle;
        @ViewId(R.id.tv_like)
        public TextView like;

        public CollectionHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields from itemView; this must run before any binding reads
            // img, title or subTitle.
            UIAnnotationParser.parserClassByView(this, itemView);
        }
    }
}
