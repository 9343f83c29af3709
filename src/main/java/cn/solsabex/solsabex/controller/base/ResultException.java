/*
 * Carries a result code and message to failure callbacks. The message also goes to the superclass,
 * so setMsg changes getMsg but not getMessage.
 */
package cn.solsabex.solsabex.controller.base;

public class ResultException extends RuntimeException{

    int mErrCode;
    String mMsg;

    public ResultException(int mCode,String mMsg){
        super(mMsg);
            this.mErrCode = mCode;
            this.mMsg = mMsg;
    }
    public int getErrCode() {
        return mErrCode;
    }

    public void setErrCode(int errCode) {
        this.mErrCode = errCode;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String msg) {
        this.mMsg = msg;
    }

}
