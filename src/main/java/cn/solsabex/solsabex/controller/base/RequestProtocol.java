/*
 * Result codes and user-facing messages for request outcomes. BaseController compares each reply's
 * result_code with SUCCESS, which is not final and so can be reassigned at run time. It reports
 * both parse and transport failures with the UNEXPECTED_ERR pair; every error code here is
 * negative.
 */
package cn.solsabex.solsabex.controller.base;

public class RequestProtocol {

    //正常返回成功代码
    public static int SUCCESS =100000;
    //没有网络错误
    public static final int NETWORK_ERR_CODE=-1000;
    public static final String NETWORK_ERR_VALUE="没有连接到网络,请检查!";

    //网络连接超时错误
    public static final int NETWORK_TIME_OUT_ERR_CODE=-1001;
    public static final String NETWORK_TIME_OUT_ERR_VALUE="网络连接超时,请重试!";
    //服务器异常错误
    public static final int SERVER_ERR_CODE=-1002;
    public static final String SERVER_ERR_VALUE="服务器繁忙,请重试!";

    //服务器异常错误
    public static final int SERVER_ERR_CODE1=-1005;
    public static final String SERVER_ERR_VALUE1="服务器繁忙,请重试!!";

    //数据转化错误
    public static final int CONVERSION_ERR_CODE=-1003;
    public static final String CONVERSION_ERR_VALUE="返回数据格式错误!";

    //未知错误
    public static final int UNEXPECTED_ERR_CODE=-999;
    public static final String UNEXPECTED_ERR_VALUE="未知错误!";

}
