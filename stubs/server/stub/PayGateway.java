package stub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the pay service behind recharge (Alipay/WeChat pay): it records the pay orders it
 * is given and answers every one unpaid; only a test's own call to setPaid marks one paid.
 */
public class PayGateway {
    private static final Map<String, Boolean> orders = new ConcurrentHashMap<>();

    /** Records a new pay order, unpaid. */
    static void open(String orderNo) {
        orders.putIfAbsent(orderNo, false);
    }

    static boolean paid(String orderNo) {
        return Boolean.TRUE.equals(orders.get(orderNo));
    }

    /** For a test's own call only: the order counts as paid from now on. */
    public static void setPaid(String orderNo) {
        orders.put(orderNo, true);
    }
}
