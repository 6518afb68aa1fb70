package epic.mychart.android.library.customobjects;

import java.net.InetAddress;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/** SSLSocketFactory class used to prevent SSLv3 connections. */
public class NoSslv3SocketFactory extends SSLSocketFactory {
    private final SSLContext sslContext;
    /**
     * Compared by exact name against the socket's supported protocol names, so only a protocol
     * reported exactly as "SSLv3" is dropped.
     */
    private static final List disabledProtocols = Arrays.asList("SSLv3");
    /**
     * Created lazily under the class lock in getInstance; stays null if the default context could
     * not be obtained.
     */
    private static NoSslv3SocketFactory instance = null;

    /**
     * Returns an instance of the SSLSocketFactory.
     * @return An instance of the SSLSocketFactory, or null if the default SSL context is unavailable
     */
    synchronized public static NoSslv3SocketFactory getInstance() {
        // A failed creation leaves instance null, so the next call tries again instead of caching
        // the failure.
        if (instance == null) {
            try {
                instance = new NoSslv3SocketFactory();
            }
            catch(NoSuchAlgorithmException ex) {}
        }
        return instance;
    }

    /**
     * Creates a new socket factory backed by the default SSL context.
     *
     * @throws NoSuchAlgorithmException if the default SSL context is not available
     */
    private NoSslv3SocketFactory() throws NoSuchAlgorithmException {
        // Uses the platform's default context, so trust managers and key managers are whatever the
        // process default provides.
        sslContext = SSLContext.getDefault();
    }

    /**
     * Returns an array of cipher suites that are enabled by default.
     *
     * @return An array of cipher suites that are enabled by default
     */
    @Override
    public String[] getDefaultCipherSuites() {
        return sslContext.getSocketFactory().getDefaultCipherSuites();
    }

    /**
     * Returns an array of supported cipher suites that will be used as a base for specifying
     * enabled suites.
     * @return An array of supported cipher suites
     */
    @Override
    public String[] getSupportedCipherSuites() {
        return sslContext.getSocketFactory().getSupportedCipherSuites();
    }

    /**
     * Creates an SSL socket based on the specified host and port.
     * @return An SSL socket based on the specified host and port
     */
    @Override
    public Socket createSocket(String host, int port) {
        try {
            // Every createSocket overload delegates to the default context's factory, then narrows
            // protocols before the socket is returned, so no caller sees a socket with SSLv3
            // enabled.
            Socket socket = sslContext.getSocketFactory().createSocket(host, port);
            filterProtocols(socket);

            return socket;
        }
        catch (Throwable e) {
            // The overrides declare no IOException, so checked failures such as an unknown host
            // reach the caller unchanged without being wrapped.
            throw sneakyRethrow(e);
        }
    }

    /**
     * Creates an SSL socket using the specified host, port, localadress, and localport
     * @return An SSL socket using the specified host, port, localadress, and localport
     */
    @Override
    public Socket createSocket(String host, int port, InetAddress localaddress, int localport) {
        try {
            Socket socket = sslContext.getSocketFactory().createSocket(host, port, localaddress, localport);
            filterProtocols(socket);

            return socket;
        }
        catch (Throwable e) {
            throw  sneakyRethrow(e);
        }
    }

    /**
     * Creates a Socket which is connected to the specified host and port on an already established
     * Socket.
     * @return A Socket which is connected to the specified host and port
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) {
        try {
            Socket socket = sslContext.getSocketFactory().createSocket(s, host, port, autoClose);
            filterProtocols(socket);

            return socket;
        }
        catch (Throwable e) {
            throw  sneakyRethrow(e);
        }
    }

    /**
     * Creates a Socket with the specified protocols that are supported by the socket.
     */
    @Override
    public Socket createSocket(InetAddress address, int port) {
        try {
            Socket socket = sslContext.getSocketFactory().createSocket(address, port);
            filterProtocols(socket);

            return socket;
        }
        catch (Throwable e) {
             throw sneakyRethrow(e);
        }
    }

    /**
     * Creates a Socket with the specified protocols that are supported by the socket.
     */
    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localaddress, int localport) {
        try {
            Socket socket = sslContext.getSocketFactory().createSocket(address, port, localaddress, localport);
            filterProtocols(socket);

            return socket;
        }
        catch (Throwable e) {
            throw sneakyRethrow(e);
        }
    }

    /**
     * Restricts the enabled protocols of the socket if it is an SSL socket.
     */
    private void filterProtocols(Socket s) {
        // A delegate could return a plain Socket; only SSLSocket instances have protocols to
        // narrow, so any other socket is returned as is.
        if (s instanceof SSLSocket) {
            SSLSocket socket = (SSLSocket)s;
            restrictProtocols(socket);
        }
    }

    /**
     * Restricts the SSL socket to protocols that are currently supported by the socket.
     * @param socket The SSL socket to restrict protocols on.
     */
    private void restrictProtocols(SSLSocket socket) {
        // Starts from everything the socket supports, not just what is enabled by default, so
        // older protocols other than SSLv3 can end up enabled too.
        HashSet protocols = new HashSet(Arrays.asList(socket.getSupportedProtocols()));

        removeDisabledProtocols(protocols);

        // If SSLv3 was the only supported protocol, this array is empty.
        String[] enabledProtocols = new String[protocols.size()];
        protocols.toArray(enabledProtocols);

        // Must run before the handshake starts, which is why it is done right after creation.
        socket.setEnabledProtocols(enabledProtocols);
    }

    /**
     * Removes disabled protocols from a set of protocols
     * @param protocols A set of protocols
     */
    private void removeDisabledProtocols(HashSet protocols) {
        protocols.removeAll(disabledProtocols);
    }

    /**
     * Rethrows a Throwable that doesn't otherwise qualify as a RuntimeException as if it were a
     * RuntimeException, without having to declare it.
     * @param <T> A Throwable type
     * @param t a Throwable object
     * @return Never returns normally; the return type lets callers write "throw".
     * @throws T Always, rethrowing <i>t</i> unchanged
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable t) throws T {
        // The unchecked cast is erased at runtime, so t is thrown as its real type and T only
        // satisfies the compiler.
        throw (T)t;
    }
}
