/*
 * Holds the fixed codes and Chinese user messages that ProtocolCallback writes into ProtocolError.
 * Every client-side code here lies between -999 and -1005, apart from positive server codes such
 * as 120004 that pass through from ResultException.
 */
package cn.solsabex.solsabex.protocol;

public final class ProtocolErrorCode {
	
	/**
     * 网络不可用
     */
	public final static String NETWORK_ERR_VALUE = "没有连接到网络,请检查!";
	public final static int NETWORK_ERR_CODE = -1000;
	
	/**
     * 网络超时
     */
	public final static String NETWORK_TIME_OUT_ERR_VALUE = "网络连接超时,请重试!";
	public final static int NETWORK_TIME_OUT_ERR_CODE = -1001;
	
	/**
     * 服务器繁忙
     */
	public final static int SERVER_ERR_CODE = -1002;
	public final static String SERVER_ERR_VALUE = "服务器繁忙,请重试!";
	public final static int SERVER_ERR_CODE1 = -1005;
	public final static String SERVER_ERR_VALUE1 = "服务器繁忙,请重试!!";
	
	/**
     * 服务器返回数据格式错误
     */
	public final static int CONVERSION_ERR_CODE = -1003;
	public final static String CONVERSION_ERR_VALUE = "返回数据格式错误!";
	

	/**
     * 未知错误
     */
	public final static int UNEXPECTED_ERR_CODE = -999;
	public final static String UNEXPECTED_ERR_VALUE = "未知错误!";
}
