package unnamed;

import java.util.Vector;

/**
 * Splits a comma-separated list into trimmed, non-empty entries; " 3, ,8 " gives ["3", "8"], and
 * an empty string gives an empty list.
 */
public class ListParser {

    /** Ex: "3,5,8" -> ["3", "5", "8"] */
    public static Vector<String> parseIds(String list) {
        Vector<String> ids = new Vector<String>();
        for (String id : list.split(",")) {
            if (id.trim().length() > 0) {
                ids.add(id.trim());
            }
        }
        return ids;
    }
}
