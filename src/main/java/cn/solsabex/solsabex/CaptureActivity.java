package cn.solsabex.solsabex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.TextView;

import cn.solsabex.solsabex.app.ToolbarActivity;
import cn.solsabex.solsabex.baby.controller.BabyController;
import cn.solsabex.solsabex.protocol.ProtocolCallback;
import cn.solsabex.solsabex.protocol.response.UserInfo;
import cn.solsabex.solsabex.user.User;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.ViewId;

/**
 * Scans a class's QR code and joins the first child to that class (RESULT_OK). No camera can be
 * had here, so the picture comes with the intent: extra "image_path" (an image file holding the QR
 * code) or the already read "code"; without either the screen only shows its preview frame.
 */
@Layout(R.layout.activity_capture)
public class CaptureActivity extends ToolbarActivity {

    @ViewId(R.id.tv_hint)
    private TextView mHintTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = getIntent().getStringExtra("code");
        String path = getIntent().getStringExtra("image_path");
        if (code == null && path != null) {
            code = decode(path);
        }
        if (code != null) {
            joinClass(code);
        } else if (path != null) {
            mHintTv.setText("未识别到二维码");
        }
    }

    /**
     * The QR code's text in the image file, or null when there is none.
     */
    private static String decode(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private void joinClass(String code) {
        showLoading();
        // An unknown code fails with the server's description, shown by DataCallback.
        new BabyController().joinClass(User.getUser().getFirstBaby().getChild_id(), code,
                new DataCallback<UserInfo>(this) {
                    @Override
                    public void failure(ProtocolCallback.ProtocolError error) {
                        super.failure(error);
                        hideLoading();
                    }

                    @Override
                    public void success(UserInfo data) {
                        hideLoading();
                        User.getUser().updateUserInfo(data);
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }
}
