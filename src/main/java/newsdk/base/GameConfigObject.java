/*
 * Lazily created singleton. Its constructor reads the whole asset into bytes, parses it as JSON
 * and stores each top-level value as a string. Any failure is logged, and the map keeps whatever
 * was stored before the failure, so get returns null for keys that are missing.
 */
package newsdk.base;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The game's settings, read once from the asset game_config.json (a flat JSON object). Assets are
 * packed into the app's class path, so no Context is needed to read them.
 */
public class GameConfigObject {

    private static GameConfigObject instance;

    private final Map<String, String> map = new HashMap<String, String>();

    /**
     * Synchronized, so two threads arriving at first use together build only one instance and read
     * the file only once.
     */
    public static synchronized GameConfigObject getInstance() {
        if (instance == null) {
            instance = new GameConfigObject();
        }
        return instance;
    }

    private GameConfigObject() {
        // If the asset is absent, the stream is null and the first read throws; the catch then
        // logs it and the map stays empty.
        try (InputStream in = GameConfigObject.class.getClassLoader().getResourceAsStream("assets/game_config.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The text is decoded only after all the bytes are in, so a multi-byte UTF-8 character
            // split across two buffer reads stays intact.
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString stores non-string values as text; for example the number 3 becomes
                // "3".
                map.put(key, json.optString(key));
            }
        } catch (Exception e) {
            BTLog.e("GameConfigObject", "game_config.json not read: " + e);
        }
    }

    public boolean isMapKey(String key) {
        return map.containsKey(key);
    }

    public String get(String key) {
        return map.get(key);
    }
}
