package app.openconnect.core;

import app.openconnect.VpnProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The profiles of this process, in memory, in the order they were created.
 */
public class ProfileManager {
    private static final Map<String, VpnProfile> profiles = new LinkedHashMap<>();

    public static synchronized Collection<VpnProfile> getProfiles() {
        return new ArrayList<>(profiles.values());
    }

    public static synchronized VpnProfile create(String host) {
        VpnProfile profile = new VpnProfile();
        profiles.put(profile.getUUID().toString(), profile);
        return profile;
    }

    /**
     * The profile with this UUID string, or null when there is none.
     */
    public static synchronized VpnProfile get(String uuid) {
        return profiles.get(uuid);
    }
}
