package unnamed;

/**
 * A recharge order that the service has not reported as done yet.
 */
public final class OrderRecord {
    public String orderId;
    public String cardNo;
    public String pwd;
}
