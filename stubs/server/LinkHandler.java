// Stand-in server (see StandInServer): the app links' short-link service (the hosts AppLinksActivity
// takes links of): a short link's path is a code that the record's "links" object maps to the full link,
// answered as a redirect, which the app reads without following (expandShortUrl). Registered last: its
// one-segment template takes only what no other service does.
package server;

final class LinkHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("GET", "/{code}", request -> {
            String link = request.record().object("links").optString(request.path("code"), null);
            return link == null ? Reply.status(404) : Reply.status(302).header("Location", link);
        });
    }
}
