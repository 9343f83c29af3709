package cn.solsabex.solsabex.task;

/**
 * The home tab as the older CategoryAdapter knows it: getNativeData, updateVCoin and
 * showAddFlower all come from TaskNewNewTableFragment.
 */
public class TaskNewTableFragment extends TaskNewNewTableFragment {
}
