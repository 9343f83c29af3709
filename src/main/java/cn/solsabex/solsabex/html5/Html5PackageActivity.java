package cn.solsabex.solsabex.html5;

import cn.solsabex.solsabex.R;

import data53.core.ui.annotation.Layout;

/**
 * The package page opened from package lists (often by recommend_package_id alone, for result
 * 1000): the web page with the package's join bar, as Html5Activity.
 */
@Layout(R.layout.activity_html5)
public class Html5PackageActivity extends Html5Activity {
}
