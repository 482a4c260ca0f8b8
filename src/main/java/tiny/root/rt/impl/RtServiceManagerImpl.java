/*
 * Gives static access to the socket-based service manager as the default, alongside a private
 * singleton instance.
 */
package tiny.root.rt.impl;

import tiny.root.rt.impl.socket.SocketServiceManager;

public final class RtServiceManagerImpl {

    public static final RtServiceManagerImpl INSTANCE = new RtServiceManagerImpl();

    private RtServiceManagerImpl() {
    }

    public static final SocketServiceManager getDefault() {
        return SocketServiceManager.INSTANCE;
    }
}
