/*
 * Pairs an int exchange result code with its text form, exposed through plain accessors.
 */
package cn.solsabex.solsabex.protocol.response;

public class MemberRewardExchangeResult {

    private int exchange_result;
    private String exchange_result_string;

    public int getExchange_result() {
        return exchange_result;
    }

    public void setExchange_result(int exchange_result) {
        this.exchange_result = exchange_result;
    }

    public String getExchange_result_string() {
        return exchange_result_string;
    }

    public void setExchange_result_string(String exchange_result_string) {
        this.exchange_result_string = exchange_result_string;
    }
}
