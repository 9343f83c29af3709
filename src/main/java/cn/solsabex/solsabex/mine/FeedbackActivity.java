/*
 * Shows a chat-style feedback thread and lets the user post new feedback. The list starts with a
 * fixed greeting entry of type 2. requestData then fetches pages of past feedback on first open,
 * on pull-to-refresh, and when the last row scrolls into view. All three paths share the page
 * counter inside mLastItemVisibleListener and the mRequest flag, which keeps only one fetch
 * running. Entries the user sends use type 1, and replies built on the device use type 2; onClick
 * posts the trimmed text and appends it only after the server accepts it.
 */
package cn.solsabex.solsabex.mine;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.ToolbarActivity;
import cn.solsabex.solsabex.http.HttpClient;
import cn.solsabex.solsabex.mine.adapter.FeedbackAdapter;
import cn.solsabex.solsabex.protocol.FeedbackProtocol;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.FeedbackList;
import cn.solsabex.solsabex.protocol.response.PagedList;

import com.baoyz.widget.PullRefreshLayout;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.OnClick;
import data53.core.ui.annotation.ViewId;
import data53.core.ui.util.RecycleViewHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

@Layout(R.layout.activity_feedback)
public class FeedbackActivity extends ToolbarActivity {
    public static final int REQUEST_CODE = 10;
    /**
     * Page size sent with every request; a page that returns exactly this many items is taken to
     * mean more may follow.
     */
    private static final int PAGE_SIZE = 10;

    @ViewId(R.id.refresh)
    private PullRefreshLayout mRefresh;
    @ViewId(R.id.rv_content)
    private RecyclerView mRecyclerView;
    @ViewId(R.id.et_content)
    private EditText mContentEt;
    @ViewId(R.id.btn_send)
    private Button mSendBtn;
    private FeedbackAdapter mAdapter;

    private RecycleViewHelper.PageNumberOnLastItemVisibleListener mLastItemVisibleListener;
    /**
     * True while a page fetch is in flight; every callback branch resets it so the next fetch can
     * start.
     */
    private boolean mRequest;
    /**
     * Backing list handed to the adapter; after onCreate and after each successful refresh, index
     * 0 holds the greeting, so fetched items start at index 1.
     */
    private List<FeedbackList> mData = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PAGE_ID = "06-10";

