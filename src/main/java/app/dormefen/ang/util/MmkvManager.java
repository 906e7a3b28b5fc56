package app.dormefen.ang.util;

import app.dormefen.ang.dto.ServerConfig;

import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

/**
 * Where the V2Ray side keeps its servers: each config's JSON under its guid in the "SERVER_CONFIG"
 * store and the one in use under "SELECTED_SERVER" in the "MAIN" store.
 */
public final class MmkvManager {

    public static final MmkvManager INSTANCE = new MmkvManager();

    public static final String KEY_SELECTED_SERVER = "SELECTED_SERVER";

    private MmkvManager() {
    }

    private MMKV mainStorage() {
        return MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE);
    }

    private MMKV serverStorage() {
        return MMKV.mmkvWithID("SERVER_CONFIG", MMKV.MULTI_PROCESS_MODE);
    }

    /**
     * Stores the config and makes it the selected server that the V2Ray service runs.
     */
    public void encodeShadowSockServerConfig(String guid, ServerConfig config) {
        encodeServerConfig(guid, new Gson().toJson(config));
        mainStorage().encode(KEY_SELECTED_SERVER, guid);
    }

    /**
     * Stores a config's JSON under its guid.
     */
    public void encodeServerConfig(String guid, String configJson) {
        serverStorage().encode(guid, configJson);
    }

    /**
     * The stored config JSON, or null when there is none under that guid.
     */
    public String decodeServerConfig(String guid) {
        return serverStorage().decodeString(guid);
    }

    public String getSelectedServer() {
        return mainStorage().decodeString(KEY_SELECTED_SERVER);
    }
}
