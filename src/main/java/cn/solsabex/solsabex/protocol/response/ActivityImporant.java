package cn.solsabex.solsabex.protocol.response;

/**
 * An important activity of the child's.
 */
public class ActivityImporant {
}
