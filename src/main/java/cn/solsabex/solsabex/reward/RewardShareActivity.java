/*
 * Shows a reward celebration screen. It fills in the reward name and icon passed through launch,
 * plus the first baby's nickname and avatar, plays a sound and starts several view animations.
 * Tapping the share button fetches share content through ShareController, saves a ShareEntity as
 * JSON and opens the Umeng share panel. When a share succeeds, uploadShare reports it back.
 * toShare sets currentObj_id, currentObj_type and shareContent, and uploadShare later reads them,
 * so a share result is only meaningful after toShare has run. onActivityResult passes results on
 * to UMShareAPI.
 */
package cn.solsabex.solsabex.reward;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solsabex.solsabex.DataCallback;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.app.BaseActivity;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.ShareContentSolsabex;
import cn.solsabex.solsabex.protocol.response.ShareEntity;
import cn.solsabex.solsabex.share.ShareController;
import cn.solsabex.solsabex.user.User;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.OnClick;
import data53.core.ui.annotation.ViewId;

import de.hdodenhof.circleimageview.CircleImageView;

@Layout(R.layout.activity_reward_share)
public class RewardShareActivity extends BaseActivity {
    @ViewId(R.id.iv_icon)
    private ImageView mIconIv;
    @ViewId(R.id.iv_baby_avatar)
    private CircleImageView mBabyAvatarIv;
    @ViewId(R.id.iv_reward_share_boom)
    private ImageView mBoom;

    @ViewId(R.id.tv_name)
    private TextView mNameTv;

    @ViewId(R.id.tv_nickname)
    private TextView mNicknameTv;

    @ViewId(R.id.xin_1)
    private ImageView mXin1;
    @ViewId(R.id.xin_2)
    private ImageView mXin2;
    @ViewId(R.id.xin_3)
    private ImageView mXin3;

    @ViewId(R.id.move_anim_img)
    private ImageView mMoveAnimImg;
    @ViewId(R.id.name_txt)
    private TextView mNameShowTv;

    private UMShareAPI mShareAPI;
    /**
     * Caches decoded images in memory and is shared by both displayImage calls in onCreate, for
     * the avatar and the reward icon.
     */
    private DisplayImageOptions thumbOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();

