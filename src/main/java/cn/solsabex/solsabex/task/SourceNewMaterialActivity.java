/*
 * The detail screen of a package the child has joined, opened with the "package_id" extra. It
 * shows the package's tasks with their done days (/v2/get_package_execute_status after the week
 * index, local week status merged by TaskController; a task with tools opens
 * SourceItemListActivty), the record photos (/v2/get_user_package_records; the last tile, upr_id 0,
 * adds one, the others open PagerActivity) and the related products
 * (/v2/get_recommend_package_products, rows open Html5ProductActivity). Its buttons rate the
 * package (/v2/add_recommend_package_rate, shown until rated), open EvaluateActivity and quit the
 * package (/v2/disable_package after a confirm dialog). It extends Html5BaseActivity for the
 * photo upload: a picked picture goes to OSS with an STS token, and uploadComplete adds the record
 * (/v2/add_user_package_record). There is no WebView here.
 */
package cn.solsabex.solsabex.task;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.html5.Html5BaseActivity;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.DayAndWeek;
import cn.solsabex.solsabex.protocol.response.EmptyResult;
import cn.solsabex.solsabex.protocol.response.PackageExecuteStatus;
import cn.solsabex.solsabex.protocol.response.ProductItem;
import cn.solsabex.solsabex.protocol.response.UserPackageRecord;
import cn.solsabex.solsabex.task.adapter.AboutProductAdapter;
import cn.solsabex.solsabex.task.adapter.AnalysisAdapter;
import cn.solsabex.solsabex.task.adapter.ImageGrideAdapter;
import cn.solsabex.solsabex.task.controller.TaskDBcontroller;
import cn.solsabex.solsabex.user.User;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.OnClick;
import data53.core.ui.annotation.ViewId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@Layout(R.layout.activity_source_new_material)
public class SourceNewMaterialActivity extends Html5BaseActivity {
    /**
     * Request code for EvaluateActivity; onActivityResult hides the evaluate button only when that
     * screen returns RESULT_OK.
     */
    private static final int EVALUATE_ACTION = 100;
    /**
     * numColumns of gv_records.
     */
    private static final int RECORD_COLUMNS = 4;

    @ViewId(R.id.title_txt)
    private TextView mTitleTxt;
    @ViewId(R.id.rv_analysis)
    private RecyclerView mAnalysisRv;
    @ViewId(R.id.gv_records)
    private GridView mRecordsGv;
    @ViewId(R.id.rv_products)
    private RecyclerView mProductsRv;
    /**
     * Holds the buttons; shown once the package is loaded, since they need its ids.
     */
    @ViewId(R.id.action_ll)
    private LinearLayout mActionLl;
    @ViewId(R.id.rate_ll)
    private LinearLayout mRateLl;
    @ViewId(R.id.evaluate_txt)
    private TextView mEvaluateTxt;

    /**
     * Read from the intent in onCreate, 0 when the extra is missing, and sent with every request
     * this screen makes.
     */
    private int package_id;
    /**
     * Null until showPackage stores it; the rate and evaluate handlers read it, and showPackage
     * sets it before making mActionLl visible.
     */
    private PackageExecuteStatus mStatus;
    /**
     * The local task database, handed to the controller to merge local week statuses and used on
     * quit to drop the package's rows.
     */
    private TaskDBcontroller mDbcontroller;
    /**
     * The records followed by the add tile, a record with upr_id 0, as PagerActivity expects.
     */
    private ArrayList<UserPackageRecord> mRecords = new ArrayList<>();
    private ImageGrideAdapter mGridAdapter;
    private AboutProductAdapter mProductAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        package_id = getIntent().getIntExtra("package_id", 0);
        mDbcontroller = new TaskDBcontroller(this);

        mAnalysisRv.setLayoutManager(new LinearLayoutManager(this));
        mAnalysisRv.setNestedScrollingEnabled(false);
        mProductsRv.setLayoutManager(new LinearLayoutManager(this));
        mProductsRv.setNestedScrollingEnabled(false);
        // Starts with no data; showPackage fills it once the product request answers.
        mProductsRv.setAdapter(mProductAdapter = new AboutProductAdapter(this, null));

