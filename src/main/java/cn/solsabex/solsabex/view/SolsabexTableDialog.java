/*
 * A Dialog built through its nested Builder, which places a caller-supplied view inside the
 * content_ll container of an inflated base layout. setContentView must come before create(), and
 * isShowing, dismiss and setCancelable act on the dialog that create() made, so they need create()
 * to have run first.
 */
package cn.solsabex.solsabex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.solsabex.solsabex.R;

public class SolsabexTableDialog extends Dialog {

    public SolsabexTableDialog(Context context, int theme) {
        super(context, theme);
    }

    public SolsabexTableDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private SolsabexTableDialog dialog;
        private View contentView;
        LinearLayout contentLayout;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Delegates to the dialog from the latest create(); before any create() the field is null.
         */
        public boolean isShowing() {
            return dialog.isShowing();
        }

        public void dismiss() {
            dialog.dismiss();
        }

        public void setCancelable(boolean isCancel) {
            dialog.setCancelable(isCancel);
        }

        public SolsabexTableDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each create() makes a new dialog; the Builder then refers only to the newest one.
            dialog = new SolsabexTableDialog(context, R.style.Loading_Dialog);
            // Touches outside the dialog do not dismiss it.
            dialog.setCanceledOnTouchOutside(false);
            View layout = inflater.inflate(R.layout.solsabex_base_dialog_layout, null);
            contentLayout = (LinearLayout) layout.findViewById(R.id.content_ll);
            // A View can have only one parent, so passing the same content view to a second
            // create() fails unless it is removed from the earlier layout first.
            contentLayout.addView(contentView);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
