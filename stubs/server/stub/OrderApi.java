package stub;

/**
 * Part of the stand-in backend (StubServer): the endpoints for mall orders, addresses and paying.
 */
public class OrderApi {
    static void register() {
    }
}
