/*
 * Gson target for the reply envelope. BaseController reads only result_code and description from
 * it; return_value is typed Object here, so the typed payload is decoded again from the raw JSON
 * text with the callback's class.
 */
package cn.solsabex.solsabex.controller.base;

public class ReturnFormat {
    private int result_code;
    private String description;
    private Object return_value;
    private long datetime;

    public int getResult_code() {
        return result_code;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Object getReturn_value() {
        return return_value;
    }

    public void setReturn_value(Object return_value) {
        this.return_value = return_value;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }
}
