/*
 * Base for screens that show web pages in a WebView and can upload a picked local image to object
 * storage. The static launch methods start a subclass with the url and flags. The WebViewClient
 * keeps page loads in the same view and, when a page finishes, refreshes the title and share
 * fields through abstract hooks. An upload starts when baseHandler gets a PLAY_ACTIVITY message
 * carrying a file path: getStsToken reuses a stored temporary token if it is under an hour old or
 * else fetches one, uploadFile builds an OSS client, and addUserPackageRecord puts the file and
 * reports through uploadComplete. onDestroy takes the WebView apart before the activity goes.
 */
package cn.solsabex.solsabex.html5;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.app.BaseActivity;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.StsToken;
import cn.solsabex.solsabex.share.ShareController;
import cn.solsabex.solsabex.task.controller.TaskController;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.umeng.socialize.utils.Log;

import data53.common.util.AppUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Random;

public abstract class Html5BaseActivity extends BaseActivity {

    /**
     * The Fragment launch opens Html5PackageActivity with the show and share flags off and never
     * adds a PAGE_ID.
     */
    public static void launch(Fragment f, String url) {
        Intent intent = new Intent(f.getActivity(), Html5PackageActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isshow", false);
        intent.putExtra("is_share", false);
        f.startActivity(intent);
    }

    /**
     * PAGE_ID is added only when it is non-null and non-empty, so otherwise the receiver sees no
     * such extra. A BaseActivity is also a Context, and Java picks this more specific overload for
     * BaseActivity arguments, so those callers open Html5PackageActivity rather than
     * Html5Activity.
     */
    public static void launch(BaseActivity act, String url, String PAGE_ID) {
        Intent intent = new Intent(act, Html5PackageActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isshow", false);
        intent.putExtra("is_share", false);
        if (PAGE_ID != null && !"".equals(PAGE_ID)) {
            intent.putExtra("PAGE_ID", PAGE_ID);
        }
        act.startActivity(intent);
    }

    /**
     * Any Context other than a BaseActivity lands here and opens Html5Activity with the same
     * extras.
     */
    public static void launch(Context c, String url, String PAGE_ID) {
        Intent intent = new Intent(c, Html5Activity.class);
        intent.putExtra("url", url);
        intent.putExtra("isshow", false);
        intent.putExtra("is_share", false);
        if (PAGE_ID != null && !"".equals(PAGE_ID)) {
            intent.putExtra("PAGE_ID", PAGE_ID);
        }
        c.startActivity(intent);
    }

    /**
     * Holds one title per loaded page. clickBack drops the last entry on each back step and
     * onPageFinished shows the last one, so both need the list to be non-empty, because LinkedList
     * throws NoSuchElementException when it is empty.
     */
    public LinkedList<String> titles = new LinkedList<>();
    public WebView mWebView;
    public boolean isWebShare = false;
    public String firstUrl = "";
    public String currentUrl = "";
    public boolean isShow = false;

    private static final String TAG = Html5BaseActivity.class.getName();
    public static final String OSS_TOKEN = "oss_token";
    public static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    public static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    public static final int PHOTO_REQUEST_CUT = 3;// 结果
    public static final int UPLOAD_HISTORY = 4;// 查看历史照片
    public static final int PLAY_ACTIVITY = 1000;
    /**
     * Created in onCreate; it starts uploads on PLAY_ACTIVITY messages and runs the share script
     * posted by loadCompleteReceivedTitle.
     */
    public Handler baseHandler;
    public String uploadNativePath = "";
    public StsToken data;
    public OSS oss;
    /**
     * Token reuse window: 60 * 60 * 1000 = 3,600,000 ms, one hour, measured from the local time
     * stamped when the token was fetched.
     */
    public static int de_time = 60 * 60 * 1000;
    public TaskController mController = new TaskController();
    /**
     * Full URL of the uploaded image, rebuilt by getUploadFilePath before each upload;
     * uploadFilePath holds only the object key part.
     */
    public String uploadFilePathComplete = "<upload_file_path>";
    public String uploadFilePath = "";
    /**
     * Set by the progress callback once every byte has been sent; onFailure uses it to tell a
     * failure after sending from one before.
     */
    boolean isupload_success = false;
    // Set once a failed upload has fetched a new token and run again; a picture gets one retry.
    boolean isupload_retried = false;

    public ShareController shareController = new ShareController();

    private static final int DEFAULT_HEIGHT = 384;
    private static final int DEFAULT_WIDTH = 512;

    private ContentResolver mContentResolver;
    /**
     * Decode subsampling factor; because it is a field, the value reached in one getBitmap call
     * carries over to the next.
     */
    private int sampleSize = 1;
    private int width;
    private int height;

    public int currentObj_id = 0;
    public int currentObj_type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentResolver = getContentResolver();
        // The PLAY_ACTIVITY message carries the local image path in msg.obj and starts the token
        // check and then the upload.
        baseHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case PLAY_ACTIVITY:// 选好的本地图片路径，开始上传
                        uploadNativePath = (String) msg.obj;
                        getStsToken();
                        break;
                }
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean back = false;
        // Only the first key-down of a back press is handled here, and repeats from a held key go
        // to the superclass. Returning true stops the default back handling, which would otherwise
        // finish the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            clickBack();
            back = true;
        } else {
            back = super.onKeyDown(keyCode, event);
        }
        return back;
    }

    public void clickBack() {
        // Steps back through the web history when possible and otherwise closes the screen; after
        // a step back, the title is recomputed from the page that is now current.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            titles.removeLast();
            loadCompleteReceivedTitle(mWebView, mWebView.getTitle());
        } else {
            finish();
        }
    }

    public class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            android.util.Log.e("TAG", "dbg-webview-shouldOverrideUrlLoading-url=" + url);
            view.loadUrl(url);
            return false;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            android.util.Log.e("TAG", "dbg-webview-onPageFinished-url=" + url);
            settitle(titles.getLast());
            loadCompleteReceivedTitle(view, view.getTitle());
            hideLoading();
        }
    }

    /**
     * Uses reflection to reach the WebView's static config callback through the private fields
     * mWebViewCore, mBrowserFrame and sConfigCallback, then sets that callback's mWindowManager to
     * the given value. If any field is absent, the lookup throws, the exception is swallowed and
     * nothing changes; the method also returns early when no callback object exists.
     */
    public void setConfigCallback(WindowManager windowManager) {
        try {
            Field field = WebView.class.getDeclaredField("mWebViewCore");
            field = field.getType().getDeclaredField("mBrowserFrame");
            field = field.getType().getDeclaredField("sConfigCallback");
            field.setAccessible(true);
            Object configCallback = field.get(null);

            if (null == configCallback) {
                return;
            }

            field = field.getType().getDeclaredField("mWindowManager");
            field.setAccessible(true);
            field.set(configCallback, windowManager);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // Blanks and stops the page before clearing caches and history, detaches both clients so
        // no callback reaches this finishing activity, destroys the view and then removes it from
        // its parent. Exceptions are swallowed, so super.onDestroy still runs after one.
        if (mWebView != null) {
            try {
                setConfigCallback(null);
                mWebView.loadUrl("about:blank");
                mWebView.stopLoading();
                mWebView.clearCache(true);
                mWebView.removeAllViews();
                mWebView.clearFormData();
                mWebView.clearFormData();
                mWebView.clearHistory();
                mWebView.clearMatches();
                mWebView.clearSslPreferences();
                mWebView.clearAnimation();
                mWebView.freeMemory();
                mWebView.setWebChromeClient(null);
                mWebView.setWebViewClient(null);
                mWebView.destroy();
                mWebView.setVisibility(View.GONE);
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
                mWebView = null;
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }

    public abstract void settitle(String str);

    public View mToolbar;
    public ImageView h5_ic_back,back_img, share_img, close_img;

    /**
     * Must be called after the layout is set, since it looks up the toolbar and four image views
     * by id and wires each view to baseClick; a view missing from the layout gives null and then a
     * NullPointerException at setOnClickListener.
     */
    public void initView() {
        mToolbar = findViewById(R.id.toolbar);
        h5_ic_back = (ImageView) findViewById(R.id.h5_ic_back);
        back_img = (ImageView) findViewById(R.id.back_img);
        share_img = (ImageView) findViewById(R.id.share_img);
        close_img = (ImageView) findViewById(R.id.close_img);
        h5_ic_back.setOnClickListener(baseClick);
        back_img.setOnClickListener(baseClick);
        share_img.setOnClickListener(baseClick);
        close_img.setOnClickListener(baseClick);
    }

    public abstract void refreshView();

    public String title;

    protected View.OnClickListener baseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both back buttons share clickBack, so they step through the web history before
            // closing, while close_img finishes at once.
            switch (v.getId()) {
                case R.id.back_img:
                case R.id.h5_ic_back:
                    clickBack();
                    break;
                case R.id.share_img:
                    clickToShare();
                    break;
                case R.id.close_img:
                    finish();
                    break;
            }

        }
    };

    /**
     * 从本地获取 token
     */
    public void getStsToken() {
        // Clearing the retry flag here gives each newly chosen picture its own single retry.
        isupload_retried = false;
        String tokens = SolsabexApplication.getApp().getString(OSS_TOKEN, "");
        data = new Gson().fromJson(tokens, StsToken.class);

        long currentTime = System.currentTimeMillis();
        // Reuses the stored token while it is at most de_time old. A token stored 59 minutes ago
        // passes; one stored 61 minutes ago (3,660,000 ms) triggers a fetch, and so does a missing
        // stored value.
        if (data != null && currentTime - data.get_nativeTime() <= de_time) {
            uploadFile();
        } else {
            toReLoadBackageUploadFile();
        }
    }

    /**
     * 从服务器重新获取 token
     */
    public void toReLoadBackageUploadFile() {
        // On success the token is stamped with the local time, saved as JSON under OSS_TOKEN for
        // later getStsToken calls, kept in the field, and the upload runs. On failure the default
        // failure handling runs first, then the loading indicator is hidden.
        mController.get_sts_token(new DataCallback<StsToken>(this) {
            @Override
            public void success(StsToken data) {
                long cu = System.currentTimeMillis();
                data.set_nativeTime(cu);

                SolsabexApplication.getApp().putString(OSS_TOKEN, new Gson().toJson(data));
                // The callback parameter shadows the field, hence the qualified this.
                Html5BaseActivity.this.data = data;
                uploadFile();

            }

            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                super.failure(error);
                hideLoading();
            }

        });
    }


    private void uploadFile() {
        Log.e("TAG", "dbg--uploadFile-");
        // An empty path means no picture was chosen, so the user is asked to pick one and nothing
        // is uploaded.
        if (!"".equals(uploadNativePath)) {
            Log.e("TAG", "");
            // The client is rebuilt from the current token on every upload, so a token fetched for
            // a retry is the one used.
            OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(data.getKey_id(), data.getKey_secret(), data.getSecurity_token());

            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(15 * 1000); // 连接超时
            conf.setSocketTimeout(15 * 1000); // socket超时
            conf.setMaxConcurrentRequest(5); // 最大并发请求数
            conf.setMaxErrorRetry(3); // 失败后最大重试次数
            conf.setIpWithHeader(Uri.parse(data.getHost_name()).getAuthority()); // the SDK needs it for an IP endpoint

            OSSLog.enableLog();

            oss = new OSSClient(
                    getApplicationContext(),
                    data.getHost_name(),
                    credentialProvider,
                    conf
            );

            // getUploadFilePath also sets uploadFilePath, the object key that addUserPackageRecord
            // reads, so it must run first.
            uploadFilePathComplete = getUploadFilePath();
            addUserPackageRecord();
        } else {
            hideLoading();
            showAppMsg("请先选择图片!");
        }
    }

    /**
     * Receives the public URL of the image and a success flag; the shown code calls it only with
     * true.
     */
    public abstract void uploadComplete(String url, boolean isupload);

    /**
     * Builds the public URL from a fixed scheme and host followed by the key, which is
     * "package_record/" plus a generated file name.
     */
    private String getUploadFilePath() {
        String temp = "";
        temp = temp + "http://";
        temp = temp + "img.photohost.example/";
        uploadFilePath = "package_record/" + getUploadPhotoFileName();
        return temp + uploadFilePath;
    }

    /**
     * Doubles sampleSize until both scaled sides fit within 1024 by 768. A 4000 by 3000 image goes
     * 1, 2 (2000 by 1500), 4 (1000 by 750), giving a quarter-size decode. The stream is closed in
     * finally even when decoding fails.
     */
    public Bitmap getBitmap(File targetUri) {
        InputStream is = null;
        try {
            try {
                is = getInputStream(Uri.fromFile(targetUri));
            } catch (IOException e) {
                e.printStackTrace();
            }

            while ((width / sampleSize) > 1024 || (height / sampleSize) > 768) {
                sampleSize *= 2;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize; // 图片大小
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }


    /**
     * File URIs are opened directly and others through the content resolver; a missing file yields
     * null rather than an exception.
     */
    private InputStream getInputStream(Uri uri) throws IOException {
        InputStream stream = null;

        try {
            stream = uri.getScheme().equals("file") ? new FileInputStream(uri.getPath()) : mContentResolver.openInputStream(uri);
        } catch (FileNotFoundException exception) {
        }

        return (stream);
    }

    private String getRandomCount() {
        int temp = 0;
        Random random = new Random();
        int i = 0;
        // Draws from 0 to 999,998 until the value is at least 100000, so the result always has six
        // digits: a draw of 42 is rejected and 523401 is kept.
        while (temp < 100000) {
            temp = random.nextInt(999999);
            i++;
        }
        return "" + temp;
    }

    /**
     * The name is the date as yyyyMMdd, then characters 16 to 31 of the MD5 string of the current
     * millisecond time, then six random digits and ".jpg"; the hash and random parts keep two
     * uploads on the same day apart.
     */
    private String getUploadPhotoFileName() {
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String fileName = "";
        fileName = fileName + dateFormat.format(date);
        //MD5
        fileName = fileName + AppUtil.getMD5String((time + "").getBytes()).substring(16, 32);

        fileName = fileName + getRandomCount() + ".jpg";
        return fileName;
    }

    private void addUserPackageRecord() {
        // Puts the local file at uploadNativePath into the token's bucket under uploadFilePath.
        // isupload_success is cleared so that only the progress callback decides whether all bytes
        // were sent.
        PutObjectRequest put = new PutObjectRequest(data.getBucket(), uploadFilePath, uploadNativePath);
        isupload_success = false;
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // currentSize equal to totalSize marks that all bytes went out.
                if (currentSize == totalSize)
                    isupload_success = true;
                Log.d("TAG", "dbg-currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("TAG", "dbg-currentSize:  onSuccess ");
                uploadComplete(uploadFilePathComplete, true);

            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                // A failure after all bytes were sent is taken as a token problem, so a new token
                // is fetched and the upload runs again, once.
                if (isupload_success && !isupload_retried) {
                    isupload_retried = true;
                    toReLoadBackageUploadFile();
                } else {
                    // A failure before every byte was sent, or a second failure after the retry,
                    // ends the upload with a message.
                    hideLoading();
                    showAppMsg("上传失败!");
                }

                Log.d("TAG", "dbg-currentSize:  exception ");
            }
        });

    }


    public void loadCompleteReceivedTitle(WebView view, String title) {
        // An empty page title or the literal Solsabex keeps the previous title, while a null title
        // passes both checks and is stored.
        if (!"".equals(title) && !"Solsabex".equals(title)) {
            this.title = title;
        }
        if (isWebShare) {
            // On share-enabled pages, the page's getShareInfo script is run through the handler.
            baseHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:getShareInfo()");
                }
            });

        }
        currentUrl = mWebView.getOriginalUrl();
        // The share fields take the title argument as given, even when the check above kept the
        // older title, and the URL the WebView originally requested.
        shareTitle = title;
        shareContent = title;
        shareurl = mWebView.getOriginalUrl();
        refreshView();
    }

    public abstract void clickToShare();

    /**
     * 分享
     */
    public String shareTitle = "";
    /**
     * Filled in by loadCompleteReceivedTitle on each finished page, for a subclass's clickToShare
     * to read.
     */
    public String shareurl = "";
    public String shareContent = "";
    public String imgurl = "http://img.photohost.example/package_record/201605275b894fe4b86a98ac618098.jpg";




}
