// Stand-in for the V2Ray core library's (libv2ray) callback interface, through which the core
// asks its VPN service to keep the core's own connection out of the tunnel.
package libv2ray;

import java.net.Socket;

public interface V2RayVPNServiceSupportsSet {
    boolean protect(Socket socket);
}
