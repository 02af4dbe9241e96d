/*
 * Static wrapper over java.util.logging. Each call logs through the logger named after the
 * source's class, or after the source itself when it is a String, at SEVERE, WARNING, INFO or
 * FINE.
 */
package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Jurnal pe java.util.logging, cu numele clasei sursei (sau sursa insasi cand e un String).
 */
public class AppLogger {

    public static void error(Object source, Throwable e) {
        // The exception's toString becomes the message and the full stack trace is attached.
        logger(source).log(Level.SEVERE, String.valueOf(e), e);
    }

    public static void warn(Object source, String message) {
        logger(source).warning(message);
    }

    public static void info(Object source, String message) {
        logger(source).info(message);
    }

    public static void debug(Object source, String message) {
        logger(source).fine(message);
    }

    private static Logger logger(Object source) {
        // A null source fails here, because it is not a String and has no class.
        return Logger.getLogger(source instanceof String ? (String) source : source.getClass().getName());
    }
}
