package unnamed;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs plain-SQL queries whose statements close with their results, and checks whether a result
 * has a column with a given label, ignoring case.
 */
public class QueryExecutor {

    /** Instructiunea se inchide odata cu rezultatul. */
    public static ResultSet executeQuery(String sql, Connection connection) throws SQLException {
        Statement statement = connection.createStatement();
        // The statement closes when its result is closed, so callers must close the ResultSet.
        statement.closeOnCompletion();
        return statement.executeQuery(sql);
    }

    public static ResultSet executeQuery(String sql, DbConnection connection) throws SQLException {
        return executeQuery(sql, connection.connection);
    }

    public static boolean hasColumn(ResultSet rs, String column) throws SQLException {
        ResultSetMetaData metaData = rs.getMetaData();
        // JDBC columns are numbered from 1.
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            // Compares the column label, which is the alias when there is one: after "select id as
            // ID", hasColumn(rs, "id") is true.
            if (metaData.getColumnLabel(i).equalsIgnoreCase(column)) {
                return true;
            }
        }
        return false;
    }
}
