package stub;

/**
 * Part of the stand-in backend (StubServer): thrown by a handler, answers {"status":0,"message":...},
 * the message the app shows.
 */
public class Refuse extends RuntimeException {
    public Refuse(String message) {
        super(message);
    }
}
