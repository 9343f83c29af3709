/*
 * Unchecked exception that carries a numeric error code and a message; the constructor passes the
 * message to RuntimeException too, so getMessage() and getMsg() start out equal.
 */
package cn.solsabex.solsabex.http.exception;

public class ResultException extends RuntimeException {
    int mErrCode;
    String mMsg;

    public ResultException(int mCode, String mMsg) {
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
