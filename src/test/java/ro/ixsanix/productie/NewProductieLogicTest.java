/*
 * Tests the kitchen service end to end against a real database. The server is started once for the
 * class, and the test keeps the shared logic instance. Before each test the database is reset to
 * the TestDb fixture, and the test then inserts sales, each with a matching productie_new row. The
 * tests cover the JSON-RPC configuration call, filtering and sorting of beans with lateness
 * levels, status transitions and the messages they queue, grouping per order, behaviour when
 * tables are unusable, and routing of return messages to devices. Extra device configs are
 * registered under names that no other test uses.
 */
package ro.ixsanix.productie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import ro.deversoft.android.kitchendroid.KitchenDroidStatus;
import unnamed.DatabaseManager;
import unnamed.DateFormats;
import unnamed.KitchenConfig;
import unnamed.OrderGroup;
import unnamed.SaleBean;
import unnamed.Settings;
import unnamed.TestDb;

/**
 * Serviciul de bucatarie pornit ca de ProductieServer, cu device-ul bucatarie din conf/bucatarie.xml
 * (sectia Bucatarie, locatia Salon, NEW vizibil, mesaj la DELIVERED, avertizare 10, critic 20 si
 * alerta 120 minute, ordine crescatoare).
 */
public class NewProductieLogicTest {

    private static NewProductieLogic logic;

    @BeforeClass
    public static void start() {
        // Starting the server reads the configuration that registers device bucatarie, which most
        // tests query.
        ProductieServer.main(new String[0]);
        logic = NewProductieLogic.getInstance();
    }

    @Before
    public void setUp() throws SQLException {
        // Truncating with restart identity makes productie_new ids start at 1 in every test, which
        // the sale helper and the id assertions rely on.
        TestDb.reset();
    }

    /** O vanzare cu randul ei productie_new (id-urile cresc de la 1 dupa reset). */
    private static void sale(int id, int order, int product, int minutesAgo, KitchenDroidStatus status) throws SQLException {
        // Both inserts run in one exec call and share one commit. Sales are inserted in id order,
        // so each productie_new id equals its sale id. Every sale has quantity 2 and servire 1,
        // and its date is minutesAgo before the database's now().
        TestDb.exec("insert into sales (id, id_order, id_product, id_servire, quantity_float, mod_preparare, saledate) values ("
                + id + ", " + order + ", " + product + ", 1, 2, 'bine facuta', now() - interval '" + minutesAgo + " minutes')",
                "insert into productie_new (status, id_sale) values (" + status.getCode() + ", " + id + ")");
    }

    /**
     * Keeps the list order, so a comparison checks both which beans were returned and how they
     * were sorted.
     */
    private static Vector<Integer> ids(List<SaleBean> beans) {
        Vector<Integer> ids = new Vector<Integer>();
        for (SaleBean bean : beans) {
            ids.add(bean.idProductie);
        }
        return ids;
    }

    /**
     * Carries only what setStatusToBean reads here: the productie id and the status the device
     * believes the item has.
     */
    private static SaleBean bean(int idProductie, KitchenDroidStatus status) {
        SaleBean bean = new SaleBean();
        bean.idProductie = idProductie;
        bean.status = status;
        return bean;
    }

    /**
     * A null section or location adds no entry to the config. Only NEW items are visible, the
     * alert is 120 minutes and the details template is empty. The config is registered under name,
     * so calls made with that name use it.
     */
    private static KitchenConfig config(String name, String section, String location) {
        KitchenConfig config = new KitchenConfig();
        config.deviceName = name;
        if (section != null) {
            config.sectionNames.add(section);
        }
        if (location != null) {
            config.locationNames.add(location);
        }
        config.visibleStatuses.add(KitchenDroidStatus.NEW);
        config.detailsTemplate = "";
        config.alertMinutes = 120;
        NewProductieLogic.registerKitchenConfig(name, config);
        return config;
    }

