/*
 * Gives each thread one JDBC connection until it calls release. getConnection returns the thread's
 * current connection; otherwise it takes the most recently freed one, or else opens a new one from
 * the db.url, db.user and db.password settings with autocommit off. release puts it back on the
 * free list without committing or closing it. commit and rollback act on the current thread's
 * connection. Each connection has its own DAO table keyed by class name, filled by createDao and
 * read by getDao.
 */
package unnamed;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Un mic pool de conexiuni JDBC: fiecare fir lucreaza pe conexiunea lui pana la release, iar
 * fiecare conexiune are cate un DAO din fiecare clasa.
 */
public class DatabaseManager {

    private static DatabaseManager instance;

    /**
     * Used as a stack: the last connection released is the first one reused.
     */
    private Vector<DbConnection> freeConnections = new Vector<DbConnection>();

    private Hashtable<Thread, DbConnection> usedConnections = new Hashtable<Thread, DbConnection>();

    /**
     * DAOs are kept per connection because their prepared statements belong to that connection.
     */
    private Hashtable<DbConnection, Hashtable<String, StatementBuilder>> daos = new Hashtable<DbConnection, Hashtable<String, StatementBuilder>>();

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    /** Conexiunea firului curent; una libera (sau una noua) cand firul nu are. */
    public synchronized DbConnection getConnection() {
        DbConnection connection = usedConnections.get(Thread.currentThread());
        if (connection == null) {
            if (freeConnections.size() > 0) {
                connection = freeConnections.remove(freeConnections.size() - 1);
            } else {
                try {
                    Settings settings = Settings.getInstance();
                    connection = new DbConnection(DriverManager.getConnection(settings.getSetting("db.url", null),
                            settings.getSetting("db.user", null), settings.getSetting("db.password", null)));
                    // Autocommit is off, so changes stay pending until commit or rollback.
                    connection.connection.setAutoCommit(false);
                } catch (SQLException e) {
                    AppLogger.error(this, e);
                    // On failure nothing is registered and the caller gets null.
                    return null;
                }
                // An empty DAO table is made only for a new connection; pooled connections keep
                // the DAOs they already have.
                daos.put(connection, new Hashtable<String, StatementBuilder>());
            }
            usedConnections.put(Thread.currentThread(), connection);
        }
        return connection;
    }

    public synchronized void release() {
        // Releasing without holding a connection does nothing; an open transaction goes back to
        // the pool with the connection.
        DbConnection connection = usedConnections.remove(Thread.currentThread());
        if (connection != null) {
            freeConnections.add(connection);
        }
    }

    public void commit() throws SQLException {
        // A thread without a connection is given one here, so commit can open or take a
        // connection.
        getConnection().connection.commit();
    }

    public void rollback() throws SQLException {
        getConnection().connection.rollback();
    }

    public synchronized StatementBuilder getDao(Class daoClass, DbConnection connection) {
        // Looked up by class name, the same key createDao stores under.
        return daos.get(connection).get(daoClass.getName());
    }

    public synchronized StatementBuilder createDao(String className, DbConnection connection) {
        try {
            // The DAO class needs a public constructor that takes a DbConnection, or reflection
            // fails, the error is logged and null is returned.
            StatementBuilder dao = (StatementBuilder) Class.forName(className)
                    .getConstructor(DbConnection.class).newInstance(connection);
            // Replaces any earlier DAO of the same class on this connection.
            daos.get(connection).put(className, dao);
            return dao;
        } catch (ReflectiveOperationException e) {
            AppLogger.error(this, e);
            return null;
        }
    }
}
