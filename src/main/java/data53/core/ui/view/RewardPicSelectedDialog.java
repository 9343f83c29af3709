/*
 * A Dialog whose Builder wraps a caller-supplied view in the inflated dialog_normal_layout frame,
 * using the Loading_Dialog theme. Call setContentView before create(). isShowing, dismiss and
 * setCancelable act on the dialog that create() builds, so they need create() to have run first.
 * Each create() call builds a new dialog and replaces the one the builder holds.
 */
package data53.core.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import data53.core.ui.R;

public class RewardPicSelectedDialog extends Dialog {
    public RewardPicSelectedDialog(Context context) {
        super(context);
    }

    public RewardPicSelectedDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private RewardPicSelectedDialog dialog;
        private View contentView;
        LinearLayout contentLayout;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public boolean isShowing() {
            return dialog.isShowing();
        }

        public void dismiss() {
            dialog.dismiss();
        }

        public void setCancelable(boolean isCancel) {
            dialog.setCancelable(isCancel);

        }

        public RewardPicSelectedDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new RewardPicSelectedDialog(context, R.style.Loading_Dialog);
            // Touches outside the dialog do not close it; setCancelable still governs the back
            // key.
            dialog.setCanceledOnTouchOutside(false);
            View layout = inflater.inflate(R.layout.dialog_normal_layout, null);
            contentLayout = (LinearLayout) layout.findViewById(R.id.content);
            // addView throws if contentView already has a parent, so a view can sit in only one
            // created dialog at a time.
            contentLayout.addView(contentView);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);
            return dialog;
        }



    }
}