    @Test
    public void theStartRegistersTheDeviceReadFromItsXml() throws IOException {
        Settings settings = Settings.getInstance();
        // The endpoint is the urlapp and namespace settings joined together. The body is a
        // JSON-RPC call for device bucatarie's configuration, and the answer is expected to echo
        // id 7.
        HttpURLConnection http = (HttpURLConnection) new URL(settings.getSetting("urlapp", null)
                + settings.getSetting("namespace", null)).openConnection();
        http.setDoOutput(true);
        OutputStream out = http.getOutputStream();
        out.write("{\"id\":7,\"method\":\"getKitchenConfiguration\",\"params\":[\"bucatarie\"]}".getBytes("UTF-8"));
        out.close();
        // The \A delimiter makes the Scanner return the whole response body as one token.
        String answer = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next();

        assertTrue(answer, answer.startsWith("{\"id\":7,\"result\":{\"deviceName\":\"bucatarie\""));
        assertTrue(answer, answer.contains("\"sectionNames\":[\"Bucatarie\"],\"locationNames\":[\"Salon\"],\"visibleStatuses\":[\"NEW\"]"));
        assertTrue(answer, answer.contains("\"statusMessages\":{\"DELIVERED\":\"Comanda pentru %%user%% e gata\"}"));
    }

    @Test
    public void getKitchenBeansFiltersSortsAndMarksLateItems() throws SQLException {
        // Sale 3 is product 2, which is in the Bar category. Sale 4 is in order 2, whose table is
        // in Terasa. Sale 5 is already DELIVERED. Only sales 1, 2 and 6 pass the Bucatarie, Salon
        // and NEW filters.
        sale(1, 1, 1, 15, KitchenDroidStatus.NEW);
        sale(2, 1, 1, 25, KitchenDroidStatus.NEW);
        sale(3, 1, 2, 5, KitchenDroidStatus.NEW);
        sale(4, 2, 1, 5, KitchenDroidStatus.NEW);
        sale(5, 1, 1, 5, KitchenDroidStatus.DELIVERED);
        sale(6, 1, 1, 1, KitchenDroidStatus.NEW);

        List<SaleBean> beans = logic.getKitchenBeans("bucatarie");
        // Ascending order puts the oldest first: sale 2 at 25 minutes, then sale 1 at 15, then
        // sale 6 at 1.
        assertEquals(Arrays.asList(2, 1, 6), ids(beans));
        // Against warning 10 and critical 20 minutes: 25 minutes gives level 3, 15 gives 2, and 1
        // minute gives 0.
        assertEquals(Arrays.asList(3, 2, 0), Arrays.asList(beans.get(0).timeStatus, beans.get(1).timeStatus, beans.get(2).timeStatus));
        SaleBean bean = beans.get(0);
        assertEquals(Arrays.<Object>asList("Pizza Margherita", "bine facuta", 2.0, "Fel 1", 1, KitchenDroidStatus.NEW),
                Arrays.asList(bean.product, bean.options, bean.quantity, bean.servire, bean.idOrder, bean.status));
        // orderDate is the opendate of order 1 in the fixture, not the sale date.
        assertEquals("01.12.2026 12:30", DateFormats.dateTimeFormat.format(bean.orderDate));

        // Uses the same filters as bucatarie, but sortAscending false reverses the list to newest
        // first.
        KitchenConfig descending = config("descrescator", "Bucatarie", "Salon");
        descending.sortAscending = false;
        assertEquals(Arrays.asList(6, 1, 2), ids(logic.getKitchenBeans("descrescator")));
    }

