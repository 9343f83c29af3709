/*
 * Shows the member's rewards as a paged list and acts on a tapped row. requestData fetches each
 * page from RewardController into mData, and the adapter reads that same list. The mRequest flag
 * and the page counter in mLastItemVisibleListener are shared by pull-to-refresh, load-more and
 * the result from the address screen. A row click goes by item_type and item_status: it opens an
 * HTML5 activity page, opens the sponsor packages screen, or starts an exchange. A successful
 * exchange, or an OK result from the address screen, sets that row's status to 4 in place.
 */
package cn.solsabex.solsabex.reward;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.app.BaseActivity;
import cn.solsabex.solsabex.app.BaseFragment;
import cn.solsabex.solsabex.controller.VolleyTaskController;
import cn.solsabex.solsabex.controller.base.ResultException;
import cn.solsabex.solsabex.controller.base.VolleyDataCallback;
import cn.solsabex.solsabex.html5.Html5ActivityActivity;
import cn.solsabex.solsabex.packages.RecommendPackagesBySponsorActivity;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.MemberReward;
import cn.solsabex.solsabex.protocol.response.MemberRewardExchangeResult;
import cn.solsabex.solsabex.protocol.response.PagedList;
import cn.solsabex.solsabex.protocol.response.RecommendReward;
import cn.solsabex.solsabex.protocol.response.SolsabexActivityDetail;
import cn.solsabex.solsabex.reward.adapter.RecommendToPrentRewardListAdapter;
import cn.solsabex.solsabex.reward.controller.RewardController;
import cn.solsabex.solsabex.task.MyMessageListActivity;

import com.baoyz.widget.PullRefreshLayout;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.ViewId;
import data53.core.ui.util.RecycleViewHelper;
import data53.core.ui.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Fragment listing the member's rewards, paged PAGE_SIZE at a time, with pull-to-refresh and
 * load-more when the last row becomes visible. The ValidFragment suppression covers the argument
 * constructor, which the platform never calls when it recreates the fragment, so onViewCreated
 * sets _context from the host activity.
 */
@Layout(R.layout.recommend_parent_reward_list_fragment)
@SuppressLint("ValidFragment")
public class RecommendParentRewardListFragment extends BaseFragment {
    /**
     * A page that returns exactly this many rows keeps load-more enabled. A shorter page turns it
     * off.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Matches the result from RewordAddressActivity in onActivityResult.
     */
    private static final int REQUEST_CODE = 10;
    @ViewId(R.id.rv_content)
    private RecyclerView mRecyclerView;
    @ViewId(R.id.refresh)
    private PullRefreshLayout mRefresh;
    private RecommendToPrentRewardListAdapter mAdapter;
    /**
     * True while a page request is in flight. requestData ignores calls until a callback resets
     * it, so refresh and load-more never overlap.
     */
    private boolean mRequest;
    private RecycleViewHelper.PageNumberOnLastItemVisibleListener mLastItemVisibleListener;
    private RewardController mController = new RewardController();
    private List<MemberReward> mData = new ArrayList<>();
    @ViewId(R.id.no_play_txt)
    private TextView no_play_txt;
    /**
     * The host activity, set again in onViewCreated; intoPageHtml5 and intoPageHtml51 dereference
     * it for the loading indicator.
     */
    private BaseActivity _context;
    /**
     * Built in onViewCreated and used only by intoPageHtml51.
     */
    private VolleyTaskController mVolleyTaskController;

    /**
     * The hosting activity passes itself here so _context is usable before onViewCreated runs.
     */
    public  RecommendParentRewardListFragment(BaseActivity _context) {
        super();
        this._context =  _context;
    }

