// Stand-in server (see StandInServer): one service of the servers it stands in for, in a file of its
// own, registering the calls the code makes with StandInServer.route.
package server;

public interface Service {
    void register(StandInServer server);
}