    @Test
    public void setStatusToBeanMovesTheStatusOnAndLeavesTheMessage() throws SQLException {
        sale(1, 1, 1, 5, KitchenDroidStatus.NEW);

        // NEW moves on to DELIVERED, stored as 2. Because the device has a DELIVERED message, one
        // is queued with receiver device-status and %%user%% replaced by 2, the id_user of order
        // 1.
        assertTrue(logic.setStatusToBean(bean(1, KitchenDroidStatus.NEW), "bucatarie"));
        assertEquals("2", TestDb.value("select status from productie_new where id = 1"));
        assertEquals("bucatarie-DELIVERED Comanda pentru 2 e gata",
                TestDb.value("select receiver || ' ' || content from messages where send_time <= " + System.currentTimeMillis()));

        // DELIVERED goes back to 1, and the queued message stays as the only row.
        assertTrue(logic.setStatusToBean(bean(1, KitchenDroidStatus.DELIVERED), "bucatarie"));
        assertEquals("1", TestDb.value("select status from productie_new where id = 1"));
        assertEquals("1", TestDb.value("select count(*) from messages"));

        // Moving to RETUR leaves no message rows, so the earlier message is gone.
        assertTrue(logic.setStatusToBean(bean(1, KitchenDroidStatus.RETUR), "bucatarie"));
        assertEquals("0", TestDb.value("select count(*) from messages"));
    }

    @Test
    public void statusOverrideReplacesTheDefaultTransition() throws SQLException {
        sale(1, 1, 1, 5, KitchenDroidStatus.DELIVERED);
        // Device inapoi has no section or location entries. Its override sends DELIVERED to RETUR
        // instead of back to NEW.
        config("inapoi", null, null).statusOverrides.put(KitchenDroidStatus.DELIVERED, KitchenDroidStatus.RETUR);

        assertTrue(logic.setStatusToBean(bean(1, KitchenDroidStatus.DELIVERED), "inapoi"));
        // 3 is the stored code for RETUR.
        assertEquals("3", TestDb.value("select status from productie_new where id = 1"));
    }

    @Test
    public void getKitchenOrdersGroupsPerOrderAfterMovingOnOldItems() throws SQLException {
        // Sale 3 is 180 minutes old, past the 120 minute alert. The call moves it on to DELIVERED
        // (2), so it no longer appears among the NEW items.
        sale(1, 3, 1, 5, KitchenDroidStatus.NEW);
        sale(2, 1, 1, 5, KitchenDroidStatus.NEW);
        sale(3, 1, 1, 180, KitchenDroidStatus.NEW);
        sale(4, 3, 1, 4, KitchenDroidStatus.NEW);

        Iterator<OrderGroup> groups = logic.getKitchenOrders("bucatarie").iterator();
        OrderGroup first = groups.next();
        assertEquals(1, first.idOrder);
        assertEquals(Arrays.asList(2), ids(first.sales));
        // The text holds the opendate, table, location, waiter, the order details with the doubled
        // space collapsed, the address, the client, the first phone, the order number and the
        // protocol flag. The blank second phone adds nothing.
        assertEquals("01.12.2026 12:30 Masa 1 Salon Ana Ilie fara ceapa Str. Lunga 3 Maria 0722 Nr. 1 Protocol", first.detaliiLivrare);
        OrderGroup second = groups.next();
        assertEquals(Arrays.asList(1, 4), ids(second.sales));
        // Order 3 has no client, address or protocol, so its text is only the time, table,
        // location, waiter and number.
        assertEquals(DateFormats.timeFormat.format(second.sales.get(0).orderDate) + " Masa 1 Salon Ion Pop Nr. 3", second.detaliiLivrare);
        assertEquals("2", TestDb.value("select status from productie_new where id = 3"));
    }

