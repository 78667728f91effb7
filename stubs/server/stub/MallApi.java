package stub;

/**
 * Part of the stand-in backend (StubServer): the endpoints for the points mall: goods, cart, favourites, goods comments.
 */
public class MallApi {
    static void register() {
    }
}
