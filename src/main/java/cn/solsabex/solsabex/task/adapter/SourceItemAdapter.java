/*
 * Lists the tools of a recommended task from an array, showing each tool's name and an icon chosen
 * by its content type. Tapping a row opens Html5LandscapeActivity, started from the adapter's
 * context. The intent carries the tool's URL, its screen direction and fixed display flags as
 * extras. setData only swaps the array reference.
 */
package cn.solsabex.solsabex.task.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.html5.Html5LandscapeActivity;
import cn.solsabex.solsabex.protocol.response.RecommendTaskTool;

import data53.core.ui.annotation.UIAnnotationParser;
import data53.core.ui.annotation.ViewId;

public class SourceItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context _context;
    private RecommendTaskTool[] datas;
    public SourceItemAdapter(Context pContext, RecommendTaskTool[] datas){
        this._context = pContext;
        this.datas = datas;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates with the context given to the constructor rather than the parent's context.
        View view = LayoutInflater.from(_context).inflate(R.layout.my_source_list_item, parent, false);
        return new MytaskListHodler(view);
    }
    public void setData(RecommendTaskTool[] datas){
        this.datas = datas;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MytaskListHodler mlh = (MytaskListHodler)holder;
        mlh.mTaskName.setText(datas[position].getName());
        ((View)mlh.mTaskName.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_context, Html5LandscapeActivity.class);
                intent.putExtra("title", "执行结查分析");//标题头
                // datas is read when the tap happens, at the position captured when the row was
                // bound.
                intent.putExtra("url",datas[position].getTool_url());
                intent.putExtra("is_share", false);
                intent.putExtra("isshow",false);
                intent.putExtra("PAGE_ID", "03-07");
                intent.putExtra("screen_direction", datas[position].getScreen_direction());
                _context.startActivity(intent);
            }
        });
        // Content types 1, 2, 4 and 8 each choose an icon; any other value sets none, so the row
        // keeps the icon its recycled view last had.
        if(datas[position].getContent_type()==1){
            mlh.mmaterialImg.setImageResource(R.mipmap.material_text);
        }else if(datas[position].getContent_type()==2){
            mlh.mmaterialImg.setImageResource(R.mipmap.material_video);
        }else if(datas[position].getContent_type()==4){
            mlh.mmaterialImg.setImageResource(R.mipmap.material_audio);
        }else if(datas[position].getContent_type()==8){
            mlh.mmaterialImg.setImageResource(R.mipmap.material_game);
        }
    }

    @Override
    public int getItemCount() {
        // A null array counts as zero rows, so onBindViewHolder never indexes into it.
        return datas == null ? 0 : datas.length;
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter; its
     * package-private fields are filled by the annotation parser.
     */
    public class MytaskListHodler extends RecyclerView.ViewHolder {
        @ViewId(R.id.source_item_rl)
        RelativeLayout msource_item_rl;
        @ViewId(R.id.sorurce_img)
        ImageView mmaterialImg;
        @ViewId(R.id.task_name_txt)
        TextView mTaskName;
        public MytaskListHodler(View itemView) {
            super(itemView);
            UIAnnotationParser.parserClassByView(this, itemView);
        }
    }
}
