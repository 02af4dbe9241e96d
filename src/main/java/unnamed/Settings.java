/*
 * Loads conf/settings.properties once, on the first getInstance call, and answers every lookup
 * from those properties, with the caller's default for missing keys.
 */
package unnamed;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Setarile aplicatiei, citite o singura data din conf/settings.properties.
 */
public class Settings {

    private static Settings instance;

    private Properties properties = new Properties();

    private Settings() {
        try {
            // The path is relative to the working directory; the UTF-8 reader keeps non-ASCII
            // values intact, which Properties.load on a raw stream would read as ISO-8859-1.
            Reader reader = new InputStreamReader(new FileInputStream("conf/settings.properties"), StandardCharsets.UTF_8);
            properties.load(reader);
            reader.close();
        } catch (IOException e) {
            // When the file is missing or unreadable, the error is logged and every lookup returns
            // its default.
            AppLogger.error(this, e);
        }
    }

    public static synchronized Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    public String getSetting(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}
