package stub;

/**
 * Part of the stand-in backend (StubServer): answers one route. The returned Map or Gson JsonObject
 * (or null) is merged into {"status":1,"message":"成功"}; throw Refuse to answer status 0.
 */
public interface Handler {
    Object handle(Req r) throws Exception;
}
