/*
 * Exercises the my-classes list, the QR capture screen and the class settings for a new member
 * with a child. Joining goes through CaptureActivity, fed a picture path or a code in its intent;
 * its OK result is handed back to the list, which then shows the class and opens its tasks. The
 * settings test sets the solsabex.server.down system property to the settings path for one screen.
 * isLoading, based on the latest progress dialog, tells when a request is done. noClasses both
 * opens an empty list and, at the end of tests, confirms nothing is joined.
 */
package cn.solsabex.solsabex.baby;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.solsabex.solsabex.CaptureActivity;
import cn.solsabex.solsabex.R;
import cn.solsabex.solsabex.SolsabexApplication;
import cn.solsabex.solsabex.TestSupport;
import cn.solsabex.solsabex.reward.Steps;
import cn.solsabex.solsabex.user.User;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** My classes: the list, joining by the class's QR code, and leaving through the class settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassesTest {

    @Before
    public void setUp() {
        TestSupport.start();
        TestSupport.loginWithChild();
    }

    /**
     * Package-visible so ClassTasksTest reuses it; it searches the activity's whole window for the
     * list, passing on the expected row count.
     */
    static RecyclerView list(Activity a, int rows) {
        return Steps.list(a.getWindow().getDecorView(), rows);
    }

    /** Opens my classes and waits until they load empty. */
    private static MyClassActivity noClasses() {
        MyClassActivity classes = Robolectric.buildActivity(MyClassActivity.class).setup().get();
        // The empty-list text becoming visible marks a load that finished with no classes.
        TestSupport.waitUntil(() -> classes.findViewById(R.id.no_plan_txt).getVisibility() == View.VISIBLE);
        return classes;
    }

    /** A picture of the class code as its QR, as the camera would see it. */
    private static String qrPicture(String code) throws Exception {
        // Encodes the code as a 200 by 200 QR matrix and copies it pixel by pixel into an image:
        // black where a module is set, white elsewhere. The PNG goes to a temp file whose path
        // CaptureActivity reads from its image_path extra.
        BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
        }
        File f = File.createTempFile("class", ".png");
        ImageIO.write(img, "png", f);
        return f.getPath();
    }

    @Test
    public void joinsAClassByItsQrCodeAndOpensItsTasks() throws Exception {
        MyClassActivity classes = noClasses();

        classes.findViewById(R.id.add_scan_img).performClick();
        Intent scan = shadowOf(classes).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(scan).putExtra("image_path", qrPicture("CLASS01"))).setup().get();
        TestSupport.waitUntil(capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // The capture result is handed to the list by hand, with no data, as the reply to its scan
        // request; after that the list shows the joined class.
        shadowOf(classes).receiveResult(scan, Activity.RESULT_OK, null);

        RecyclerView rv = list(classes, 1);
        assertEquals("小一班", Steps.text(Steps.row(rv, 0), R.id.class_name));
        assertTrue(Steps.text(Steps.row(rv, 0), R.id.class_people).startsWith("班级人数:"));
        Steps.row(rv, 0).performClick();
        Intent tasks = shadowOf(classes).getNextStartedActivity();
        assertEquals(MyClassTaskActivity.class.getName(), tasks.getComponent().getClassName());
        assertEquals(801, tasks.getIntExtra("classid", 0));
        assertEquals("小一班", tasks.getStringExtra("classname"));
    }

    @Test
    public void anUnknownCodeOrAPictureWithoutOneJoinsNothing() throws Exception {
        // A code extra skips reading an image. The unknown code is checked asynchronously, so the
        // test waits for the error toast and the screen stays open.
        Intent bad = new Intent(SolsabexApplication.getApp(), CaptureActivity.class).putExtra("code", "NOPE99");
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, bad).setup().get();
        TestSupport.waitUntil(() -> "班级码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(capture.isFinishing());

        File blank = File.createTempFile("blank", ".png");
        // A blank 50 by 50 image holds no QR; the hint shows the failure right after setup,
        // without any wait.
        ImageIO.write(new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB), "png", blank);
        Intent none = new Intent(SolsabexApplication.getApp(), CaptureActivity.class).putExtra("image_path", blank.getPath());
        CaptureActivity nothing = Robolectric.buildActivity(CaptureActivity.class, none).setup().get();
        assertEquals("未识别到二维码", Steps.text(nothing.getWindow().getDecorView(), R.id.tv_hint));
        // A freshly loaded list is still empty, so neither attempt joined a class.
        noClasses();
    }

    @Test
    public void settingsShowAndSetAutoJoinAndLeaveTheClass() {
        // Class 801 is joined first, so its settings exist on the server.
        Steps.post("/v2/join_class", "child_id", User.getUser().getFirstBaby().getChild_id(), "code", "CLASS01");
        Intent intent = new Intent(SolsabexApplication.getApp(), MyClassSettingActivity.class).putExtra("classid", 801);
        // Marks the settings path down for the first screen only; the finally block clears it so
        // later screens and tests reach the server.
        System.setProperty("solsabex.server.down", "/v2/get_class_setting");
        try {
            MyClassSettingActivity early = Robolectric.buildActivity(MyClassSettingActivity.class, intent).setup().get();
            // With the path down no setting arrives, so the wait is for the loading dialog to go,
            // not for the switch.
            TestSupport.waitUntil(() -> !isLoading());
            early.classSwitch.performClick();   // no setting came: the tap is undone, and nothing is sent
            assertTrue(early.classSwitch.isChecked());
        } finally {
            System.clearProperty("solsabex.server.down");
        }
        MyClassSettingActivity settings = Robolectric.buildActivity(MyClassSettingActivity.class, intent).setup().get();
        // A normal load both enables the switch and closes the dialog; the setting starts off.
        TestSupport.waitUntil(() -> settings.classSwitch.isEnabled() && !isLoading());
        assertFalse(settings.classSwitch.isChecked());

        settings.classSwitch.performClick();
        TestSupport.waitUntil(() -> !isLoading());
        assertTrue(settings.classSwitch.isChecked());
        // A new screen reads the setting back from the server, showing that the switch change was
        // stored.
        MyClassSettingActivity again = Robolectric.buildActivity(MyClassSettingActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> !isLoading());
        assertTrue(again.classSwitch.isChecked());

        again.findViewById(R.id.tv_quit_class).performClick();
        // Leaving needs a confirmation, which Steps.confirm gives.
        Steps.confirm();
        TestSupport.waitUntil(again::isFinishing);
        // type_action 2 is the same result ClassTasksTest feeds back to close its task list.
        assertEquals(2, shadowOf(again).getResultIntent().getIntExtra("type_action", 0));
        noClasses();
    }

    /**
     * True only while the most recent dialog is a ProgressDialog that is still showing. Any other
     * dialog, a dismissed one, or no dialog yet counts as not loading.
     */
    private static boolean isLoading() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d instanceof android.app.ProgressDialog && d.isShowing();
    }
}
