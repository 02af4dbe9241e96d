/*
 * Tests ProductieDao's queries and prepared statements against the TestDb fixture. Setup resets
 * the database, then takes the DAO registered for the current thread's connection, creating it
 * first if none exists. Every test therefore uses statements prepared on that one connection. Rows
 * go into productie through a helper that builds the SQL as text. Results are checked by the ids
 * of the returned items, which start at 1 after each reset.
 */
package ro.ixsanix.productie.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import unnamed.DatabaseManager;
import unnamed.DbConnection;
import unnamed.ProductieItem;
import unnamed.ProductieUser;
import unnamed.TestDb;

public class ProductieDaoTest {

    private ProductieDao dao;

    @Before
    public void setUp() throws SQLException {
        TestDb.reset();
        DatabaseManager dbManager = DatabaseManager.getInstance();
        DbConnection connection = dbManager.getConnection();
        // reset truncates tables but keeps the connection, so a DAO created in an earlier test is
        // found again and reused.
        if (dbManager.getDao(ProductieDao.class, connection) == null) {
            dbManager.createDao(ProductieDao.class.getName(), connection);
        }
        dao = (ProductieDao) dbManager.getDao(ProductieDao.class, connection);
    }

    /** Un rand productie; subcategoria e cea a produsului (1 sau 2). */
    private static void row(String free1, String free2, int user, int section, int product, int platou,
            double quantity, String details, int status, int viewed, String date) throws SQLException {
        // Values are pasted into the SQL text, so text arguments must not contain quotes. The
        // product id fills both the subcategory and the product column, which works because the
        // fixture gives product n subcategory n. Value 12.5 and order 1 are fixed.
        TestDb.exec("insert into productie (free1, free2, id_user, id_sectie, id_subcategorie, id_produs, id_platou,"
                + " cantitate, detalii, status, viewed, valoare, id_order, data) values ('" + free1 + "', '" + free2
                + "', " + user + ", " + section + ", " + product + ", " + product + ", " + platou + ", " + quantity
                + ", '" + details + "', " + status + ", " + viewed + ", 12.5, 1, '" + date + "')");
    }

    private static Vector<Integer> ids(Vector<ProductieItem> items) {
        Vector<Integer> ids = new Vector<Integer>();
        for (ProductieItem item : items) {
            ids.add(item.id);
        }
        return ids;
    }

    @Test
    public void findProductieByIdReadsTheRowWithItsNames() throws SQLException {
        // This row has user 2, section 1, platter 3, status 7 and viewed 1.
        row("M1", "A", 2, 1, 1, 3, 2, "bine facuta", 7, 1, "2026-12-01 12:30");

        ProductieItem item = dao.findProductieById(1);
        // productName comes from the product's sectie_label, not its label.
        assertEquals("PIZZA MARG", item.productName);
        assertEquals("bine facuta", item.details);
        // dateText is formatted as day.month.year hour:minute.
        assertEquals("01.12.2026 12:30", item.dateText);
        assertEquals(2, item.quantity, 0);
        assertEquals(12.5, item.value, 0);
        assertEquals(Arrays.asList("M1", 2, 1, 1, 1, 3, 7, 1), Arrays.<Object>asList(item.free1, item.userId,
                item.sectionId, item.subcategoryId, item.productId, item.platou, item.status, item.orderId));
        // An id with no row gives null.
        assertNull(dao.findProductieById(99));
    }

    @Test
    public void findProductieListGivesActiveRowsOrSumsThemPerProduct() throws SQLException {
        // Rows 1, 2 and 4 are product 1 in section 1, and row 4 has status 2. Row 3 is product 2
        // in section 2 with status 5.
        row("M1", "A", 1, 1, 1, 0, 1, "", 1, 1, "2026-12-01 12:00");
        row("M2", "A", 2, 1, 1, 0, 2, "", 1, 1, "2026-12-01 12:05");
        row("M1", "A", 1, 2, 2, 0, 1, "", 5, 1, "2026-12-01 12:10");
        row("M1", "A", 1, 1, 1, 0, 1, "", 2, 1, "2026-12-01 12:15");

        assertEquals(Arrays.asList(1), ids(dao.findProductieList(1, 1, 1, false, false, false)));
        // Row 4, with status 2, is absent from both lists. Row 3 appears only in this second call.
        assertEquals(Arrays.asList(1, 2, 3), ids(dao.findProductieList(0, 1, 2, false, false, false)));

        Vector<ProductieItem> grouped = dao.findProductieList(0, 1, 1, true, false, false);
        assertEquals(1, grouped.size());
        // Grouping sums product 1's rows 1 and 2 (1 + 2 = 3) and keeps their ids in productieIds.
        assertEquals(3, grouped.get(0).quantity, 0);
        assertEquals(Arrays.asList(1, 2), grouped.get(0).productieIds);
    }

