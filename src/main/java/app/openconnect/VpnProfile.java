package app.openconnect;

import java.util.UUID;

/**
 * A VPN profile as the permission screen and the service know it: an id. The service connects to
 * the stored AnyConnect server, not to the host the profile was created for.
 */
public class VpnProfile {
    private final UUID uuid = UUID.randomUUID();
    public UUID getUUID() {
        return uuid;
    }
}
