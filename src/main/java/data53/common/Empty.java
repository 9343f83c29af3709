package data53.common;

/**
 * 空类，用来实现response没有想要的返回值，避免找不到类的问题
 * 当不知道具体的某个接口需要传什么样子的bo的时候.比如分组
 */
public class Empty {
}
