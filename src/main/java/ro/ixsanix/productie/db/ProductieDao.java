/*
 * Reads and updates the productie table, which holds production items per section. Rows are
 * inserted with status and viewed both set to 1. They are then listed per section and free1/free2
 * pair, per user, or grouped by product, and updated in status, viewed flag, parent or date. Most
 * queries are prepared once on the shared DbConnection and reused, so concurrent callers of one
 * instance would overwrite each other's bound parameters. findProductieList alone builds SQL per
 * call and runs it on the DatabaseManager connection. mapProductie converts rows into
 * ProductieItem objects for all item reads.
 */
package ro.ixsanix.productie.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;

import unnamed.AppSettings;
import unnamed.DatabaseManager;
import unnamed.DateFormats;
import unnamed.DbConnection;
import unnamed.ListParser;
import unnamed.ProductieItem;
import unnamed.ProductieUser;
import unnamed.QueryExecutor;
import unnamed.StatementBuilder;

public class ProductieDao implements StatementBuilder {

    /**
     * Pasted into SQL text, so the prepared statements freeze its value at construction. Only
     * findProductieList, which builds its query on each call, would see a later change.
     */
    private String statusFilter = "1,7,6,5";

    private DbConnection statementFactory;

    public PreparedStatement insertStatement;

    public PreparedStatement updateStatusStatement;

    private PreparedStatement selectBySectionStatement;

    private PreparedStatement selectByIdStatement;

    public PreparedStatement deleteAllStatement;

    public PreparedStatement updateStatusViewedStatement;

    public PreparedStatement updateParentStatement;

    public PreparedStatement updateDataStatement;

    public PreparedStatement updateViewedStatement;

    private PreparedStatement selectUsersStatement;

    private PreparedStatement selectFree2Statement;

    private PreparedStatement selectIdsStatement;

    public ProductieDao(DbConnection statementFactory) {
        this.statementFactory = statementFactory;
        buildPreparedStatements();
    }

    @Override
    public void buildPreparedStatements() {
        updateParentStatement = statementFactory.prepare("update productie set id_parent = ? where id = ?");
        // Sets the same timestamp on every row of one order in a single statement.
        updateDataStatement = statementFactory.prepare("update productie set data = ? where id_order = ?");
        // Turns the still-unviewed rows (viewed 1) of one free1 in either of the two sections into
        // viewed rows (viewed 9).
        updateViewedStatement = statementFactory.prepare(
                "update productie set viewed = 9 "
                        + "where viewed = 1 "
                        + "and ( id_sectie = ? OR id_sectie = ? ) and free1 = ?");
        selectFree2Statement = statementFactory.prepare(
                "select distinct free2 from productie "
                        + "where free1 = ? "
                        + "and status in (" + statusFilter + ")"
        );
        // The sort direction on data is read from AppSettings once, when this statement is
        // prepared. A later settings change takes effect only after buildPreparedStatements runs
        // again.
        selectUsersStatement = statementFactory.prepare(
                "select free1, login, productie.viewed as vazut, productie.status as stare, users.name as nume_user from productie "
                        + "inner join users on id_user = users.id "
                        + "where productie.status in (" + statusFilter + ") "
                        + "and ( productie.id_Sectie = ? OR productie.id_sectie = ?)  "
                        + "and productie.data <= ? "
                        + "order by data "
                        + (AppSettings.get().sortDescending ? "desc" : "") + ", free1"
        );

        // Binds eleven placeholders in column order. Status and viewed are fixed to 1 for every
        // new row.
        insertStatement = statementFactory.prepare(
                "insert into productie(free1, free2, id_user, id_sectie, id_subcategorie, id_produs, id_platou, cantitate, detalii, status, viewed, valoare, id_order, data) "
                        + "values (?, ?, ?, ?, ?, ?, ?, ?, ?, 1, 1, ?, ?, ?)");

        String baseSelectBySectionStatement =
                "select productie.*, categories.label as categorie, subcategories.label as subcategorie, products.sectie_label as nume_produs, "
                        + " productie.id_parent as parentproductie_ from productie"
                        + " inner join categories on productie.id_sectie = categories.id"
                        + " inner join subcategories on productie.id_subcategorie = subcategories.id"
                        + " inner join products on productie.id_produs = products.id";

        // Ordering by id_platou first keeps rows of the same platou next to each other.
        // findProductieForSectionDate relies on this when blanking repeated dates.
        selectBySectionStatement = statementFactory.prepare(
                baseSelectBySectionStatement
                        + " where productie.status in (" + statusFilter + ") "
                        + "and ( id_sectie = ? OR id_sectie = ? ) "
                        + "and free1 = ? "
                        + "and free2 = ? "
                        + "and productie.data <= ? "
                        + "order by productie.id_platou, parentproductie_, productie.data, productie.id");
        selectByIdStatement = statementFactory.prepare(
                baseSelectBySectionStatement
                        + " where productie.id = ?");

        statementFactory.prepare("update productie set status = 3 where status != 2");

        // filtre
        updateStatusStatement = statementFactory.prepare(
                "update productie set status = ? "
                        + " where (id = ? or ? = -1) and (id_user = ? or ? = -1) and (status = ? or ? = -1)"
        );

        deleteAllStatement = statementFactory.prepare("delete from productie");

        // Moves every row matching product, details and old status to the new status and marks it
        // viewed, all in one statement.
        updateStatusViewedStatement = statementFactory.prepare(
                "update productie set status = ?, viewed = 9"
                        + " where id_produs = ? and detalii = ? and status = ?");

        selectIdsStatement = statementFactory.prepare(
                "select * from productie where id_produs = ? and detalii = ? and status = ?");

    }

