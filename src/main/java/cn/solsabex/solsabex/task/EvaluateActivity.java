/*
 * Lets the user write a comment and posts it with the two package ids received in the intent. A
 * TextWatcher recolours the text as it changes, the back icon finishes the screen, and the send
 * text calls toEvaluate(). toEvaluate() checks the length before calling TaskController. On
 * success the screen sets RESULT_OK and closes; on failure it stays open.
 */
package cn.solsabex.solsabex.task;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.BaseActivity;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.task.controller.TaskController;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.OnClick;
import data53.core.ui.annotation.ViewId;

/**
 * 评价页面的Activity，提交对推荐任务包的评论
 */
@Layout(R.layout.evaluate_activity)
public class EvaluateActivity extends BaseActivity
{
    private TaskController mController = new TaskController();

    /**
     * Both ids are -1 when the intent lacks them and are sent unchanged with the comment.
     */
    private int recommend_package_id;
    private int package_id;
    @ViewId(R.id.context_txt)
    private EditText mrecommend_edt;
    @ViewId(R.id.send_txt)
    private TextView sendTxt;

    /**
     * Latest full text of the field, replaced on every change by onTextChanged.
     */
    private String text = "";
    private TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence cs, int start, int count, int after)
        {
            Log.e("TAG", "joy-text--beforeTextChanged--s=" + cs.toString() + "  start=" + start + "  count=" + count + "  after=" + after);
        }

        @Override
        public void onTextChanged(CharSequence cs, int start, int before, int count)
        {
            Log.e("TAG", "joy-text--onTextChanged--s=" + cs.toString() + "  start=" + start + "  before=" + before + "  count=" + count);
            // Reads the whole field rather than the changed slice, so the colour depends only on
            // whether any text is present: empty uses white_pent, anything else uses white.
            text = mrecommend_edt.getText().toString();
            try
            {
                int number = text.length();
                if (number <= 0)
                {
                    mrecommend_edt.setTextColor(getResources().getColor(R.color.white_pent));
                }
                else
                {
                    mrecommend_edt.setTextColor(getResources().getColor(R.color.white));
                }
            }
            catch (Exception e)
            {
            }
        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            Log.e("TAG", "joy-text--afterTextChanged--s=" + editable.toString());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        PAGE_ID = "03-03";

        recommend_package_id = getIntent().getIntExtra("recommend_package_id", -1);
        package_id = getIntent().getIntExtra("package_id", -1);
        // Attached here, so recolouring starts with the first edit rather than with the initial
        // text.
        mrecommend_edt.addTextChangedListener(textWatcher);

    }

    /**
     * One handler for both clickable views, dispatched by view id.
     */
    @OnClick(
            {
                    R.id.back_img, R.id.send_txt
            })
    private void click(View view)
    {
        switch (view.getId())
        {
            case R.id.back_img:
                finish();
                break;
            case R.id.send_txt:
                toEvaluate();

                break;
            default:
                break;
        }

    }

    private void toEvaluate()
    {
        String content = mrecommend_edt.getText().toString();
        // Accepts 1 to 799 characters; a length of 0 or 800 and above shows the same toast. The
        // text is not trimmed, so a comment of only spaces is accepted.
        if (content.length() == 0 || content.length() >= 800)
        {
            Toast.makeText(EvaluateActivity.this, "评论不能为空或能超过800字！", Toast.LENGTH_SHORT).show();
        }
        else
        {
            mController.add_recommend_package_comment(recommend_package_id, package_id, content, new DataCallback<EmptyResult>(this)
            {
                @Override
                public void success(EmptyResult data)
                {
                    // Reports success and returns RESULT_OK to the caller. On failure the text
                    // stays in place so it can be sent again.
                    showAppMsg("评价成功!");
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void failure(ProtocolCallback.ProtocolError error)
                {
                    super.failure(error);
                    showAppMsg("评价失败!");
                }
            });
        }
    }

}
