package stub;

/**
 * Part of the stand-in backend (StubServer): the endpoints for publishing a task.
 */
public class PublishApi {
    static void register() {
    }
}
