package stub;

/**
 * Part of the stand-in backend (StubServer): the endpoints for my tasks, my comments, notifications, the balance log.
 */
public class MyTaskApi {
    static void register() {
    }
}
