/*
 * Looks up a waiter's name by user id through DataServices and returns it as a WaiterInfo. A
 * single shared instance is created lazily on first request and handed out after that.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Cautarea ospatarilor (utilizatorii) pe conexiunea firului curent.
 */
public class UserDirectory {

    private static UserDirectory instance;

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized UserDirectory getInstance() {
        if (instance == null) {
            instance = new UserDirectory();
        }
        return instance;
    }

    /**
     * Returns null when no users row has the id. Only the name column is read, and the result set
     * is closed before returning.
     */
    public WaiterInfo findWaiter(int id) throws SQLException {
        ResultSet rs = DataServices.query("select name from users where id = ?", id);
        WaiterInfo waiter = null;
        if (rs.next()) {
            waiter = new WaiterInfo();
            waiter.name = rs.getString("name");
        }
        rs.close();
        return waiter;
    }
}
