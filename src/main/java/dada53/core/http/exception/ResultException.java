/*
 * Unchecked exception that pairs an integer error code with a message, so callers need not declare
 * it when thrown.
 */
package dada53.core.http.exception;

public class ResultException extends RuntimeException {
    int mErrCode;
    String mMsg;

    public ResultException(int errCode,String msg) {
        super(msg);
        this.mErrCode =errCode ;
        this.mMsg = msg;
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

    /**
     * Changes only this field; getMessage() still returns the message given to the constructor.
     */
    public void setMsg(String msg) {
        this.mMsg = msg;
    }
}
