/*
 * Reads production rows from productie_new and builds one SaleBean from each. Each row is joined
 * with its sale, order, product, subcategory and table, plus an optional serving course. The
 * constructor prepares an insert and a status update on the shared DbConnection.
 * loadProductieItems instead builds its SQL on every call and runs it on the Connection it is
 * given. It adds an IN clause for each non-empty filter list and collects the bound values in the
 * same order as the placeholders.
 */
package ro.ixsanix.productie.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import ro.deversoft.android.kitchendroid.KitchenDroidStatus;

import unnamed.AppLogger;
import unnamed.DbConnection;
import unnamed.FilterKeys;
import unnamed.SaleBean;
import unnamed.StatementBuilder;

public class NewProductieDao implements StatementBuilder {

    public DbConnection statementFactory;

    /**
     * Prepared once in the constructor. The insert binds status and then id_sale, and the update
     * binds the new status and then the productie_new id.
     */
    public PreparedStatement insertStatement;
    public PreparedStatement updateStatusStatement;

    public NewProductieDao(DbConnection statementFactory) {
        this.statementFactory = statementFactory;
        buildPreparedStatements();
    }

    @Override
    public void buildPreparedStatements() {
        insertStatement = statementFactory.prepare(
                "insert into productie_new ( status, id_sale ) values ( ?, ? )");
        updateStatusStatement = statementFactory.prepare(
                "update productie_new set status = ? where id = ?");
    }

    /**
     * filters maps FilterKeys to Vectors of ids, and each value must be a Vector or the cast
     * throws ClassCastException. A missing or empty Vector adds no condition, so an empty
     * Hashtable returns every production row. The caller owns the connection.
     */
    public final List<SaleBean> loadProductieItems(Connection connection, Hashtable filters, boolean grupareServire, boolean ascending)
            throws SQLException {
        ArrayList result = new ArrayList();
        List<Object> params = new ArrayList<Object>();

        String sqlQuery =
                "select productie_new.id as id_productie, sales.mod_preparare as optiuni_preparare, products.label as nume_produs," +
                        " sales.quantity_float as cantitate, sales.id_order as id_order," +
                        " productie_new.status as status_productie, " +
                        " sales.saledate as sale_date," +
                        " coalesce(servire.servire, '') as servire_, orders.opendate as order_date" +
                        " from productie_new" +
                        " inner join sales on productie_new.id_sale = sales.id" +
                        " inner join orders on sales.id_order = orders.id" +
                        " inner join products on sales.id_product = products.id" +
                        " inner join subcategories on products.id_subcategory = subcategories.id" +
                        " inner join tables on orders.id_table = tables.id" +
                        " left outer join servire on sales.id_servire = servire.id" +
                        " where 1=1";

        // category
        Vector listFilter = (Vector) filters.get(FilterKeys.CATEGORY);
        // Filters are appended in a fixed order (category, location, status), so params receives
        // the values in placeholder order. For example, categories [3, 5] and status [1] give "in
        // (?, ?)" and then "in (?)", with params [3, 5, 1].
        if (listFilter != null && listFilter.size() > 0) {
            String placeholders = toPlaceholderList(listFilter, params);
            sqlQuery = sqlQuery + " and (subcategories.id_category in " + placeholders + " )";
        }

        // location
        listFilter = (Vector) filters.get(FilterKeys.LOCATION);
        if (listFilter != null && listFilter.size() > 0) {
            String placeholders = toPlaceholderList(listFilter, params);
            sqlQuery = sqlQuery + " and (tables.id_locatie in " + placeholders + " )";
        }

        // status
        listFilter = (Vector) filters.get(FilterKeys.STATUS);
        if (listFilter != null && listFilter.size() > 0) {
            String placeholders = toPlaceholderList(listFilter, params);
            sqlQuery = sqlQuery + " and (productie_new.status in " + placeholders + " )";
        }

        // Ascending leaves out "desc"; otherwise both the order date and the sale date
        // are sorted descending. servire_ is always ascending.
        String desc = ascending ? "" : "desc";

        String sortedQuery;
        // With grupareServire, rows are grouped by serving course name first. Otherwise the order
        // date leads, so the items of one order stay together and are then split by course.
        if (grupareServire) {
            sortedQuery = sqlQuery + " order by servire_, sale_date " + desc;
        } else {
            sortedQuery = sqlQuery + " order by order_date " + desc + ", servire_, sale_date " + desc;
        }
        AppLogger.debug(this, "getBeansSimpleQuery: " + sortedQuery);

        PreparedStatement statement = connection.prepareStatement(sortedQuery);
        // JDBC parameter indexes start at 1, hence i + 1.
        for (int i = 0; i < params.size(); i++) {
            statement.setObject(i + 1, params.get(i));
        }
        ResultSet resSet = statement.executeQuery();

        while (resSet.next()) {
            SaleBean bean = new SaleBean();

            bean.orderDate = resSet.getTimestamp("order_date");
            bean.saleDate = resSet.getTimestamp("sale_date");

            bean.idProductie = resSet.getInt("id_productie");
            bean.options = resSet.getString("optiuni_preparare");
            bean.quantity = resSet.getDouble("cantitate");
            bean.product = resSet.getString("nume_produs");
            // The coalesce in the query turns a missing servire row into an empty string. Sales
            // without a course therefore get "" here, not null.
            bean.servire = resSet.getString("servire_");
            bean.idOrder = resSet.getInt("id_order");
            int status = resSet.getInt("status_productie");
            bean.status = KitchenDroidStatus.getByCode(status);

            result.add(bean);
        }
        resSet.close();
        statement.close();

        return result;
    }

    /**
     * Appends one ? per element, separated by commas, and adds each element to params as a side
     * effect. A Vector of three values yields "(?, ?, ?)". Callers pass only non-empty Vectors,
     * since an empty one would yield "()".
     */
    private static String toPlaceholderList(Vector values, List<Object> params) {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append('?');
            params.add(values.get(i));
        }
        return sb.append(')').toString();
    }

}
