package stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SMS gateway that sends verification codes: nothing is sent; each code is
 * recorded per phone, and a run reads the last one with lastCode(phone).
 */
public class Sms {
    private static final Map<String, List<String>> sent = new ConcurrentHashMap<>();
    private static final Random random = new Random();

    /** Sends (records) a new random code of 4 to 6 digits to the phone. */
    static synchronized String send(String phone) {
        int digits = 4 + random.nextInt(3);
        String code = String.valueOf((int) Math.pow(10, digits - 1) + random.nextInt(9 * (int) Math.pow(10, digits - 1)));
        sent.computeIfAbsent(phone, k -> new ArrayList<>()).add(code);
        System.err.println("stub sms: code " + code + " sent to " + phone);
        return code;
    }

    /** The last code sent to the phone, or null. */
    public static synchronized String lastCode(String phone) {
        List<String> codes = sent.get(phone);
        return codes == null ? null : codes.get(codes.size() - 1);
    }

    /** Whether the code is the last one sent to the phone. */
    static boolean check(String phone, String code) {
        return code != null && code.equals(lastCode(phone));
    }
}