    /**
     * The 30 second limit fails the test instead of letting it hang if a call keeps looping on the
     * failing database.
     */
    @Test(timeout = 30000)
    public void getKitchenOrdersEndsWhenTheDatabaseFails() throws SQLException {
        sale(1, 1, 1, 5, KitchenDroidStatus.NEW);
        // Sale 2 is past the alert time, so getKitchenOrders tries to move it on and hits the
        // constraint added next.
        sale(2, 3, 1, 180, KitchenDroidStatus.NEW);

        // avansarea articolului vechi esueaza: comenzile vin asa cum sunt, o singura data
        TestDb.exec("alter table productie_new add constraint nelivrat check (status <> 2)");
        // The finally blocks restore the schema even when an assertion fails, so the later steps
        // and tests see normal tables.
        try {
            assertEquals(2, logic.getKitchenOrders("bucatarie").size());
        } finally {
            TestDb.exec("alter table productie_new drop constraint nelivrat");
        }
        // fara ospatar comenzile raman afara; cand articolele nu se pot citi raspunsul e null
        TestDb.exec("alter table users rename to users_x");
        try {
            assertEquals(0, logic.getKitchenOrders("bucatarie").size());
        } finally {
            TestDb.exec("alter table users_x rename to users");
        }
        TestDb.exec("alter table servire rename to servire_x");
        try {
            assertNull(logic.getKitchenOrders("bucatarie"));
        } finally {
            TestDb.exec("alter table servire_x rename to servire");
        }
    }

    @Test
    public void addSaleBeanNoCommitShowsTheSaleAsNewAfterTheCommit() throws SQLException {
        // This bare sale has no productie_new row until addSaleBeanNoCommit adds one. The commit
        // is left to the caller and done here on the shared DatabaseManager connection.
        TestDb.exec("insert into sales (id, id_order, id_product) values (9, 1, 1)");

        logic.addSaleBeanNoCommit(9);
        DatabaseManager.getInstance().commit();
        List<SaleBean> beans = logic.getKitchenBeans("bucatarie");
        // Product 1 and order 1 place the sale in Bucatarie and Salon, so it passes bucatarie's
        // filters.
        assertEquals(1, beans.size());
        assertEquals(KitchenDroidStatus.NEW, beans.get(0).status);
    }

    @Test
    public void aReturnMessageShowsFirstAsReturWithNegativeQuantity() throws SQLException {
        sale(1, 3, 1, 5, KitchenDroidStatus.NEW);
        long saleDate = System.currentTimeMillis() - 60000;

        // A return of quantity 2 for order 1 is listed with status RETUR and quantity -2.0. Its
        // group comes before order 3, which holds sale 1.
        logic.addMessageOnChannel(1, 1, "Pizza Margherita", 2, 1, "fara ceapa", saleDate, saleDate, "Fel 1");
        DatabaseManager.getInstance().commit();
        Iterator<OrderGroup> groups = logic.getKitchenOrders("bucatarie").iterator();
        SaleBean retur = groups.next().sales.get(0);
        assertEquals(Arrays.<Object>asList(1, KitchenDroidStatus.RETUR, -2.0, "Pizza Margherita", "fara ceapa"),
                Arrays.asList(retur.idOrder, retur.status, retur.quantity, retur.product, retur.options));
        // saleDate keeps exactly the millisecond value passed in.
        assertEquals(new Date(saleDate), retur.saleDate);
        assertEquals(3, groups.next().idOrder);
    }

    @Test
    public void returnMessagesGoToDevicesWhoseSectionAndLocationMatch() throws SQLException {
        // The four devices have no filters, section Bar only, location Terasa only, and Bucatarie
        // with Salon.
        config("r-toate", null, null);
        config("r-bar", "Bar", null);
        config("r-terasa", null, "Terasa");
        config("r-bucatarie-salon", "Bucatarie", "Salon");

        // A return for product 1 (Bucatarie) in order 1 (a Salon table) reaches only the
        // unfiltered device and the matching one. The r- prefix leaves bucatarie out of the check.
        logic.addMessageOnChannel(1, 1, "Pizza Margherita", 1, 1, "", 0, 0, "");
        DatabaseManager.getInstance().commit();
        // string_agg with order by gives a fixed, sorted receiver list to compare.
        assertEquals("r-bucatarie-salon,r-toate", TestDb.value(
                "select string_agg(receiver, ',' order by receiver) from messages where receiver like 'r-%'"));
    }
}