    @Test
    public void findProductieListRunsEveryGroupingAndOrdering() throws SQLException {
        // Row 1 is product 1 (Bucatarie) at 12:05. Row 2 is product 2 (Bar) at 12:00, in the other
        // section.
        row("M1", "A", 1, 1, 1, 0, 1, "", 1, 1, "2026-12-01 12:05");
        row("M1", "A", 1, 2, 2, 0, 1, "", 1, 1, "2026-12-01 12:00");
        // All eight flag combinations run, and each must return both rows.
        for (boolean grupare : new boolean[] {false, true}) {
            for (boolean sortByCategory : new boolean[] {false, true}) {
                for (boolean showParent : new boolean[] {false, true}) {
                    Vector<ProductieItem> items = dao.findProductieList(0, 1, 2, grupare, sortByCategory, showParent);
                    assertEquals(2, items.size());
                    if (!grupare || sortByCategory) {
                        // Bar inaintea Bucatarie pe categorii; altfel randul mai vechi (Bere) primul
                        assertEquals(2, items.get(0).productId);
                    }
                }
            }
        }
    }

    @Test
    public void findProductieForSectionDateBlanksTheDateOnTheSamePlatter() throws SQLException {
        // Rows 1 and 2 share platter 4, while rows 3 and 4 have platter 0. Row 5 at 14:00 is after
        // the 13:00 cutoff, and row 6 has free2 B, so neither is returned.
        row("M1", "A", 1, 1, 1, 4, 1, "", 1, 1, "2026-12-01 12:00");
        row("M1", "A", 1, 1, 1, 4, 1, "", 1, 1, "2026-12-01 12:01");
        row("M1", "A", 1, 1, 1, 0, 1, "", 1, 1, "2026-12-01 12:02");
        row("M1", "A", 1, 1, 1, 0, 1, "", 1, 1, "2026-12-01 12:03");
        row("M1", "A", 1, 1, 1, 0, 1, "", 1, 1, "2026-12-01 14:00");
        row("M1", "B", 1, 1, 1, 0, 1, "", 1, 1, "2026-12-01 12:00");

        Vector<ProductieItem> items = dao.findProductieForSectionDate(new Vector<Integer>(Arrays.asList(1, 1)), "M1", "A",
                Timestamp.valueOf("2026-12-01 13:00:00"));
        // The platter 0 rows 3 and 4 come first, then the platter 4 rows 1 and 2 in time order.
        assertEquals(Arrays.asList(3, 4, 1, 2), ids(items));
        assertEquals("01.12.2026 12:03", items.get(1).dateText);
        assertEquals("01.12.2026 12:00", items.get(2).dateText);
        // The second item on the same platter shows eight spaces instead of its date, so only the
        // first item of the platter shows a time.
        assertEquals("        ", items.get(3).dateText);
    }

    @Test
    public void findProductieUsersByStatusKeepsTheStatusesAsked() throws SQLException {
        // Row 1 is user 2 with status 7 and viewed 9. Row 2 is user 1 with status 1 and viewed 1.
        row("M2", "A", 2, 1, 1, 0, 1, "", 7, 9, "2026-12-01 12:05");
        row("M1", "A", 1, 1, 1, 0, 1, "", 1, 1, "2026-12-01 12:00");
        Timestamp date = Timestamp.valueOf("2026-12-01 13:00:00");

        Vector<ProductieUser> users = dao.findProductieUsersByStatus(new Vector<Integer>(Arrays.asList(1, 1)),
                new Vector<Integer>(Arrays.asList(1, 7)), date);
        assertEquals(2, users.size());
        // User 1 (ion) comes first. Its row's viewed value 1 reads as false, while ana's 9 reads
        // as true.
        assertEquals("ion", users.get(0).login);
        assertEquals("Ion Pop", users.get(0).userName);
        assertFalse(users.get(0).viewed);
        assertTrue(users.get(1).viewed);
        assertEquals(7, users.get(1).status);
        // Asking only for status 7 leaves just ana's row.
        assertEquals(1, dao.findProductieUsersByStatus(new Vector<Integer>(Arrays.asList(1, 1)),
                new Vector<Integer>(Arrays.asList(7)), date).size());
    }

