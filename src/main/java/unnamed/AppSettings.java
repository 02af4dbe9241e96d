/*
 * Caches the sortDescending setting on first use; later changes to Settings are not seen.
 */
package unnamed;

/**
 * Setari folosite des, citite o singura data din Settings.
 */
public class AppSettings {

    private static AppSettings instance;

    public boolean sortDescending;

    public static synchronized AppSettings get() {
        if (instance == null) {
            instance = new AppSettings();
            // parseBoolean gives true only for "true" in any case; anything else, even a typo,
            // gives false.
            instance.sortDescending = Boolean.parseBoolean(
                    Settings.getInstance().getSetting("sortDescending", "false"));
        }
        return instance;
    }
}
