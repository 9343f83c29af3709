package cn.solsabex.solsabex.task.view;

/**
 * Sizes (px) between which the home header's flower badge grows and shrinks.
 */
public class AvatarImageBehavior {

    public static int vcoin_min_W_H = 20;
    public static int vcoin_max_W_H = 40;
}
