/*
 * Singleton that looks up a section by its label in the categories table on the current thread's
 * connection. It returns a Sectie with only the id set, or null when no label matches or the query
 * fails.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

import ro.ixsanix.nomenclatura.Sectie;

/**
 * Cautarea sectiilor; sectiile sunt categoriile de produse.
 */
public class SectionService {

    private static SectionService instance;

    public static synchronized SectionService getInstance() {
        if (instance == null) {
            instance = new SectionService();
        }
        return instance;
    }

    /** O eroare SQL se jurnalizeaza si da null. */
    public Sectie findByName(String name) {
        try {
            // When several categories share a label, only the first row is used.
            ResultSet rs = DataServices.query("select id from categories where label = ?", name);
            Sectie section = null;
            if (rs.next()) {
                section = new Sectie();
                section.id = rs.getInt("id");
            }
            // Also closes the statement, through closeOnCompletion.
            rs.close();
            return section;
        } catch (SQLException e) {
            AppLogger.error(this, e);
            return null;
        }
    }
}
