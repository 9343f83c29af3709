/*
 * onCreate builds the shared pieces in order. mApp is set first so getApp works, then the
 * preferences, then the HTTP client with an empty header map, the API host and the version name.
 * For a logged-in user the stored tokens and child header are then put back on the client. After
 * that the image loader is started and the five sounds are loaded. The preference helpers,
 * playSound and stopPlaySound work on the objects created here, and threadPool is the shared
 * background executor used by screens such as Html5Activity.
 */
package cn.solsabex.solsabex;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.widget.Toast;

import cn.solsabex.solsabex.http.HttpClient;
import cn.solsabex.solsabex.protocol.response.AdvertisementList;
import cn.solsabex.solsabex.protocol.response.UserInfo;
import cn.solsabex.solsabex.user.User;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import data53.common.util.AppUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Process-wide state: the HTTP client, the stored user's tokens, preferences, the image loader,
 * the worker pool and the short sounds.
 */
public class SolsabexApplication extends Application {

    private static SolsabexApplication mApp;

    /** Headers sent with every request; HttpClient.install stores the map here. */
    public static Map<String, String> mHeaders;
    public static String TOKEN_VALUE;
    public static String TOKEN_SECRET_TOKEN_VALUE;
    public static AdvertisementList advertisement;
    public static int width;
    public static int height;
    public static int densityDpi;
    public static float density;
    /** 0 WeChat login, 1 WeChat bind, 2 phone bind. */
    public static int wei_request_type;

    /**
     * Four fixed worker threads shared by the whole app; extra tasks wait in the queue.
     */
    public Executor threadPool = Executors.newFixedThreadPool(4);

    private SharedPreferences mPreferences;
    private SoundPool mSoundPool;
    /**
     * One slot per raw sound, in the order loaded in onCreate; playSound maps which 1..5 to index
     * which-1, and any other value throws ArrayIndexOutOfBoundsException.
     */
    private final int[] mSounds = new int[5];
    /**
     * Only the latest stream id is kept, so stopPlaySound stops the most recent play.
     */
    private int mStreamId;

    public static SolsabexApplication getApp() {
        return mApp;
    }

    /**
     * The singleton is set up with the default configuration on the application context the first
     * time; later calls return it unchanged.
     */
    public static ImageLoader getImageLoader(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return loader;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = this;
        // A private preference file named "solsabex" backs the get and put helpers below.
        mPreferences = getSharedPreferences("solsabex", MODE_PRIVATE);
        HttpClient.getInstance().install(new HashMap<String, String>(), getString(R.string.api_host), 0,
                AppUtil.getVersionName(this));

        // The stored user's tokens and child go back on the client as at login.
        UserInfo info = User.getUser().getUserInfo();
        if (User.getUser().isLogin()) {
            HttpClient.getInstance().setTokenKey(info.getToken_key());
            HttpClient.getInstance().setTokenSecret(info.getToken_secret());
            // The token headers take the static fields TOKEN_VALUE and TOKEN_SECRET_TOKEN_VALUE
            // after the two setter calls, not the values from info.
            HttpClient.getInstance().addHeader("token-key", TOKEN_VALUE);
            HttpClient.getInstance().addHeader("token-secret", TOKEN_SECRET_TOKEN_VALUE);
            // StartActivity sends a user with checkBaby() true to baby setup, so the child-id
            // header is added only in the other case, taken from getFirstBaby.
            if (!User.getUser().checkBaby()) {
                HttpClient.getInstance().addHeader("child-id", "" + User.getUser().getFirstBaby().getChild_id());
            }
        }

        getImageLoader(this);

        // At most 2 sounds play at once, on the music stream.
        mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        int[] raws = {R.raw.flower_lit, R.raw.flower_out, R.raw.reward_share, R.raw.package_added, R.raw.parent_book};
        for (int i = 0; i < raws.length; i++) {
            mSounds[i] = mSoundPool.load(this, raws[i], 1);
        }
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background; the new value is readable at once through the
        // getters.
        mPreferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * @param which 1 flower lit, 2 flower out, 3 reward share, 4 package added, 5 parent book
     * @param loop  repeats after the first play, -1 for ever
     */
    public void playSound(int which, int loop) {
        mStreamId = mSoundPool.play(mSounds[which - 1], 1f, 1f, 1, loop, 1f);
    }

    public void stopPlaySound() {
        mSoundPool.stop(mStreamId);
    }

    public void showAppMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