        mRecyclerView.setHasFixedSize(false);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter = new FeedbackAdapter());
        // The greeting is shown at once, before any server data arrives, and is built the same way
        // again when a refresh replaces the list.
        FeedbackList feedback=new FeedbackList();
        feedback.setFeedback_type(2);
        feedback.setContent("hi,我是小蜜,欢迎提出宝贵的意见!");
        mData.add(feedback);
        mAdapter.setData(mData);
        mAdapter.notifyDataSetChanged();
        // Scrolling to the last row asks for the next page; requestData drops the call when paging
        // is disabled or a fetch is running.
        mLastItemVisibleListener = new RecycleViewHelper.PageNumberOnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible(RecyclerView recyclerView, int dx, int dy) {
                requestData(false);
            }
        };
        RecycleViewHelper.addOnLastItemVisibleListener(mRecyclerView, layoutManager, mLastItemVisibleListener);

        mRefresh.setColorSchemeColors(R.mipmap.loading_bee, R.mipmap.loading_bee1, R.mipmap.loading_bee2,
                R.mipmap.loading_bee3, R.mipmap.loading_bee4, R.mipmap.loading_bee5, R.mipmap.loading_bee6);
        mRefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                requestData(true);
            }
        });

        // The first load goes through the refresh path, which resets the page counter and replaces
        // the list; the spinner is started by hand because no pull gesture triggered it.
        requestData(true);
        mRefresh.setRefreshing(true);

    }

    /**
     * Returns early when a fetch is already running, or when paging is disabled and this is not a
     * refresh, so a refresh runs even after the last page was reached unless another fetch is in
     * flight.
     */
    private synchronized void requestData(final boolean refresh) {

        if (!mLastItemVisibleListener.isEnabled() && !refresh || mRequest) {
            return;
        }

        mRequest = true;

        // clear() on refresh and next() on load-more set the page that getPageNumber() reads
        // below.
        if (refresh) {
            mLastItemVisibleListener.clear();
        } else {
            mLastItemVisibleListener.next();
        }

        HttpClient.getInstance().getService(FeedbackProtocol.class).requestFeedbacks(mLastItemVisibleListener.getPageNumber(),
                PAGE_SIZE, new ProtocolCallback<PagedList<FeedbackList>>() {
                    @Override
                    public void failure(ProtocolError error) {
                        showAppMsg(error.msg);

                        mRequest = false;
                        // Steps the page counter back so the next scroll retries the same page
                        // rather than skipping past it.
                        mLastItemVisibleListener.previous();
                        if (refresh) {
                            mRefresh.setRefreshing(false);
                        }
                    }

                    @Override
                    public void success(PagedList<FeedbackList> feedbackPagedLists, Response response) {
                        // A null item list is taken as the end of data: paging is switched off and
                        // the shown list is left unchanged.
                        if (feedbackPagedLists.getObjects() == null) {
                            mLastItemVisibleListener.setEnabled(false);
                            mRequest = false;

                            if (refresh) {
                                mRefresh.setRefreshing(false);
                            }
                        } else {
                            if (refresh) {
                                // The list is cleared only once new data has arrived, so a failed
                                // refresh keeps the old entries on screen.
                                mData.clear();
                                //当刷新的时候，先清空数据，然后添加一条数据
                                FeedbackList feedback=new FeedbackList();
                                feedback.setFeedback_type(2);
                                feedback.setContent("hi,我是小蜜,欢迎提出宝贵的意见!");
                                mData.add(feedback);
                            }

                            // For example, 10 returned items keep paging on, while 7 mean the last
                            // page was reached and later scroll events are ignored until a
                            // refresh.
                            mLastItemVisibleListener.setEnabled(feedbackPagedLists.getObjects().size() == PAGE_SIZE);

                            mData.addAll(feedbackPagedLists.getObjects());
                            mAdapter.setData(mData);
                            mAdapter.notifyDataSetChanged();
                            mRefresh.setRefreshing(false);
                            mRequest = false;
                            //软键盘弹出
                            showSoftKeyboard(mContentEt);
                            // The watcher checks the raw text, so text of only spaces enables the
                            // button, but onClick trims it and sends nothing.
                            mContentEt.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    String text = s.toString();
                                    if (text == null || "".equals(text)) {
                                        mSendBtn.setEnabled(false);
                                    } else {
                                        mSendBtn.setEnabled(true);
                                    }
                                }
                            });
                        }


                    }
                });
    }

    @OnClick(R.id.btn_send)
    public void onClick(View v) {
        // The trimmed text is both the emptiness check and the content sent; an empty result does
        // nothing and shows no message.
        final String message = mContentEt.getText().toString().trim();
        if (!"".equals(message)) {
            final FeedbackList feedback=new FeedbackList();
            feedback.setFeedback_type(1);
            feedback.setContent(message);
            // The loading indicator is hidden in both callbacks; the message is not added to the
            // list until the server accepts it.
            showLoading();
            //提交服务器，成功后再显示
            HttpClient.getInstance().getService(FeedbackProtocol.class)
                    .addFeedback(feedback.getContent(), new ProtocolCallback<EmptyResult>() {
                        @Override
                        public void failure(ProtocolError error) {
                            showAppMsg(error.msg);
                            hideLoading();
                        }

                        @Override
                        public void success(EmptyResult emptyResult, Response response) {
                            //向feedback填充数据
                            mData.add(feedback);
                            // The entry added just above is the captured outer user message; the
                            // local named feedback declared below shadows it only from its
                            // declaration on.
                            mAdapter.notifyItemInserted(mData.size()-1);
                            mRecyclerView.scrollToPosition(mAdapter.getItemCount());
                            mContentEt.getText().clear();
                            // This acknowledgment is created on the device, not returned by the
                            // server, and is appended right after the user's own message.
                            FeedbackList feedback=new FeedbackList();
                            feedback.setFeedback_type(2);
                            feedback.setContent("我们已经收到您的反馈,谢谢您的意见!");
                            mData.add(feedback);
                            mAdapter.notifyItemInserted(mData.size()-1);
                            hideLoading();
                        }
                    });

        }

    }
}
