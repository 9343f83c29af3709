/*
 * Fetches one member message, identified by the message_id extra, when the screen is created and
 * shows its title and HTML description once the request succeeds.
 */
package cn.solsabex.solsabex.task;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.ToolbarActivity;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.MemberMessageDetail;
import cn.solsabex.solsabex.task.controller.TaskController;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.ViewId;
import data53.core.ui.util.RecycleViewHelper;

/**
 *显示消息的详细信息
 *
 */
@Layout(R.layout.activity_mymessage_detail)
public class MessageDetailActivity extends ToolbarActivity
{
    private TaskController mController = new TaskController();
    @ViewId(R.id.message_detial_txt)
    private TextView messageDetailtxt;
    @ViewId(R.id.title_txt)
    private TextView mtitle_txt;
    private RecycleViewHelper.PageNumberOnLastItemVisibleListener mLastItemVisibleListener;
    /**
     * Stays 0 when the intent has no message_id, and the request is sent with 0 anyway.
     */
    private int message_id = 0;
    private MemberMessageDetail mmd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        message_id = getIntent().getIntExtra("message_id", 0);
        requestData();

    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Needs mmd to be set; it is called only from the success callback. The description is parsed
     * as HTML, so markup shows as formatted text rather than raw tags.
     */
    private void setData()
    {
        mtitle_txt.setText(mmd.getTitle());

        messageDetailtxt.setText(Html.fromHtml(mmd.getDescription()));
    }

    private synchronized void requestData()
    {
        mController.getMemberMessageDetail(message_id, new DataCallback<MemberMessageDetail>(this)
        {
            @Override
            public void success(MemberMessageDetail data)
            {
                // Stores the response before setData reads it from the field.
                mmd = data;
                setData();
            }

            @Override
            public void failure(ProtocolCallback.ProtocolError error)
            {
                // Failure gets only the base handling; the title and body keep whatever the layout
                // holds.
                super.failure(error);
            }

        });
    }
}
