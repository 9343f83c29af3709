package cn.solsabex.solsabex.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.solsabex.solsabex.app.controller.SolsabexController;

import data53.core.ui.annotation.Layout;
import data53.core.ui.annotation.OnClick;
import data53.core.ui.annotation.UIAnnotationParser;

import java.lang.reflect.Method;

/**
 * Sets the @Layout content, injects @ViewId fields and binds @OnClick methods, and offers the
 * loading dialog, toasts and keyboard helpers every screen uses.
 */
public class BaseActivity extends AppCompatActivity {

    /** Page identifier set by each screen. */
    public String PAGE_ID;
    /** Main-thread handler for posting UI work. */
    protected Handler handler = new Handler();
    protected Runnable runnable;

    private ProgressDialog mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Layout layout = getClass().getAnnotation(Layout.class);
        if (layout != null) {
            setContentView(layout.value());
            inject(this, getWindow().getDecorView());
        }
    }

    /**
     * Fills the @ViewId fields of target from root and makes each view named by an @OnClick call
     * the annotated method (a void method taking the View, of any access).
     */
    public static void inject(final Object target, View root) {
        UIAnnotationParser.parserClassByView(target, root);
        for (Class<?> c = target.getClass(); !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (final Method m : c.getDeclaredMethods()) {
                OnClick click = m.getAnnotation(OnClick.class);
                if (click == null) continue;
                m.setAccessible(true);
                View.OnClickListener l = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            m.invoke(target, v);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                };
                for (int id : click.value()) {
                    View v = root.findViewById(id);
                    if (v != null) v.setOnClickListener(l);
                }
            }
        }
    }

    public void showLoading() {
        showLoading(null);
    }

    public void showLoading(String msg) {
        if (mLoading == null) {
            mLoading = new ProgressDialog(this);
            mLoading.setCancelable(false);
        }
        mLoading.setMessage(msg != null ? msg : "加载中…");
        if (!mLoading.isShowing()) mLoading.show();
    }

    public void hideLoading() {
        if (mLoading != null && mLoading.isShowing()) mLoading.dismiss();
    }

    public void showAppMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showSoftKeyboard(EditText et) {
        et.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Hides the soft keyboard if it is open. */
    public void hideSoftKeyboard() {
        View v = getCurrentFocus();
        if (v != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /** A page with a PAGE_ID reports when it is entered (1) and left (2). */
    @Override
    protected void onResume() {
        super.onResume();
        if (PAGE_ID != null) new SolsabexController().statistics_interface_stay_time(PAGE_ID, 1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (PAGE_ID != null) new SolsabexController().statistics_interface_stay_time(PAGE_ID, 2);
    }
}