        // The add tile goes in before any record is loaded, so the grid offers the upload tile at
        // once and fitGridHeight always has a position 0 to measure.
        mRecords.add(new UserPackageRecord());
        // The adapter gets this list object; getRecords later builds a new list and hands it over
        // with setData.
        mRecordsGv.setAdapter(mGridAdapter = new ImageGrideAdapter(this, mRecords));
        mRecordsGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the field, not a captured list, so it sees the list getRecords put there
                // most recently.
                if (mRecords.get(position).getUpr_id() == 0) {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    // The picked image comes back to onActivityResult under the base class's
                    // PHOTO_REQUEST_GALLERY code.
                    startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                } else {
                    Intent intent = new Intent(SourceNewMaterialActivity.this, PagerActivity.class);
                    // The whole list, add tile included, is passed so that the position indexes
                    // the same item in the pager as in the grid.
                    intent.putExtra("list", mRecords);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            }
        });

        // Started side by side with getRecords; neither waits on the other.
        getPackageExecuteStatus();
        getRecords();
    }

    private void getPackageExecuteStatus() {
        // The loading view stays up across both requests and is hidden on success or on a failure
        // at either step.
        showLoading();
        mController.getWeekIndex(DateUtil.FORMAT.format(new Date()), new DataCallback<DayAndWeek>(this) {
            @Override
            public void success(DayAndWeek dayAndWeek) {
                // The status request needs the week index from the first step, so it can only be
                // sent from this callback.
                mController.get_package_execute_status(User.getUser().getFirstBaby().getChild_id(), package_id,
                        dayAndWeek, mDbcontroller, new DataCallback<PackageExecuteStatus>(SourceNewMaterialActivity.this) {
                            @Override
                            public void success(final PackageExecuteStatus status) {
                                // Called on the pool once the local statuses are merged in.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                        showPackage(status);
                                    }
                                });
                            }

                            @Override
                            public void failure(ProtocolCallback.ProtocolError error) {
                                super.failure(error);
                                hideLoading();
                            }
                        });
            }

            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                super.failure(error);
                hideLoading();
            }
        });
    }

    private void showPackage(PackageExecuteStatus status) {
        mStatus = status;
        mTitleTxt.setText(status.getName());
        mAnalysisRv.setAdapter(new AnalysisAdapter(this, status.getDays(), status.getTasks()));
        // For example, is_rated 1 gives GONE, so a package already rated never offers the rate
        // buttons again.
        mRateLl.setVisibility(status.getIs_rated() == 0 ? View.VISIBLE : View.GONE);
        mActionLl.setVisibility(View.VISIBLE);
        mController.get_recommend_package_products(status.getRecommend_package_id(), new DataCallback<ProductItem[]>(this) {
            @Override
            public void success(ProductItem[] data) {
                // A null answer is passed on as a null list rather than an empty one.
                mProductAdapter.setData(data == null ? null : Arrays.asList(data));
                mProductAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Runs at start and again after each upload; every run rebuilds the list from the server
     * answer.
     */
    private void getRecords() {
        mController.get_user_package_records(package_id, User.getUser().getFirstBaby().getChild_id(),
                new DataCallback<UserPackageRecord[]>(this) {
                    @Override
                    public void success(UserPackageRecord[] data) {
                        mRecords = new ArrayList<>();
                        if (data != null) mRecords.addAll(Arrays.asList(data));
                        // The add tile is appended after the records, so it is always the last
                        // cell of the grid.
                        mRecords.add(new UserPackageRecord());
                        mGridAdapter.setData(mRecords);
                        // The row count changes with the number of records, so the height is
                        // recomputed after every load.
                        fitGridHeight();
                    }
                });
    }

    /**
     * The grid sits in a scroll view, where it would measure one row only: give it all its rows.
     */
    private void fitGridHeight() {
        // The first cell serves as the sample for all of them, so every row is taken to be as tall
        // as this one.
        View item = mGridAdapter.getView(0, null, mRecordsGv);
        item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Ceiling division: with 4 columns, 5 items give (5 + 3) / 4 = 2 rows and 4 items give 7 /
        // 4 = 1 row.
        int rows = (mRecords.size() + RECORD_COLUMNS - 1) / RECORD_COLUMNS;
        ViewGroup.LayoutParams lp = mRecordsGv.getLayoutParams();
        // Each row counts one vertical spacing; with 100 px cells and 8 px spacing, 2 rows give 2
        // * 108 = 216 px.
        lp.height = rows * (item.getMeasuredHeight() + mRecordsGv.getVerticalSpacing());
        mRecordsGv.setLayoutParams(lp);
    }

    @OnClick({R.id.back_img, R.id.useful_txt, R.id.useless_txt, R.id.evaluate_txt, R.id.quit_txt})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.useful_txt:
                rate(1);
                break;
            case R.id.useless_txt:
                rate(0);
                break;
            case R.id.evaluate_txt:
                Intent intent = new Intent(this, EvaluateActivity.class);
                // mStatus has to be loaded here; the button is reachable only after showPackage.
                intent.putExtra("recommend_package_id", mStatus.getRecommend_package_id());
                intent.putExtra("package_id", package_id);
                // The result is handled in onActivityResult under EVALUATE_ACTION.
                startActivityForResult(intent, EVALUATE_ACTION);
                break;
            case R.id.quit_txt:
                // Quitting needs a confirmation; the cancel button has no listener and only closes
                // the dialog.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.app_tip_title)
                        .setMessage(R.string.screens_b_quit_confirm)
                        .setPositiveButton(R.string.screens_b_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                quitPackage();
                            }
                        })
                        .setNegativeButton(R.string.screens_b_cancel, null)
                        .show();
                break;
        }
    }

    /**
     * is_useful is 1 from the useful button and 0 from the useless one.
     */
    private void rate(int is_useful) {
        mController.add_recommend_package_rate(mStatus.getRecommend_package_id(), package_id, is_useful,
                new DataCallback<EmptyResult>(this) {
                    @Override
                    public void success(EmptyResult data) {
                        // The rated flag is set locally as well, so mStatus matches the hidden
                        // rate row without reloading the package.
                        mStatus.setIs_rated(1);
                        mRateLl.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * The package's rows leave the local database; the controller announces the change, so the
     * home tab and the week tables reload without it.
     */
    private void quitPackage() {
        showLoading();
        mController.solsabex_api_disable_package(User.getUser().getFirstBaby().getChild_id(), package_id,
                new DataCallback<EmptyResult>(this) {
                    @Override
                    public void success(EmptyResult data) {
                        hideLoading();
                        // Local rows are deleted only after the server accepts the quit; on
                        // failure nothing changes and the screen stays open.
                        mDbcontroller.deletePackageTaskStatus(package_id);
                        finish();
                    }

                    @Override
                    public void failure(ProtocolCallback.ProtocolError error) {
                        super.failure(error);
                        hideLoading();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result is ignored for both request codes, so a cancelled pick starts no
        // upload.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case EVALUATE_ACTION:
                mEvaluateTxt.setVisibility(View.GONE);
                break;
            case PHOTO_REQUEST_GALLERY:
                // The loading view stays up until the record request in uploadComplete ends.
                showLoading();
                // The file path, not the URI, is handed to the base class's handler, which runs
                // the upload.
                baseHandler.obtainMessage(PLAY_ACTIVITY, getPath(data.getData())).sendToTarget();
                break;
        }
    }

    /**
     * Falls back to the URI's own path when the scheme is not content, when the query returns no
     * cursor, or when the cursor is empty.
     */
    private String getPath(Uri uri) {
        String path = uri.getPath();
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                // Column 0 is the DATA column, the only one in the projection.
                if (cursor.moveToFirst()) path = cursor.getString(0);
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Called by Html5BaseActivity once the photo is stored; url is its address on the image host.
     */
    @Override
    public void uploadComplete(String url, boolean isupload) {
        // Only the uploaded image address is filled in; the other text fields are sent empty.
        mController.add_user_package_record(package_id, User.getUser().getFirstBaby().getChild_id(), "", "", url, "", "",
                new DataCallback<String>(this) {
                    @Override
                    public void success(String data) {
                        hideLoading();
                        // Reloading the records shows the new photo ahead of the add tile.
                        getRecords();
                    }

                    @Override
                    public void failure(ProtocolCallback.ProtocolError error) {
                        super.failure(error);
                        hideLoading();
                    }
                });
    }

    // No web page here: back leaves the screen.
    @Override
    public void clickBack() {
        finish();
    }

    @Override
    public void settitle(String str) {
        // Lets the base class put its title text into the same title view that showPackage fills.
        mTitleTxt.setText(str);
    }

    @Override
    public void refreshView() {
    }

    @Override
    public void clickToShare() {
    }
}
