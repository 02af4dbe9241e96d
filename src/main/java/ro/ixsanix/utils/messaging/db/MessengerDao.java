/*
 * Prepares the insert, select and delete statements of the messages table on one connection when
 * the DAO is built; callers set the parameters and run the public statements themselves.
 */
package ro.ixsanix.utils.messaging.db;

import java.sql.PreparedStatement;

import unnamed.DbConnection;
import unnamed.StatementBuilder;

/**
 * Instructiunile tabelei messages.
 */
public class MessengerDao implements StatementBuilder {

    private DbConnection statementFactory;

    public PreparedStatement insertStatement;

    public PreparedStatement selectStatement;

    public PreparedStatement deleteStatement;

    public MessengerDao(DbConnection statementFactory) {
        this.statementFactory = statementFactory;
        // Each statement is prepared once per DAO; a failed prepare leaves that field null, since
        // DbConnection.prepare logs the error and returns null.
        buildPreparedStatements();
    }

    @Override
    public void buildPreparedStatements() {
        insertStatement = statementFactory.prepare("insert into messages (receiver, content, send_time) values (?, ?, ?)");
        // Rows come back in ascending id order.
        selectStatement = statementFactory.prepare("select id, content from messages where receiver = ? order by id");
        deleteStatement = statementFactory.prepare("delete from messages where id = ?");
    }
}
