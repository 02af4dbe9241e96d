package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * O conexiune JDBC din DatabaseManager.
 */
public class DbConnection {

    public Connection connection;

    public DbConnection(Connection connection) {
        this.connection = connection;
    }

    /** O eroare SQL se jurnalizeaza si da null. */
    public PreparedStatement prepare(String sql) {
        try {
            // Callers get null on failure, so a dao statement field can be null.
            return connection.prepareStatement(sql);
        } catch (SQLException e) {
            AppLogger.error(this, e);
            return null;
        }
    }
}
