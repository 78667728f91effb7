package stub;

/**
 * Part of the stand-in backend (StubServer): the endpoints for company tasks (video, download, question).
 */
public class CompanyApi {
    static void register() {
    }
}
