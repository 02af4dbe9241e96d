/*
 * Singleton that keeps device messages in the messages table through the MessengerDao of the
 * current thread's connection. enqueue inserts a row, and loadMessages reads one receiver's rows
 * in id order. serialize and deserialize turn flat string maps into the JSON text stored as
 * content, and back.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ro.ixsanix.utils.messaging.db.MessengerDao;

/**
 * Mesajele catre device-uri, pastrate in tabela messages.
 */
public class MessageQueue {

    private static MessageQueue instance;

    public static synchronized MessageQueue getInstance() {
        if (instance == null) {
            instance = new MessageQueue();
        }
        return instance;
    }

    /** DAO-ul de mesaje al conexiunii firului curent. */
    public MessengerDao getDao() {
        // The DAO is made once per connection and reused from the manager's cache on later calls
        // from any thread that gets that connection.
        DatabaseManager dbManager = DatabaseManager.getInstance();
        DbConnection connection = dbManager.getConnection();
        MessengerDao dao = (MessengerDao) dbManager.getDao(MessengerDao.class, connection);
        if (dao == null) {
            dao = (MessengerDao) dbManager.createDao(MessengerDao.class.getName(), connection);
        }
        return dao;
    }

    /** Fara commit: il face apelantul. */
    public void enqueue(String receiver, String content, long sendTime) throws SQLException {
        MessengerDao dao = getDao();
        dao.insertStatement.setString(1, receiver);
        dao.insertStatement.setString(2, content);
        dao.insertStatement.setLong(3, sendTime);
        // Runs inside the thread's open transaction, so other connections see the row only after
        // the caller commits.
        dao.insertStatement.execute();
    }

    /** Toate mesajele destinatarului; o eroare SQL se jurnalizeaza si da o lista goala. */
    public Vector<StoredMessage> loadMessages(String receiver) {
        Vector<StoredMessage> messages = new Vector<StoredMessage>();
        try {
            MessengerDao dao = getDao();
            // The select statement is shared per connection, so its parameter is set again on
            // every call.
            dao.selectStatement.setString(1, receiver);
            ResultSet rs = dao.selectStatement.executeQuery();
            while (rs.next()) {
                StoredMessage message = new StoredMessage();
                message.id = rs.getInt("id");
                message.content = rs.getString("content");
                messages.add(message);
            }
            // Only the result is closed; the prepared statement stays open for reuse.
            rs.close();
        } catch (SQLException e) {
            // After an error mid-read, the messages already collected are still returned.
            AppLogger.error(this, e);
        }
        return messages;
    }

    public static String serialize(Map<String, String> values) {
        return new Gson().toJson(values);
    }

    public static Hashtable<String, String> deserialize(String text) {
        // The anonymous TypeToken carries the generic type so Gson builds a Hashtable of strings;
        // null text gives null.
        return new Gson().fromJson(text, new TypeToken<Hashtable<String, String>>() { }.getType());
    }
}