    /**
     * Obtine info despre un item de productie dupa ID
     *
     * @param productieId - productie item ID
     */
    public final ProductieItem findProductieById(int productieId) throws SQLException {
        ProductieItem result = null;

        selectByIdStatement.setInt(1, productieId);
        ResultSet resultSet = selectByIdStatement.executeQuery();
        if (resultSet.next()) {
            // -2 never equals a positive platou, so the date text is always filled in for a single
            // lookup.
            result = mapProductie(resultSet, -2, false);
        }
        resultSet.close();

        return result;
    }

    /**
     * Builds the SQL text on each call. A userID of 0 or less means every user, and passing the
     * same section id twice limits the list to one section. With grupare, the selected productie
     * columns, labels and value are grouped. Quantities are summed, and the ids are joined with
     * string_agg into productieids_ (PostgreSQL syntax). Per-row columns such as free1, id and
     * data are left out of the select.
     */
    public final Vector<ProductieItem> findProductieList(int userID, int sectieId1, int sectieId2,
                                                    boolean grupare, boolean sortByCategory, boolean showParentProductie) throws SQLException {

        Vector<ProductieItem> result = new Vector<ProductieItem>();
        String sqlQuery = "select";
        if (!grupare) {
            sqlQuery += " productie.free1, productie.id_user, ";
        }
        sqlQuery = sqlQuery + " productie.id_sectie, productie.id_subcategorie, productie.id_produs, productie.valoare,";
        if (!grupare) {
            sqlQuery = sqlQuery + " productie.id_platou, productie.id_order, ";
        }
        if (grupare) {
            sqlQuery = sqlQuery + " sum(productie.cantitate) as cantitate, string_agg(productie.id::text, ',') as productieids_ , ";
        } else {
            sqlQuery = sqlQuery + " productie.cantitate,";
        }
        sqlQuery = sqlQuery + " productie.detalii, productie.status,";
        if (showParentProductie) {
            sqlQuery += " productie.id_parent as parentproductie_,";
        }
        if (!grupare) {
            sqlQuery += " productie.data, productie.id,";
        }
        sqlQuery += " categories.label as categorie, subcategories.label as subcategorie, products.sectie_label as nume_produs"
                + " from productie"
                + " inner join categories on productie.id_sectie = categories.id"
                + " inner join subcategories on productie.id_subcategorie = subcategories.id"
                + " inner join products on productie.id_produs = products.id" +
                " where 1=1 ";
        if (userID > 0) {
            sqlQuery = sqlQuery + " and id_user = " + userID;
        }
        sqlQuery = sqlQuery + " and ( id_sectie = " + sectieId1 + " OR id_sectie = " + sectieId2 + " )";
        sqlQuery = sqlQuery + " and productie.status in ( " + statusFilter + " ) ";
        // daca se cere grupare
        if (grupare) {
            sqlQuery += " group by" +
                    " id_sectie, id_subcategorie, id_produs, detalii, productie.status,"
                    + " categories.label, subcategories.label, products.sectie_label, productie.valoare";
            if (showParentProductie) {
                sqlQuery += ", productie.id_parent";
            }
            if (sortByCategory) {
                sqlQuery += " order by categories.label, subcategorie, products.sectie_label ";
            } else if (showParentProductie) {
                sqlQuery += " order by parentproductie_ ";
            }
        } else {
            // fara grupare:
            if (sortByCategory) {
                // fara grupare: sort dupa subcategorie, produs
                sqlQuery += " order by categories.label, subcategorie, products.sectie_label ";
            } else {
                sqlQuery += " order by ";
                if (showParentProductie) {
                    sqlQuery += " parentproductie_, ";
                }
                sqlQuery += " productie.data, productie.id";
            }
        }

        ResultSet rs = QueryExecutor.executeQuery(sqlQuery, DatabaseManager.getInstance().getConnection().connection);
        while (rs.next()) {
            // grupare tells the mapper to skip the per-row columns that the grouped select lacks.
            // -2 keeps every date visible.
            result.add(mapProductie(rs, -2, grupare));
        }

        rs.close();
        return result;
    }

