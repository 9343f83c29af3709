/*
 * Draws feedback messages as rows, choosing the layout from each item's feedback_type.
 * getItemViewType returns that type, and onCreateViewHolder picks item_feedback_user for TYPE_USER
 * and item_feedback_app otherwise, so any type other than 1 gets the app layout. Both layouts
 * share tv_content, which onBindViewHolder fills.
 */
package cn.solsabex.solsabex.mine.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.protocol.response.FeedbackList;

import data53.core.ui.annotation.UIAnnotationParser;
import data53.core.ui.annotation.ViewId;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback conversation: feedback_type 1 rows are the user's own messages (right), type 2 the
 * app's answers and greeting (left). Holds the caller's list; the caller notifies.
 */
public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.FeedbackHolder> {

    private static final int TYPE_USER = 1;

    /**
     * Starts empty so getItemCount is 0 before setData; setData stores the caller's list itself,
     * and a null list would make getItemCount throw.
     */
    private List<FeedbackList> mData = new ArrayList<>();

    public void setData(List<FeedbackList> data) {
        mData = data;
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getFeedback_type();
    }

    @Override
    public FeedbackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_USER ? R.layout.item_feedback_user : R.layout.item_feedback_app;
        // Inflated with the parent but not attached, so the row keeps its XML layout params.
        return new FeedbackHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(FeedbackHolder holder, int position) {
        holder.content.setText(mData.get(position).getContent());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class FeedbackHolder extends RecyclerView.ViewHolder {
        @ViewId(R.id.tv_content)
        public TextView content;

        public FeedbackHolder(View itemView) {
            super(itemView);
            UIAnnotationParser.parserClassByView(this, itemView);
        }
    }
}