    /**
     * Used when the platform recreates the fragment. _context stays null until onViewCreated
     * assigns it.
     */
    public  RecommendParentRewardListFragment() {
        super();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PAGE_ID = "03-04";
        mVolleyTaskController = new VolleyTaskController(getActivity());
        _context = (BaseActivity) getActivity();
        mRefresh.setColorSchemeColors(R.mipmap.loading_bee, R.mipmap.loading_bee1, R.mipmap.loading_bee2, R.mipmap.loading_bee3, R.mipmap.loading_bee4, R.mipmap.loading_bee5, R.mipmap.loading_bee6);
        mRecyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter shares mData by reference, so in-place edits to mData are visible after
        // notifyDataSetChanged.
        mRecyclerView.setAdapter(mAdapter = new RecommendToPrentRewardListAdapter(getActivity(), mData) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder h, final int i) {
                super.onBindViewHolder(h, i);
                // i is captured as the position at bind time. notifyDataSetChanged rebinds every
                // row, so listeners are rebuilt after the list changes.
                if (mData.get(i) instanceof MemberReward) {
                    final MemberReward urd = (MemberReward) mData.get(i);
                    final RecommendToPrentRewardListAdapter.RecommendRewardParentListHolder holder = (RecommendToPrentRewardListAdapter.RecommendRewardParentListHolder) h;
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Type 2 rows open the activity's web page. Type 1 rows with status 1
                            // or 2 open the sponsor packages screen with the item's id and name.
                            // Status 3 starts an exchange.
                            if(urd.getItem_type()==2) {
                                intoPageHtml5(urd.getActivity_id());
                            }else if(urd.getItem_type()==1) {
                                if (urd.getItem_status() == 1) {
                                    Intent intent=new Intent(getActivity(),RecommendPackagesBySponsorActivity.class);
                                    intent.putExtra("item_id",urd.getItem_id());
                                    intent.putExtra("item_name",urd.getName());
                                    startActivity(intent);
                                } else if (urd.getItem_status() == 2) {
                                    Intent intent=new Intent(getActivity(),RecommendPackagesBySponsorActivity.class);
                                    intent.putExtra("item_id",urd.getItem_id());
                                    intent.putExtra("item_name",urd.getName());
                                    startActivity(intent);
                                } else if (urd.getItem_status() == 3) {
                                    if(urd.getItem_type()==1) {
                                        // Passes the row position so a successful exchange can
                                        // update this row without reloading.
                                        exchangeSponsorItem(urd.getItem_id(), i);
                                    }else{
                                        Intent intent = new Intent(getActivity(), RewordAddressActivity.class);
                                        intent.putExtra("item_id", mData.get(i).getItem_id());
                                        intent.putExtra("position", i);
                                        startActivityForResult(intent, REQUEST_CODE);
                                    }
                                } else if (urd.getItem_status() == 4) {

                                }
                            }
                        }


                    });
                }
            }
        });
        mRecyclerView.addItemDecoration(DividerItemDecoration.create(getActivity(),
                getResources().getColor(R.color.line)));
        // Scrolling to the last row asks for the next page. requestData drops the call when paging
        // is disabled or a request is already running.
        mLastItemVisibleListener = new RecycleViewHelper.PageNumberOnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible(RecyclerView recyclerView, int dx, int dy) {
                requestData(false);
            }
        };
        RecycleViewHelper.addOnLastItemVisibleListener(mRecyclerView, layoutManager, mLastItemVisibleListener);
        mRefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(true);
            }
        });
        // Initial load. It is a refresh, so it goes ahead even before paging has been enabled.
        requestData(true);
    }

    //swtich html5
    private  void intoPageHtml5(int activity_id){
        // The loading indicator is hidden in both callbacks, so it never stays up after the detail
        // request ends.
        _context.showLoading();;
        mController.getActivityDetail(activity_id, new DataCallback<SolsabexActivityDetail>(_context) {


            @Override
            public void success(SolsabexActivityDetail data) {
                _context.hideLoading();
                // The detail supplies the homepage URL, and "07-02" is passed on as the page id of
                // the opened screen.
                Html5ActivityActivity.launch(getActivity(), data.getHomepage_url(),"07-02");
            }

            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                super.failure(error);
                _context.hideLoading();
            }
        });

    }
    private  void intoPageHtml51(int activity_id){
        _context.showLoading();
        // Same flow as intoPageHtml5 but over the Volley controller. Its failure only hides the
        // loading indicator and does no base error handling.
        mVolleyTaskController.getActivityDetail(activity_id, new VolleyDataCallback<SolsabexActivityDetail>() {
            @Override
            public void success(SolsabexActivityDetail data) {
                _context.hideLoading();
                Html5ActivityActivity.launch(getActivity(), data.getHomepage_url(),"07-02");
            }

            @Override
            public void failure(ResultException error) {
                _context.hideLoading();
            }
        });

    }


    private void exchangeSponsorItem(int item_id,final int position ) {
        // The server marks a successful exchange with exchange_result 1.
        mController.exchange_sponsor_item(item_id, new DataCallback<MemberRewardExchangeResult>(getActivity()) {
            @Override
            public void success(MemberRewardExchangeResult data) {
                if (data.getExchange_result() == 1) {
                    // Sets status 4 locally so the row reflects the exchange at once, with no
                    // reload.
                    mData.get(position).setItem_status(4);
                    mAdapter.notifyDataSetChanged();
                    // true makes the dialog's button open the message list.
                    rewardToShowMessage(data.getExchange_result(), data.getExchange_result_string(), true);
                } else {
                    rewardToShowMessage(data.getExchange_result(), data.getExchange_result_string(), false);
                }

            }

            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                super.failure(error);
                // Status 0 picks the plain confirm label, and false makes the button only close
                // the dialog.
                rewardToShowMessage(0, "兑换失败,稍后重试", false);
            }
        });
    }

    /**
     * status 1 selects the "view" label and any other value the confirm label. ischat alone
     * decides whether the positive button opens MyMessageListActivity.
     */
    private void rewardToShowMessage(int status, String message, final boolean ischat) {
        String buttonText = "";
        if (status == 1) buttonText = "查看";
        else buttonText = "确认";

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_tip_title);
        builder.setMessage(message);
        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (ischat) {
                    Intent intent = new Intent(getActivity(), MyMessageListActivity.class);
                    startActivity(intent);
                }

            }
        });
        builder.show();
    }

    /**
     * synchronized together with mRequest keeps a second call from starting a request while one is
     * pending. A refresh runs even when load-more is disabled.
     */
    private synchronized void requestData(final boolean refresh) {
        if ((mLastItemVisibleListener.isEnabled() || refresh) && !mRequest) {
            mRequest = true;
            if (refresh) {
                // A refresh restarts the page counter, and a load-more advances it before the
                // request uses getPageNumber().
                mLastItemVisibleListener.clear();
            } else {
                mLastItemVisibleListener.next();
            }
            mController.getMemberRewards(mLastItemVisibleListener.getPageNumber(), PAGE_SIZE, new DataCallback<PagedList<MemberReward>>(getActivity()) {

                @Override
                public void failure(ProtocolCallback.ProtocolError error) {
                    super.failure(error);
                    // On failure the rows already loaded stay as they are.
                    mRequest = false;
                    // Undoes the counter step taken before the request, so the next scroll asks
                    // for the same page again.
                    mLastItemVisibleListener.previous();
                    if (refresh) mRefresh.setRefreshing(false);
                }

                @Override
                public void success(PagedList<MemberReward> data) {
                    // An empty page ends paging. On a refresh the old rows are cleared and the
                    // empty text appears.
                    if (data.getObjects() == null || data.getObjects().size() == 0) {
                        mLastItemVisibleListener.setEnabled(false);
                        mRequest = false;
                        if (refresh) {
                            mData.clear();
                            mRefresh.setRefreshing(false);
                            mAdapter.setData(mData);
                            mAdapter.notifyDataSetChanged();
                            if(mData.size()<=0)
                            no_play_txt.setVisibility(View.VISIBLE);
                            else
                                no_play_txt.setVisibility(View.GONE);
                        }
                        return;
                    }
                    if (refresh) {
                        mData.clear();// clear data when refresh
                    }
                    // For example, 20 rows keep load-more on, while 7 rows mean the last page was
                    // reached and later scrolls do nothing until a refresh.
                    mLastItemVisibleListener.setEnabled(data.getObjects().size() == PAGE_SIZE);
                    mData.addAll(data.getObjects());
                    if(mData.size()<=0){
                        no_play_txt.setVisibility(View.VISIBLE);
                    }else{
                        no_play_txt.setVisibility(View.GONE);
                    }
                    // mData is the list the adapter already holds, so this passes the same list
                    // back before the redraw.
                    mAdapter.setData(mData);
                    mAdapter.notifyDataSetChanged();
                    mRefresh.setRefreshing(false);
                    mRequest = false;
                }
            });
        }
    }

    // placeholder rewards, not shown: a failed load keeps the rows already loaded
    private List<MemberReward> getMeData() {
        List<MemberReward> list = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            MemberReward mr = new MemberReward();
            mr.setMember_reward_id(i + 100);
            mr.setItem_type(1);
            mr.setItem_id(1);
            mr.setActivity_id(1);
            mr.setName("顶替" + i);
            mr.setImage_url("http://www.uimaker.com/uploads/allimg/121126/1_121126091044_1.png");
            mr.setProvider("joyjoyjoyjoyjoyjoyjoy" + i);
            mr.setDescription_text("descripsfdsfsdf" + i);
            mr.setItem_status(1);
            mr.setActivity_status(2);
            list.add(mr);
        }
        return list;
    }

    private void competeDialog(int i, final String name) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_tip_title);
        builder.setMessage("确定要兑换名为\"" + name + "\"的奖励吗?");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns a new list of the entries whose is_enabled is 1, in input order, and leaves the
     * input list unchanged.
     */
    private List<RecommendReward> getEnableData(List<RecommendReward> datas) {
        List<RecommendReward> returnData = new ArrayList<RecommendReward>();
        for (Iterator<RecommendReward> iterator = datas.iterator(); iterator.hasNext(); ) {
            RecommendReward next =  iterator.next();
            if(next.getIs_enabled()==1){
                returnData.add(next);
            }
        }
        return  returnData;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // -1 is the fallback when no position extra came back, and it skips the local update.
            int position = data.getIntExtra("position", -1);
            if (position != -1) {
                mData.get(position).setItem_status(4);
                mAdapter.notifyDataSetChanged();
            }
            // After the local status change, a full refresh reloads page one from the server.
            requestData(true);
        }
    }
}
