package app.dormefen.ang.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonParser;

import java.util.Map;

/**
 * Moves server configs left by an older install into MMKV.
 */
public final class AngConfigManager {

    public static final AngConfigManager INSTANCE = new AngConfigManager();

    /**
     * The older install kept its server configs in this SharedPreferences file: one entry per
     * server, the config JSON stored as a string under the server's guid.
     */
    public static final String LEGACY_PREFS = "ang_legacy_configs";

    private AngConfigManager() {
    }

    /**
     * Null when the older install left nothing to migrate. Otherwise every config is moved into
     * MMKV and the old file emptied: true, or false when an entry is not a config JSON (then
     * nothing is removed from the old file).
     */
    public Boolean migrateLegacyConfig(Context context) {
        SharedPreferences legacy = context.getSharedPreferences(LEGACY_PREFS, Context.MODE_PRIVATE);
        Map<String, ?> entries = legacy.getAll();
        if (entries.isEmpty()) {
            return null;
        }
        try {
            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                new JsonParser().parse((String) entry.getValue()).getAsJsonObject();
            }
        } catch (RuntimeException e) {
            return false;
        }
        for (Map.Entry<String, ?> entry : entries.entrySet()) {
            MmkvManager.INSTANCE.encodeServerConfig(entry.getKey(), (String) entry.getValue());
        }
        legacy.edit().clear().commit();
        return true;
    }
}