    /**
     * Mapare rezultatul DB -> ProductieItem
     *
     * @param rs             - result set
     * @param lastPlatou     platoul randului anterior; la acelasi platou data ramane goala
     * @param addProductieId true pentru randurile grupate
     */
    private static ProductieItem mapProductie(ResultSet rs, int lastPlatou, boolean addProductieId) throws SQLException {

        // When addProductieId is false, free1, platou, user id, formatted date, id and order id
        // are read. Grouped rows leave free1 as "" and never read those other columns.
        ProductieItem pi = new ProductieItem();
        pi.free1 = "";
        if (!addProductieId) {
            pi.free1 = rs.getString("free1");
            int crtPlatou = rs.getInt("id_platou");
            pi.platou = crtPlatou;
            pi.userId = rs.getInt("id_user");
            pi.dateText = DateFormats.dateTimeFormat.format(rs.getTimestamp("data"));
            // Only positive platou ids blank a repeated date. Consecutive rows with platou 4, 4,
            // 0, 0 give the second row a blank date, while both 0 rows keep theirs.
            if (crtPlatou > 0 && crtPlatou == lastPlatou) {
                pi.dateText = "        ";
            }
            pi.id = rs.getInt("id");
            pi.orderId = rs.getInt("id_order");
        }
        pi.sectionId = rs.getInt("id_sectie");
        pi.subcategoryId = rs.getInt("id_subcategorie");
        pi.productId = rs.getInt("id_produs");
        pi.quantity = rs.getDouble("cantitate");
        pi.details = rs.getString("detalii");
        pi.status = rs.getInt("status");
        pi.productName = rs.getString("nume_produs");
        pi.value = rs.getDouble("valoare");
        // Only the grouped findProductieList query selects productieids_. Each parsed id goes
        // through Integer.parseInt, which throws NumberFormatException on non-numeric text.
        if (QueryExecutor.hasColumn(rs, "productieids_")) {
            Vector<String> ids = ListParser.parseIds(rs.getString("productieids_"));
            Vector<Integer> productieIds = new Vector<Integer>();
            for (String id : ids) {
                productieIds.add(Integer.parseInt(id));
            }
            pi.productieIds = productieIds;
        }

        return pi;
    }