    /**
     * Packs the three values as extras. onCreate reads "icon" and "name", and click reads
     * "reward_id", falling back to 0 when it is absent.
     */
    public static void launch(Activity activity, int reward_id, String icon, String name) {
        Intent intent = new Intent(activity, RewardShareActivity.class);
        intent.putExtra("reward_id", reward_id);
        intent.putExtra("icon", icon);
        intent.putExtra("name", name);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The @ViewId fields are read right after this call, so they must already be bound to
        // views by the time super.onCreate returns.
        super.onCreate(savedInstanceState);
        // PAGE_ID is inherited from BaseActivity and is set here to tag this screen.
        PAGE_ID = "03-04-01";
        // Wraps the first baby's nickname in quotation marks ahead of fixed text for the banner.
        mNameShowTv.setText("\"" + User.getUser().getFirstBaby().getNickname() + "\"棒棒哒！");
        String name = getIntent().getStringExtra("name");
        // A missing "name" extra is shown as empty text rather than the word null.
        mNameTv.setText(name == null ? "" : name);
        // Kept in a field because toShare checks installed apps with it and onActivityResult
        // forwards results to it.
        mShareAPI = UMShareAPI.get(this);
        SolsabexApplication.getImageLoader(this).displayImage(User.getUser().getFirstBaby().getAvatar_url(), mBabyAvatarIv, thumbOptions);
        SolsabexApplication.getImageLoader(this).displayImage(getIntent().getStringExtra("icon"), mIconIv, thumbOptions);
        SolsabexApplication.getApp().playSound(3, 0);
        // Fades mBoom from fully opaque to transparent over 100 ms, starting after a 100 ms delay.
        AlphaAnimation animationTop = new AlphaAnimation(1.0F, 0.0F);
        animationTop.setStartOffset(100);
        animationTop.setDuration(100);
        animationTop.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AlphaAnimation animationMid = new AlphaAnimation(1.0F, 0.0F);
                animationMid.setStartOffset(100);
                animationMid.setDuration(100);
                animationMid.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        AlphaAnimation animationBottom = new AlphaAnimation(1.0F, 0.0F);
                        animationBottom.setStartOffset(100);
                        animationBottom.setDuration(100);
                        animationBottom.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                mBoom.startAnimation(animationTop);
                            }
                        });
                    }
                });
            }
        });
        mBoom.startAnimation(animationTop);

        // The hearts repeat forever (Animation.INFINITE). Start offsets of 200, 300 and 500 ms
        // stagger them so they do not blink together.
        AlphaAnimation xin1Anim = new AlphaAnimation(1.0F, 0.0F);
        xin1Anim.setStartOffset(200);
        // Each heart fades over 500 ms and then repeats without end. With the default restart mode
        // it jumps back to opaque at the start of every cycle.
        xin1Anim.setDuration(500);
        xin1Anim.setRepeatCount(Animation.INFINITE);
        mXin1.startAnimation(xin1Anim);

        AlphaAnimation xin2Anim = new AlphaAnimation(1.0F, 0.0F);
        xin2Anim.setStartOffset(300);
        xin2Anim.setDuration(500);
        xin2Anim.setRepeatCount(Animation.INFINITE);
        mXin2.startAnimation(xin2Anim);

        AlphaAnimation xin3Anim = new AlphaAnimation(1.0F, 0.0F);
        xin3Anim.setStartOffset(500);
        xin3Anim.setDuration(500);
        xin3Anim.setRepeatCount(Animation.INFINITE);
        mXin3.startAnimation(xin3Anim);

        // Loads an animation resource and starts it on mBoom, the same view that animationTop was
        // started on just above.
        Animation buttonAnimation = AnimationUtils.loadAnimation(this, R.anim.xuanzhuan);
        mBoom.startAnimation(buttonAnimation);

        Animation moveAnim = AnimationUtils.loadAnimation(this, R.anim.yidong);
        // The listener is attached after startAnimation, which still works because the animation
        // only begins on the next drawing pass.
        mMoveAnimImg.startAnimation(moveAnim);
        moveAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the moving image once its animation finishes, so it does not stay on
                // screen afterwards.
                mMoveAnimImg.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds a single 800 ms linear spin around the view's center. With needRebound true it turns
     * from 359 to 0 degrees, and with false from 0 to 359.
     */
    public Animation getWeekAnim(final boolean needRebound) {
        final RotateAnimation rotateAnim = new RotateAnimation(needRebound ? 359 : 0, needRebound ? 0 : 359, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setRepeatCount(0);
        rotateAnim.setDuration(800);
        return rotateAnim;
    }

    @OnClick({ R.id.tv_share, R.id.tv_share1 })
    public void click(View v) {
        // tv_share starts sharing with object type 3 and the reward id from the intent. Any other
        // bound view, here tv_share1, closes the screen.
        switch (v.getId()) {
        case R.id.tv_share:
            toShareDetail(3, getIntent().getIntExtra("reward_id", 0));
            break;
        default:
            finish();
            break;
        }
    }

    /**
     * Shows the loading indicator, and both callbacks hide it again. On failure the default
     * DataCallback handling runs after the indicator is hidden.
     */
    private void toShareDetail(final int obj_type, final int obj_id) {
        showLoading();
        shareController.getShareContent(obj_type, obj_id, new DataCallback<ShareContentSolsabex>(this) {
            @Override
            public void success(ShareContentSolsabex data) {
                hideLoading();
                toShare(data, obj_id, obj_type);
            }

            @Override
            public void failure(ProtocolCallback.ProtocolError error) {
                hideLoading();
                super.failure(error);
            }
        });
    }

    /**
     * Saves the id, type and summary in fields because umShareListener only receives the platform,
     * and uploadShare needs these values to report the share.
     */
    private void toShare(ShareContentSolsabex data, int obj_id, int obj_type) {
        currentObj_id = obj_id;
        currentObj_type = obj_type;
        String shareTitle = data.getTitle();
        shareContent = data.getSummary();
        String shareurl = data.getLink_url();
        String imgurl = data.getIcon_url();

        PlatformConfig.setQQZone("QQ_APP_ID", "QQ_APP_KEY");
        mShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN);
        mShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN_CIRCLE);
        mShareAPI.isInstall(this, SHARE_MEDIA.QQ);
        mShareAPI.isInstall(this, SHARE_MEDIA.QZONE);

        // Sets the platforms the share panel offers, in this order: WeChat, WeChat Moments, QQ and
        // QZone.
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE
        };
        // The share image is built from the icon URL returned by the server.
        UMImage image = new UMImage(this, imgurl);
        ShareEntity se = new ShareEntity();
        se.setObject_id(obj_id);
        se.setObject_type(obj_type);
        se.setPlatform(1);
        se.setShare_content(shareContent);
        // Saves the entity as JSON under "share_value_name", replacing whatever the previous share
        // stored there.
        SolsabexApplication.getApp().putString("share_value_name", new Gson().toJson(se));
        // Combines text, title, link and image into one share. Results go to umShareListener, and
        // open shows the platform picker.
        ShareAction mShareAction = new ShareAction(this).setDisplayList(displaylist).withText(shareContent).withTitle(shareTitle)
                .withTargetUrl(shareurl).withMedia(image).setCallback(umShareListener);
        mShareAction.open();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results from the platform apps to the Umeng SDK so it can finish the share and
        // call umShareListener.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only a successful share is reported to the server. Errors and cancellations are ignored
     * silently.
     */
    private UMShareListener umShareListener = new UMShareListener() {

        @Override
        public void onResult(SHARE_MEDIA platform) {
            uploadShare(platform);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    /**
     * Maps the platform to the server's number: WEIXIN_CIRCLE is 1, WEIXIN 2, QZONE 4, TENCENT 5,
     * QQ 6, and any other platform stays 0. For example, a QQ share sends 6 together with the
     * type, id and content saved by the last toShare.
     */
    private void uploadShare(SHARE_MEDIA platform) {
        int platfnum = 0;
        if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            platfnum = 1;
        } else if (platform == SHARE_MEDIA.WEIXIN) {
            platfnum = 2;
        } else if (platform == SHARE_MEDIA.QZONE) {
            platfnum = 4;
        } else if (platform == SHARE_MEDIA.TENCENT) {
            platfnum = 5;
        } else if (platform == SHARE_MEDIA.QQ) {
            platfnum = 6;
        }
        shareController.share(platfnum, currentObj_type, currentObj_id, shareContent);
    }

    /**
     * Does both the share-content fetch and the share report. The current* fields stay 0 and
     * shareContent stays empty until toShare runs.
     */
    ShareController shareController = new ShareController();
    private int currentObj_id = 0;
    private int currentObj_type = 0;
    String shareContent = "";

    /**
     * Captures the window's decor view through its drawing cache and crops off the status bar. Its
     * height is the top of the visible display frame. On a 1080x1920 display with a 72-pixel
     * status bar, the result is 1080x1848 and starts at row 72 of the capture.
     */
    public Bitmap shot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap b1 = view.getDrawingCache();

        // 获取状态栏高度
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        System.out.println(statusBarHeight);

        // 获取屏幕宽度
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        // 去掉状态栏
        Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width,
                activity.getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight);
        // The crop reads from b1, so it is taken before the drawing cache is destroyed.
        view.destroyDrawingCache();

        return b;
    }
}
