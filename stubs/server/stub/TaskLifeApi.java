package stub;

/**
 * Part of the stand-in backend (StubServer): the endpoints for a task's life: detail, taking it, comments, cancelling, completing.
 */
public class TaskLifeApi {
    static void register() {
    }
}
