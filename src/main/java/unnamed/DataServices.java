/*
 * Singleton lookups for orders, tables and locations. Each one runs a one-parameter query on the
 * connection DatabaseManager gives the current thread, maps at most the first row into a record
 * and returns null when no row matches. Since those connections have autocommit off, the reads run
 * inside the thread's open transaction.
 */
package unnamed;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Cautari de comenzi, mese si locatii pe conexiunea firului curent.
 */
public class DataServices {

    private static DataServices instance;

    public static synchronized DataServices getInstance() {
        if (instance == null) {
            instance = new DataServices();
        }
        return instance;
    }

    /** null cand comanda nu exista */
    public OrderRecord findOrder(int id) throws SQLException {
        // Only the first matching row is read; any others are ignored.
        ResultSet rs = query("select id_table, id_user, id_client, detalii, adresa_livrare, protocol from orders where id = ?", id);
        OrderRecord order = null;
        if (rs.next()) {
            order = new OrderRecord();
            order.id = id;
            order.table = rs.getInt("id_table");
            order.user = rs.getInt("id_user");
            order.idClient = rs.getInt("id_client");
            order.detalii = rs.getString("detalii");
            order.adresaLivrare = rs.getString("adresa_livrare");
            order.protocol = rs.getBoolean("protocol");
        }
        // Closing the result also closes the statement, through closeOnCompletion in query.
        rs.close();
        return order;
    }

    /**
     * null when the table does not exist.
     */
    public TableRecord findTable(int id) throws SQLException {
        ResultSet rs = query("select name, id_locatie from tables where id = ?", id);
        TableRecord table = null;
        if (rs.next()) {
            table = new TableRecord();
            table.tableName = rs.getString("name");
            table.locationId = rs.getInt("id_locatie");
        }
        rs.close();
        return table;
    }

    public LocationInfo findLocation(int id) throws SQLException {
        // Unlike findLocationByName, an SQL error is passed on to the caller here.
        return location(query("select id, name from locatii where id = ?", id));
    }

    /** O eroare SQL se jurnalizeaza si da null. */
    public LocationInfo findLocationByName(String name) {
        try {
            return location(query("select id, name from locatii where name = ?", name));
        } catch (SQLException e) {
            AppLogger.error(this, e);
            return null;
        }
    }

    /**
     * Shared row mapper for both location lookups; it closes the result, and so the statement,
     * once one row has been read.
     */
    private static LocationInfo location(ResultSet rs) throws SQLException {
        LocationInfo location = null;
        if (rs.next()) {
            location = new LocationInfo();
            location.id = rs.getInt("id");
            location.name = rs.getString("name");
        }
        rs.close();
        return location;
    }

    /** Interogare cu un singur parametru; instructiunea se inchide odata cu rezultatul. */
    static ResultSet query(String sql, Object value) throws SQLException {
        PreparedStatement statement = DatabaseManager.getInstance().getConnection().connection.prepareStatement(sql);
        // setObject lets the same helper bind an int id or a String name.
        statement.setObject(1, value);
        // The statement closes when its result is closed, so every caller must close the ResultSet
        // to free it.
        statement.closeOnCompletion();
        return statement.executeQuery();
    }
}
