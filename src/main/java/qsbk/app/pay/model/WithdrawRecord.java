package qsbk.app.pay.model;

/**
 * One withdraw or exchange record: what was done, its amount, when, and its state.
 */
public class WithdrawRecord {
    public String title;
    public String amount;
    public String time;
    public String status;
}
