package stub;

/**
 * Part of the stand-in backend (StubServer): the endpoints for the home feed: task lists, task types, banners, search.
 */
public class FeedApi {
    static void register() {
    }
}
