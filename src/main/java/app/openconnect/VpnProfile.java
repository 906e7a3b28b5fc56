package app.openconnect;

import java.util.UUID;

/**
 * A VPN profile as the permission screen and the service know it: an id and the host it was
 * created for. The service connects to the stored AnyConnect server, not to this host.
 */
public class VpnProfile {
    private final UUID uuid = UUID.randomUUID();
    private final String host;

    public VpnProfile(String host) {
        this.host = host;
    }

    public UUID getUUID() {
        return uuid;
    }
}