    @Test
    public void findFree2AndIdsByProductStatus() throws SQLException {
        // Free2 A occurs twice under M1. C's row has status 2, and D belongs to M2.
        row("M1", "A", 1, 1, 1, 0, 1, "mica", 1, 1, "2026-12-01 12:00");
        row("M1", "A", 1, 1, 1, 0, 1, "mica", 7, 1, "2026-12-01 12:00");
        row("M1", "B", 1, 1, 1, 0, 1, "mica", 1, 1, "2026-12-01 12:00");
        row("M1", "C", 1, 1, 1, 0, 1, "mica", 2, 1, "2026-12-01 12:00");
        row("M2", "D", 1, 1, 1, 0, 1, "mare", 1, 1, "2026-12-01 12:00");

        Vector<String> free2 = dao.findFree2ByFree1("M1");
        Collections.sort(free2);
        // The two A rows give one A, and C is left out. The list is sorted first because its order
        // is not part of the check.
        assertEquals(Arrays.asList("A", "B"), free2);
        // Rows 1 and 3 are the mica rows with status 1. Row 2 (status 7), row 4 (status 2) and row
        // 5 (mare) are left out.
        assertEquals(Arrays.asList(1, 3), dao.findIdsByProductStatus(1, "mica", 1));
    }

    @Test
    public void statementsChangeTheRowsTheyName() throws SQLException {
        dao.insertStatement.setString(1, "M1");
        dao.insertStatement.setString(2, "A");
        dao.insertStatement.setInt(3, 1);
        dao.insertStatement.setInt(4, 1);
        dao.insertStatement.setInt(5, 1);
        dao.insertStatement.setInt(6, 1);
        dao.insertStatement.setInt(7, 0);
        dao.insertStatement.setDouble(8, 2);
        dao.insertStatement.setString(9, "mica");
        dao.insertStatement.setDouble(10, 25);
        dao.insertStatement.setInt(11, 1);
        dao.insertStatement.setTimestamp(12, Timestamp.valueOf("2026-12-01 12:00:00"));
        dao.insertStatement.execute();
        // A second row, id 2, for user 2, which the later statements change.
        row("M1", "A", 2, 2, 2, 0, 1, "", 1, 1, "2026-12-01 12:00");
        assertEquals("1 1 M1 mica", TestDb.value("select status || ' ' || viewed || ' ' || free1 || ' ' || detalii from productie where id = 1"));

        // status 6 pentru randurile utilizatorului 1, oricare ar fi id-ul si statusul
        dao.updateStatusStatement.setInt(1, 6);
        for (int i = 2; i <= 7; i++) {
            dao.updateStatusStatement.setInt(i, i == 4 || i == 5 ? 1 : -1);
        }
        dao.updateStatusStatement.execute();
        // After this update with 1, 1 and M1, row 1's viewed reads 9.
        dao.updateViewedStatement.setInt(1, 1);
        dao.updateViewedStatement.setInt(2, 1);
        dao.updateViewedStatement.setString(3, "M1");
        dao.updateViewedStatement.execute();
        // Row 1 shows status 6 from the status update and viewed 9 from the viewed update.
        assertEquals("6 9", TestDb.value("select status || ' ' || viewed from productie where id = 1"));

        // After these three statements row 2 has status 7, viewed 9, id_parent 1 and the new
        // timestamp.
        dao.updateStatusViewedStatement.setInt(1, 7);
        dao.updateStatusViewedStatement.setInt(2, 2);
        dao.updateStatusViewedStatement.setString(3, "");
        dao.updateStatusViewedStatement.setInt(4, 1);
        dao.updateStatusViewedStatement.execute();
        dao.updateParentStatement.setInt(1, 1);
        dao.updateParentStatement.setInt(2, 2);
        dao.updateParentStatement.execute();
        dao.updateDataStatement.setTimestamp(1, Timestamp.valueOf("2026-12-02 09:00:00"));
        dao.updateDataStatement.setInt(2, 1);
        dao.updateDataStatement.execute();
        DatabaseManager.getInstance().commit();
        assertEquals("7 9 1 2026-12-02 09:00:00", TestDb.value("select status || ' ' || viewed || ' ' || id_parent || ' ' || data from productie where id = 2"));

        // deleteAllStatement empties productie, which the count of 0 confirms.
        dao.deleteAllStatement.execute();
        DatabaseManager.getInstance().commit();
        assertEquals("0", TestDb.value("select count(*) from productie"));
    }
}