    /**
     * Obtine productie pentru sectia si data afisare
     *
     * @param sectieIdList primary+secondary
     * @param free1        valoarea coloanei free1
     * @param free2        valoarea coloanei free2
     * @param dataAfisare  data afisare
     */
    public final Vector<ProductieItem> findProductieForSectionDate(Vector<Integer> sectieIdList, String free1, String free2, Timestamp dataAfisare)
            throws SQLException {

        Vector<ProductieItem> result = new Vector<ProductieItem>();
        ProductieItem pi;

        // sectieIdList needs at least two entries, because Vector.get throws
        // ArrayIndexOutOfBoundsException for a missing index.
        selectBySectionStatement.setInt(1, sectieIdList.get(0).intValue());
        selectBySectionStatement.setInt(2, sectieIdList.get(1).intValue());
        selectBySectionStatement.setString(3, free1);
        selectBySectionStatement.setString(4, free2);
        selectBySectionStatement.setTimestamp(5, dataAfisare);

        ResultSet res = selectBySectionStatement.executeQuery();
        // Starts at -1, so the first row keeps its date. Each later row is compared with the
        // platou of the row before it.
        int lastPlatou = -1;
        while (res.next()) {
            pi = mapProductie(res, lastPlatou, false);
            result.add(pi);
            lastPlatou = pi.platou;
        }

        res.close();

        return result;
    }

    /**
     * Lista de operatori pentru o sectie
     */
    public final Vector<ProductieUser> findProductieUsersByStatus(Vector sectieIdList, Vector<Integer> statuses, Timestamp dataAfisare)
            throws SQLException {

        Vector<ProductieUser> result = new Vector<ProductieUser>();
        ProductieUser pu;

        // The raw Vector entries must be Integers, or the casts throw ClassCastException.
        selectUsersStatement.setInt(1, (Integer) sectieIdList.get(0));
        selectUsersStatement.setInt(2, (Integer) sectieIdList.get(1));
        selectUsersStatement.setTimestamp(3, dataAfisare);
        ResultSet res = selectUsersStatement.executeQuery();
        while (res.next()) {
            int stare = res.getInt("stare");
            // The SQL already limits rows to statusFilter, and this narrows them further to the
            // requested statuses. contains works on the autoboxed int, and an empty statuses
            // Vector returns an empty list.
            if (!statuses.contains(stare)) {
                continue;
            }
            pu = new ProductieUser();
            pu.free1 = res.getString("free1");
            pu.login = res.getString("login");
            pu.userName = res.getString("nume_user");
            // Rows start unviewed (1) and updateViewedStatement marks them viewed (9).
            pu.viewed = res.getInt("vazut") == 9;
            pu.status = stare;
            result.add(pu);
        }
        res.close();

        return result;
    }

    /**
     * Valorile distincte free2 pentru un free1
     */
    public final Vector findFree2ByFree1(String free1) throws SQLException {

        Vector free2Result = new Vector();

        // Only rows whose status is in statusFilter contribute, and distinct drops repeated free2
        // values.
        selectFree2Statement.setString(1, free1);
        ResultSet res = selectFree2Statement.executeQuery();
        while (res.next()) {
            free2Result.add(res.getString(1));
        }
        res.close();

        return free2Result;
    }

    /**
     * Id-urile pentru produs, detalii si status
     */
    public final Vector<Integer> findIdsByProductStatus(int produsId, String details, int status) throws SQLException {

        Vector result = new Vector();
        selectIdsStatement.setInt(1, produsId);
        selectIdsStatement.setString(2, details);
        selectIdsStatement.setInt(3, status);
        ResultSet resSet = selectIdsStatement.executeQuery();
        while (resSet.next()) {
            // Reads column 1 of select *, which is the first column of the productie table.
            result.add(resSet.getInt(1));
        }
        resSet.close();

        return result;
    }
}
