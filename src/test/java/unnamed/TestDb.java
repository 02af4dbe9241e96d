/*
 * Test helper working on the current thread's DatabaseManager connection. reset truncates all
 * fixture tables and inserts one fixed set: two categories, subcategories and products, two users,
 * locations and tables, one client, one servire and three orders. exec runs its statements in
 * order and commits once at the end. value reads a single cell as text and then commits.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Ajutor de test: reface nomenclatoarele si ruleaza SQL pe conexiunea firului curent, cu commit.
 */
public class TestDb {

    public static void reset() throws SQLException {
        // restart identity resets the id sequences, so rows inserted later get ids from 1. cascade
        // lets tables referenced by others be truncated together. Order 1 has the client, address,
        // protocol flag and a details text with a doubled space. Orders 2 and 3 open at now().
        exec("truncate categories, subcategories, products, users, locatii, tables, clients, orders, servire, sales,"
                        + " productie, productie_new, messages restart identity cascade",
                "insert into categories (id, label) values (1, 'Bucatarie'), (2, 'Bar')",
                "insert into subcategories (id, id_category, label) values (1, 1, 'Pizza'), (2, 2, 'Bauturi')",
                "insert into products (id, id_subcategory, label, sectie_label) values"
                        + " (1, 1, 'Pizza Margherita', 'PIZZA MARG'), (2, 2, 'Bere', 'BERE')",
                "insert into users (id, login, name) values (1, 'ion', 'Ion Pop'), (2, 'ana', 'Ana Ilie')",
                "insert into locatii (id, name) values (1, 'Salon'), (2, 'Terasa')",
                "insert into tables (id, id_locatie, name) values (1, 1, 'Masa 1'), (2, 2, 'Masa 7')",
                "insert into clients (id, name, telefon1, telefon2) values (1, 'Maria', '0722', ' ')",
                "insert into servire (id, servire) values (1, 'Fel 1')",
                "insert into orders (id, id_table, id_user, id_client, opendate, detalii, adresa_livrare, protocol) values"
                        + " (1, 1, 2, 1, '2026-12-01 12:30', 'fara  ceapa', 'Str. Lunga 3', true),"
                        + " (2, 2, 1, 0, now(), '', '', false), (3, 1, 1, 0, now(), '', '', false)");
    }

    /**
     * The statements run in the given order on one Statement, and a single commit after them makes
     * all of them visible together.
     */
    public static void exec(String... sql) throws SQLException {
        Statement statement = DatabaseManager.getInstance().getConnection().connection.createStatement();
        for (String s : sql) {
            statement.execute(s);
        }
        statement.close();
        DatabaseManager.getInstance().commit();
    }

    /** Prima coloana a primului rand, ca text (null fara randuri). */
    public static String value(String sql) throws SQLException {
        // Reads through QueryExecutor on the same connection, then commits to end the read's
        // transaction.
        ResultSet rs = QueryExecutor.executeQuery(sql, DatabaseManager.getInstance().getConnection());
        String value = rs.next() ? rs.getString(1) : null;
        rs.close();
        DatabaseManager.getInstance().commit();
        return value;
    }
}
