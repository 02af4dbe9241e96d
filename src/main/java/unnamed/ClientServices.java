/*
 * Singleton client lookup. findClient runs its query on the current thread's connection through
 * DataServices.query and turns the first matching row into a Client with both phone columns.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

import ro.ixsanix.utils.Client;

/**
 * Cautarea clientilor pe conexiunea firului curent.
 */
public class ClientServices {

    private static ClientServices instance;

    public static synchronized ClientServices getInstance() {
        if (instance == null) {
            instance = new ClientServices();
        }
        return instance;
    }

    /** null cand clientul nu exista */
    public Client findClient(int id) throws SQLException {
        ResultSet rs = DataServices.query("select name, telefon1, telefon2 from clients where id = ?", id);
        Client client = null;
        if (rs.next()) {
            client = new Client();
            client.name = rs.getString("name");
            // Both phones are added even when null or empty; getTelefoane leaves the blank ones
            // out.
            client.telefoane.add(rs.getString("telefon1"));
            client.telefoane.add(rs.getString("telefon2"));
        }
        // Closing the result also closes its statement, because query set closeOnCompletion.
        rs.close();
        return client;
    }
}
