// Stand-in server (see StandInServer): the app's logging service (LoggingService): each error report
// the app posts is kept in the record's "logs" list, as the report came.
package server;

final class LoggingHandler implements Service {

    @Override
    public void register(StandInServer server) {
        server.route("POST", "/api/v2/logging/log/error", request -> {
            request.record().array("logs").put(request.json());
            return Reply.status(200);
        });
    }
}
