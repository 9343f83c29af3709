/*
 * Lists the comments on an article or a task solution and lets the user post a new one. The launch
 * extras choose the target: type 1, which is also the default, uses the article calls, and any
 * other type uses the task-solution calls, each with the id extra. Refreshing and scrolling to the
 * end both go through requestData, gated by mRequest and the paging listener's enabled flag. A
 * posted comment is not reloaded from the server. On success a local Comment is built from the
 * current user and put at the top of the list.
 */
package cn.solsabex.solsabex.discover;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.ToolbarActivity;
import cn.solsabex.solsabex.discover.adapter.CommentAdapter;
import cn.solsabex.solsabex.discover.controller.DiscoverController;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.Comment;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.PagedList;
import cn.solsabex.solsabex.user.User;

import com.baoyz.widget.PullRefreshLayout;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.OnClick;
import data53.core.ui.annotation.ViewId;
import data53.core.ui.util.RecycleViewHelper;
import data53.core.ui.widget.DividerItemDecoration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Layout(R.layout.activity_comment)
public class CommentActivity extends ToolbarActivity {

    public static final int REQUEST_CODE = 10;

    /**
     * Intent extra keys are written by launch and read back in onCreate, requestData and
     * addComment.
     */
    private static final String TITLE = "title";

    private static final String AUTHOR = "author";
    private static final String ID = "id";

    /**
     * Comments requested per page; a response of exactly 20 keeps load-more enabled.
     */
    private static final int PAGE_SIZE = 20;

    @ViewId(R.id.refresh)
    private PullRefreshLayout mRefresh;

    @ViewId(R.id.rv_content)
    private RecyclerView mRecyclerView;

    @ViewId(R.id.et_comment_content)
    private AppCompatEditText mCommentContentEt;

    @ViewId(R.id.btn_send)
    private AppCompatButton mSendCommentBtn;

    private CommentAdapter mAdapter;

    private List<Comment> mData = new ArrayList<>();

    private DiscoverController mController = new DiscoverController();

    private RecycleViewHelper.PageNumberOnLastItemVisibleListener mLastItemVisibleListener;

    /**
     * Set while a page request is outstanding, so pulling or scrolling cannot start a second
     * request at the same time.
     */
    private boolean mRequest;

    /**
     * Opens the screen for a result. type selects the backend calls, with 1 for article comments
     * and any other value for task-solution comments. id names the item whose comments are loaded
     * and added to.
     */
    public static void launch(Activity activity, int requestCode, String title, String author, int type, int id) {
        Intent intent = new Intent(activity, CommentActivity.class);

        intent.putExtra(TITLE, title);
        intent.putExtra(AUTHOR, author);
        intent.putExtra(TYPE, type);
        intent.putExtra(ID, id);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Declared after launch, but as a static constant it already holds its value when launch runs.
     */
    private static final String TYPE = "type";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCommentContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change re-checks the send button, enabling it when the box holds at
                // least one character and disabling it when the box is empty.
                if (mCommentContentEt.getText().length() > 0) {
                    mSendCommentBtn.setEnabled(true);
                } else {
                    mSendCommentBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mToolbar.setTitle(getIntent().getStringExtra(TITLE));

        mRecyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter = new CommentAdapter(mData));
        mRecyclerView.addItemDecoration(DividerItemDecoration.create(this, getResources().getColor(R.color.line), true, false));

        mLastItemVisibleListener = new RecycleViewHelper.PageNumberOnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible(RecyclerView recyclerView, int dx, int dy) {
                requestData(false);
            }
        };
        RecycleViewHelper.addOnLastItemVisibleListener(mRecyclerView, layoutManager, mLastItemVisibleListener);

        mRefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                requestData(true);
            }
        });

        // The first page loads through the refresh path, and the spinner is started here because
        // no pull gesture triggered it.
        requestData(true);
        mRefresh.setRefreshing(true);
        mRefresh.setColorSchemeColors(R.mipmap.loading_bee,
                R.mipmap.loading_bee1,
                R.mipmap.loading_bee2,
                R.mipmap.loading_bee3,
                R.mipmap.loading_bee4,
                R.mipmap.loading_bee5,
                R.mipmap.loading_bee6);
    }

    /**
     * Refresh resets the page counter with clear(), and load-more moves it on with next(). The
     * resulting page number, PAGE_SIZE and the id extra then go to the call chosen by type. In
     * both branches a failure steps back with previous() so the page is retried, and a null object
     * list turns paging off.
     */
    private synchronized void requestData(final boolean refresh) {
        if ((mLastItemVisibleListener.isEnabled() || refresh) && !mRequest) {
            mRequest = true;
            if (refresh) {
                mLastItemVisibleListener.clear();
            } else {
                mLastItemVisibleListener.next();
            }
            // A missing type extra defaults to 1, so such an intent is treated as an article.
            if (getIntent().getIntExtra(TYPE, 1) == 1) {
                mController.getArticleComments(getIntent().getIntExtra(ID, 0), mLastItemVisibleListener.getPageNumber(), PAGE_SIZE, new DataCallback<PagedList<Comment>>(this) {
                    public void failure(ProtocolCallback.ProtocolError error) {
                        super.failure(error);
                        mRequest = false;
                        mLastItemVisibleListener.previous();
                        if (refresh) {
                            mRefresh.setRefreshing(false);
                        }
                    }

                    public void success(PagedList<Comment> data) {
                        if (data.getObjects() == null) {
                            mLastItemVisibleListener.setEnabled(false);
                            mRequest = false;
                            if (refresh) {
                                mRefresh.setRefreshing(false);
                            }
                        } else {
                            if (refresh) {
                                // The list is cleared only once the refreshed page has arrived, so
                                // a failed refresh leaves the old comments visible.
                                mData.clear();
                            }
                            // For example, 20 comments returned keeps paging on, while 13 means
                            // the last page was reached and scrolling stops requesting.
                            mLastItemVisibleListener.setEnabled(data.getObjects().size() == PAGE_SIZE);
                            mData.addAll(data.getObjects());
                            mAdapter.setData(mData);
                            mAdapter.notifyDataSetChanged();
                            mRefresh.setRefreshing(false);
                            mRequest = false;
                        }
                    }
                });
            } else {
                // Task-solution comments get the same paging and list handling as the article
                // branch; only the backend call differs.
                mController.getTaskSolutionComments(getIntent().getIntExtra(ID, 0), mLastItemVisibleListener.getPageNumber(), PAGE_SIZE, new DataCallback<PagedList<Comment>>(this) {
                    public void failure(ProtocolCallback.ProtocolError error) {
                        super.failure(error);
                        mRequest = false;
                        mLastItemVisibleListener.previous();
                        if (refresh) {
                            mRefresh.setRefreshing(false);
                        }
                    }

                    public void success(PagedList<Comment> data) {
                        if (data.getObjects() == null) {
                            mLastItemVisibleListener.setEnabled(false);
                            mRequest = false;
                            if (refresh) {
                                mRefresh.setRefreshing(false);
                            }
                        } else {
                            if (refresh) {
                                mData.clear();
                            }
                            mLastItemVisibleListener.setEnabled(data.getObjects().size() == PAGE_SIZE);
                            mData.addAll(data.getObjects());
                            mAdapter.setData(mData);
                            mAdapter.notifyDataSetChanged();
                            mRefresh.setRefreshing(false);
                            mRequest = false;
                        }
                    }
                });
            }

        }
    }

    @OnClick(R.id.btn_send)
    public void onClick(View v) {
        // The annotation routes btn_send here, and the switch dispatches on the clicked view's id.
        switch (v.getId()) {
            case R.id.btn_send:
                addComment();
                break;
        }
    }

    /**
     * Sends the typed text to the article or task-solution call chosen by type, showing a loading
     * state that both outcomes hide. On failure the text stays in the box so it can be sent again.
     */
    private void addComment() {
        if (getIntent().getIntExtra(TYPE, 1) == 1) {
            showLoading();
            mController.addArticleComment(getIntent().getIntExtra(ID, 0), mCommentContentEt.getText().toString(), new DataCallback<EmptyResult>(this) {
                @Override
                public void failure(ProtocolCallback.ProtocolError error) {
                    super.failure(error);
                    CommentActivity.this.hideLoading();
                }

                @Override
                public void success(EmptyResult data) {
                    CommentActivity.this.hideLoading();
                    // The success result carries no comment, so one is assembled from the
                    // signed-in user's info, the current time and the first baby's age.
                    Comment comment = new Comment();
                    comment.setMember_id(User.getUser().getUserInfo().getMember_id());
                    comment.setMember_nickname(User.getUser().getUserInfo().getNickname());
                    comment.setMember_avatar(User.getUser().getUserInfo().getAvatar_url());
                    // The content is read here, before the box is cleared further down; reversing
                    // the order would store empty text.
                    comment.setContent(mCommentContentEt.getText().toString());
                    comment.setCreate_date(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
                    comment.setChild_age(getAgeDiff(User.getUser().getFirstBaby().getBirthday()));
                    // The comment is inserted at index 0 and announced with notifyItemInserted
                    // rather than a full data reset, then scrolled into view.
                    mData.add(0, comment);
                    mAdapter.notifyItemInserted(0);
                    mRecyclerView.scrollToPosition(0);
                    mCommentContentEt.getText().clear();

                }
            });
        } else {
            showLoading();
            mController.addTaskSolutionComment(getIntent().getIntExtra(ID, 0), mCommentContentEt.getText().toString(), new DataCallback<EmptyResult>(this) {
                @Override
                public void failure(ProtocolCallback.ProtocolError error) {
                    super.failure(error);
                    CommentActivity.this.hideLoading();
                }

                @Override
                public void success(EmptyResult data) {
                    CommentActivity.this.hideLoading();
                    // Builds the same local comment as the article branch, from the same user
                    // info, time and age.
                    Comment comment = new Comment();
                    comment.setMember_id(User.getUser().getUserInfo().getMember_id());
                    comment.setMember_nickname(User.getUser().getUserInfo().getNickname());
                    comment.setMember_avatar(User.getUser().getUserInfo().getAvatar_url());
                    comment.setContent(mCommentContentEt.getText().toString());
                    comment.setCreate_date(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
                    comment.setChild_age(getAgeDiff(User.getUser().getFirstBaby().getBirthday()));
                    mData.add(0, comment);
                    mAdapter.notifyItemInserted(0);
                    mRecyclerView.scrollToPosition(0);
                    mCommentContentEt.getText().clear();

                }
            });
        }

    }

    /**
     * Turns a yyyy-MM-dd birthday into whole years: elapsed milliseconds become whole days, and
     * the days are divided by 365, dropping fractions and ignoring leap days. For example, 800
     * days gives 800 / 365 = 2. An unparsable date leaves diff at 0, so the result is 0.
     */
    private int getAgeDiff(String birthday) {
        long diff = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

            Date date = format.parse(birthday);
            // One day is 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in an int; the division
            // by it truncates toward zero.
            diff = (System.currentTimeMillis() - date.getTime()) / (1000 * 60 * 60 * 24);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The cast applies to diff before the division, so the day count becomes an int and is
        // then divided with integer arithmetic.
        return (int) diff / 365;
    }
}
