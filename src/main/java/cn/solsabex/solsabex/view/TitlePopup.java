package cn.solsabex.solsabex.view;

import android.widget.PopupWindow;

/**
 * Title bar popup menu.
 */
public class TitlePopup extends PopupWindow {
}
