/*
 * Serves kitchen devices over the GSON RMI entity. Each device registers a KitchenConfig under its
 * host name, and its calls do the rest: they load the production rows that match the config's
 * sections, locations and visible statuses, group them per order with table, location, waiter and
 * client details, and advance their statuses. Return notices are kept as MessageQueue messages,
 * not database rows, and join the order view as negative-quantity beans with status RETUR. A
 * status change updates productie_new and may queue a delayed message for the user who placed the
 * order. The RMI calls that touch the database commit or roll back through the shared
 * DatabaseManager and then release it.
 */
package ro.ixsanix.productie;

import com.google.code.gsonrmi.Parameter;
import com.google.code.gsonrmi.annotations.RMI;
import com.google.code.gsonrmi.serializer.ExceptionSerializer;
import com.google.code.gsonrmi.serializer.ParameterSerializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.xml.sax.SAXException;

import ro.ixsanix.nomenclatura.Sectie;
import ro.ixsanix.productie.db.NewProductieDao;
import ro.ixsanix.utils.Client;
import ro.ixsanix.utils.messaging.db.MessengerDao;
import ro.deversoft.android.foodtablet.gsonserver.GSONEntity;
import ro.deversoft.android.kitchendroid.KitchenDroidStatus;
import ro.deversoft.utils.noarch.Validators;

import unnamed.AppLogger;
import unnamed.ClientServices;
import unnamed.DatabaseManager;
import unnamed.DataServices;
import unnamed.DateFormats;
import unnamed.DateUtils;
import unnamed.DbConnection;
import unnamed.DeviceRequestHelper;
import unnamed.DeviceTask;
import unnamed.FilterKeys;
import unnamed.KitchenConfig;
import unnamed.LocationInfo;
import unnamed.MessageKey;
import unnamed.MessageQueue;
import unnamed.NumberParser;
import unnamed.OrderGroup;
import unnamed.OrderRecord;
import unnamed.ProductieListener;
import unnamed.QueryExecutor;
import unnamed.SaleBean;
import unnamed.SectionService;
import unnamed.StoredMessage;
import unnamed.TableRecord;
import unnamed.TimeStatus;
import unnamed.UserDirectory;
import unnamed.WaiterInfo;

/**
 * Stiva noua de productie.
 */
public class NewProductieLogic extends GSONEntity { 
    
    private DatabaseManager dbManager;

    /**
     * Maps section names to ids and is filled by resolveSectionIds. Names that are not found are
     * not cached, so they are looked up again on the next call.
     */
    private Hashtable<String, Integer> sectionIds;
    
    private Hashtable<String, Integer> locationIds;
    
    /**
     * Keyed by the host name given to registerKitchenConfig and shared by all instances. The RMI
     * methods look up their device argument here.
     */
    private static Hashtable<String, KitchenConfig> kitchenConfigs = new Hashtable<String, KitchenConfig>();
    
    private static NewProductieLogic instance;

    private NewProductieLogic(String urlapp, String namespace, String secret, Integer keepAliveRate)
            throws InvocationTargetException, URISyntaxException {
        super(urlapp,namespace, secret,keepAliveRate);
        
        sectionIds = new Hashtable<String, Integer>();
        locationIds = new Hashtable<String, Integer>();
        
        dbManager = DatabaseManager.getInstance();
    }
    
    /**
     * Builds a new instance on every call, replacing the stored one. If construction fails, the
     * error is logged and the previous instance is returned, which is null the first time.
     */
    public static synchronized NewProductieLogic getFirstInstance(String urlapp, String namespace, String secret,Integer keepAliveRate) {
        try {
            instance = new NewProductieLogic(urlapp, namespace, secret, keepAliveRate);
        } catch (InvocationTargetException ex) {
            AppLogger.error(NewProductieLogic.class.getName(), ex);
        } catch (URISyntaxException ex) {
            AppLogger.error(NewProductieLogic.class.getName(), ex);
        }        
        return instance;
    }

    public static synchronized NewProductieLogic getInstance() {
        return instance;
    }

    @Override
    protected final Gson buildGson() {
        // Exceptions and RMI parameters use the gsonrmi serializers. Dates travel as text, with
        // underscores between the fields, down to milliseconds.
        return new GsonBuilder()
                .registerTypeAdapter(Exception.class,
                new ExceptionSerializer())
                .registerTypeAdapter(Parameter.class,
                new ParameterSerializer())
                .setDateFormat("yyyy_MM_dd_HH_mm_ss_SSS").create();
    }
    
    /**
     * Gets the dao bound to the current connection. If none is bound, it asks dbManager to create
     * one and looks again until one is returned.
     */
    private synchronized NewProductieDao getDao() {
        DbConnection connection = dbManager.getConnection();
        NewProductieDao dao = null;
        
        while (dao == null) {
            dao = (NewProductieDao) dbManager.getDao(
                    NewProductieDao.class, connection);
            if (dao == null) {
                dbManager.createDao(NewProductieDao.class.getName(), connection);
            }
        }
        return dao;
    }

    public void setProductieInterface(ProductieListener listener) {
    }
    
    public void addDevice(String name, String address) {
        try {
            DeviceTask task = new DeviceTask(this, name);
            // I/O and XML parse errors from submitting the task are only logged.
            DeviceRequestHelper.submit(task, address);
        } catch (IOException e) {
            AppLogger.error(this, e);
        } catch (SAXException e) {
            AppLogger.error(this, e);
        }
    }
    
    /**
     * Interogheaza datele de configurare pentru un device.
     * @param deviceName
     */
    @RMI
    public KitchenConfig getKitchenConfiguration(String deviceName) {
        // Returns null for a device that never registered.
        return kitchenConfigs.get(deviceName);
    }
    
    @RMI
    public List<SaleBean> getKitchenBeans(String device) {
        KitchenConfig kitchenConfig = kitchenConfigs.get(device);
        AppLogger.warn(this, "getKitchenBeans for device "+device+" : sectii : "+kitchenConfig.sectionNames);
        // Returns null when the database query fails.
        return loadSaleBeans(kitchenConfig);
    }
    
    @RMI
    public Boolean setStatusToBean(SaleBean saleBean, String device) {
        // Commits on success. On SQLException it rolls back and returns false. The release runs in
        // both cases.
        try {
            KitchenConfig config = kitchenConfigs.get(device);
            applyStatus(saleBean, config);
            dbManager.commit();
            return true;
        } catch (SQLException e) {
            AppLogger.error(this, e);
            try {
                dbManager.rollback();
            } catch (SQLException ex) {
                AppLogger.error(this, e);
            }
            return false;
        } finally {
            dbManager.release();
        }
    }
    
    private void notifyStatus(int idProductie,
                              KitchenDroidStatus status,
                              KitchenConfig config) throws SQLException {
        NewProductieDao dao = getDao();
        // Finds the user of the order that owns this production row, joining productie_new through
        // sales to orders. idUser stays -1 when no row matches.
        String sql = "select orders.id_user from productie_new"
                + " inner join sales on sales.id = productie_new.id_sale"
                + " inner join orders on orders.id = sales.id_order"
                + " where productie_new.id = " + idProductie;
        int idUser = -1;

        ResultSet rs = QueryExecutor.executeQuery(sql, dao.statementFactory);
        try {
            if (rs.next()) {
                idUser = rs.getInt(1);
            }
        } finally {
            rs.close();
        }
        // A message is queued only for a positive user id, and only when the device config has
        // non-empty text for this status.
        if (idUser > 0) {
            String messageText = config.statusMessages.get(status);
            if (Validators.correctString(messageText)) {                
                // The delay is in seconds; e.g. a delay of 30 schedules the message 30,000 ms from
                // now.
                long time = System.currentTimeMillis()
                        + config.statusDelays.get(status).longValue() * 1000L;
                // The key is the device name, a dash and the status name, and %%user%% becomes the
                // numeric user id.
                String text = messageText.replace("%%user%%", String.valueOf(idUser));
                MessageQueue.getInstance().enqueue(config.deviceName+"-"+status.name(),
                                                   text,
                                                   time);
            }
        }
    }

    /**
     * Aplica noul status in baza de date. Daca device-ul nu are o regula
     * proprie pentru statusul curent, NEW trece in DELIVERED si orice alt
     * status trece in NEW.
     * @param saleBean
     * @param config
     * @throws SQLException
     */
    private void applyStatus(SaleBean saleBean,
            KitchenConfig config) throws SQLException {
        // Nothing commits here; setStatusToBean and getKitchenOrders commit or roll back around
        // it.
        KitchenDroidStatus status = saleBean.status;
        
        int idProductie = saleBean.idProductie;
        
        // For a return bean, idProductie holds the stored message id set by loadReturnBeans. So
        // the delete removes that return message, and productie_new is left as it is.
        if (status == KitchenDroidStatus.RETUR) {
            notifyStatus(idProductie, status, config);
            // sterge din mesaje
            MessengerDao dao = MessageQueue.getInstance().getDao();
            dao.deleteStatement.setInt(1, idProductie);
            dao.deleteStatement.execute();
            return;
        }
        
        KitchenDroidStatus newStatus;

        if (config.statusOverrides != null
                && config.statusOverrides.get(status) != null) {

            newStatus =
                    config.statusOverrides.get(status);

        } else if (status.equals(KitchenDroidStatus.NEW)) {

            newStatus = KitchenDroidStatus.DELIVERED;

        } else {

            newStatus = KitchenDroidStatus.NEW;
        }
        NewProductieDao dao = getDao();

        dao.updateStatusStatement.setInt(1, newStatus.getCode());
        dao.updateStatusStatement.setInt(2, idProductie);
        dao.updateStatusStatement.execute();
        // The user is notified of the status the row moves to, not the one it had.
        notifyStatus(idProductie, newStatus, config);
    }
    
    @RMI
    public Collection<OrderGroup> getKitchenOrders(String device) {
        // As in getKitchenBeans, the device must have registered a config.
        KitchenConfig kitchenConfig = kitchenConfigs.get(device);
        AppLogger.warn(this, "getKitchenOrders for device "+device+" : sectii : "+kitchenConfig.sectionNames);

        Map<Integer, OrderGroup> groups;
        Collection<OrderGroup> values;

        Vector<SaleBean> updateBeans = new Vector<SaleBean>();

        // Articolele peste alertMinutes sunt avansate automat, apoi lista se reincarca; bucla se
        // opreste cand nu mai ramane niciun articol peste limita, sau cand avansarea esueaza. Daca
        // statusurile vizibile includ statusul rezultat, bucla poate relua la nesfarsit.
        do {
            updateBeans.clear();
            List<SaleBean> beans = loadSaleBeans(kitchenConfig);
            // Dupa o eroare SQL lista e null, ca la getKitchenBeans.
            if (beans == null) {
                return null;
            }
            groups = Collections.synchronizedMap(new LinkedHashMap<Integer, OrderGroup>());
            // Return beans are grouped first, so an order with a pending return gets its group,
            // and its place in the map order, before the regular sales.
            List<SaleBean> returEntity = loadReturnBeans(device);
            for (SaleBean bean : returEntity) {
                groupSale(groups, bean, kitchenConfig);
            }
            for (SaleBean bean : beans) {
                groupSale(groups, bean, kitchenConfig);
            }

            values = groups.values();
            for (OrderGroup group : values) {
                for (SaleBean bean : group.sales) {
                    // Return beans are checked as well, and an over-limit one is notified and its
                    // message deleted. TimeUnit.convert truncates, so with alertMinutes 10 a sale
                    // 9 min 59 s old stays and one 10 min old is advanced. With alertMinutes 0,
                    // every bean is advanced on each pass.
                    int alertMinutes = kitchenConfig.alertMinutes;
                    long delta = new Date().getTime() - bean.saleDate.getTime();
                    boolean overLimit =
                            TimeUnit.MINUTES.convert(delta, TimeUnit.MILLISECONDS) >= alertMinutes;
                    if (overLimit) {
                        updateBeans.add(bean);
                    }
                }
            }
            // All the advances of one pass share a single commit.
            if (updateBeans.size() > 0) {
                try {
                    for (SaleBean bean : updateBeans) {
                        applyStatus(bean, kitchenConfig);
                    }
                    dbManager.commit();
                } catch (SQLException e) {

                    AppLogger.error(this, e);
                    // Articolele raman cum sunt in baza; o noua trecere ar esua la fel.
                    updateBeans.clear();
                    try {
                        dbManager.rollback();
                    } catch (SQLException ex) {
                        AppLogger.error(this, e);
                    }
                } finally {
                    dbManager.release();
                }
            }
        } while (updateBeans.size() > 0);
        // Returns the live values view of the map built in the last pass.
        return values;
    }

    private void groupSale(Map<Integer, OrderGroup> groups, SaleBean bean, KitchenConfig config) {
        int idOrder = bean.idOrder;
        // Only the first sale of an order builds the group and its details; later sales of the
        // same order are only appended.
        OrderGroup group = groups.get(idOrder);
        
        if (group == null) {
            group = new OrderGroup();
            group.sales = new Vector<SaleBean>();
            group.idOrder = idOrder;
            OrderRecord order = null;
            TableRecord table = null;
            LocationInfo location = null;
            WaiterInfo waiter = null;
            Client client = null;
            try {
                order = DataServices.getInstance().findOrder(idOrder);
                if (order == null) {
                    // If the order is not found, no group is stored and the sale is dropped; the
                    // next sale of that order tries again.
                    return;
                }
                table = DataServices.getInstance().findTable(order.table);
                location = DataServices.getInstance().findLocation(table.locationId);
                waiter = UserDirectory.getInstance().findWaiter(order.user);
                client = ClientServices.getInstance().findClient(order.idClient);
            } catch (SQLException e) {
                AppLogger.error(this, e);
                // Cautarile merg in ordine, deci fara ospatar a esuat comanda, masa, locatia sau
                // ospatarul: detaliile nu se pot completa si vanzarea ramane afara din grup.
                if (waiter == null) {
                    return;
                }
            } finally {
                // The commit and release run on every path, including the early returns.
                try {
                    dbManager.commit();
                } catch (SQLException e) {
                    AppLogger.error(this, e);
                }
                dbManager.release();
            }
            // If only the client lookup failed, waiter is set and the group is built with empty
            // client fields.
            String detTpl = config.detailsTemplate;

            // Orders from today show only the time, and older orders show the date and the time.
            String orderData = DateFormats.timeFormat.format(bean.orderDate);
            if (! DateUtils.isSameDay(new Timestamp(bean.orderDate.getTime()), DateUtils.today())) {
                orderData = DateFormats.dateTimeFormat.format(bean.orderDate);
            }
            detTpl = detTpl.replace("%%date%%", orderData);
            detTpl = detTpl.replace("%%table%%", table.tableName);
            detTpl = detTpl.replace("%%location%%", location.name);
            detTpl = detTpl.replace("%%waiter%%", waiter.name);
            detTpl = detTpl.replace("%%details%%", order.detalii);
            detTpl = detTpl.replace("%%delivery%%", order.adresaLivrare);
            detTpl = detTpl.replace("%%client_name%%", client != null ? client.toString() : "");
            detTpl = detTpl.replace("%%client_phone%%", client != null ? client.getTelefoane(", ") : "");
            detTpl = detTpl.replace("%%order_no%%", ""+order.id);
            detTpl = detTpl.replace("%%protocol%%", order.protocol ? "Protocol" : "");

            // Runs of whitespace, including line breaks from the template or the values, become
            // single spaces, e.g. "Table 4\n\n Terrace" becomes "Table 4 Terrace".
            detTpl = detTpl.replaceAll("\\s+", " ").trim();
            group.detaliiLivrare = detTpl;
            groups.put(idOrder, group);
        }
        group.sales.add(bean);
    }

    /**
     * Adauga comanda de productie in sistem.
     * @param idProductie 
     * @throws SQLException
     */
    public void addSaleBeanNoCommit(int idProductie) throws SQLException {

        // Inserts a productie_new row with status NEW; the caller owns the commit or rollback.
        NewProductieDao dao = getDao();

        dao.insertStatement.setInt(1, KitchenDroidStatus.NEW.getCode());
        dao.insertStatement.setInt(2, idProductie);
        dao.insertStatement.execute();
    }

    /**
     * Adauga mesaj de retur in lista mesajelor de devicuri.
     */
    public void addMessageOnChannel(int idSection, int idLocation,
            String productName, double quantity, int idOrder, String details,
            long orderDate, long saleDate, String servire) throws SQLException {

        // Every registered device is checked, so one return can be queued for several devices.
        for (String deviceId : kitchenConfigs.keySet()) {
            KitchenConfig config = kitchenConfigs.get(deviceId);
            
            boolean validSection = true;
            // verifica sectia
            Vector<Integer> kitchenSections = resolveSectionIds(config.sectionNames);
            // An empty resolved list means no section restriction. Unknown names are dropped, so a
            // config whose names all fail to resolve accepts every section; the location check
            // below works the same way.
            if (kitchenSections.size() > 0) {
                validSection = false;
                for (Integer id : kitchenSections) {
                    if (id.intValue() == idSection) {
                        validSection = true;
                        break;
                    }
                }
            }
            boolean validLocation = true;
            // verifica locatia
            Vector<Integer> kitchenLocations = resolveLocationIds(config.locationNames);
            if (kitchenLocations.size() > 0) {
                validLocation = false;
                for (Integer id : kitchenLocations) {
                    if (id.intValue() == idLocation) {
                        validLocation = true;
                        break;
                    }
                }
            }
            if (!validSection || !validLocation) {
                continue;
            }
            // este valida regula de routare, se poate scrie mesajul
            final Map<String, String> retur = Collections.synchronizedMap(new LinkedHashMap<String, String>());
            retur.put(MessageKey.RETUR_HEADER.toString(), "true");
            retur.put(MessageKey.ID_ORDER.toString(), String.valueOf(idOrder));
            retur.put(MessageKey.PRODUCT_QTY.toString(), String.valueOf(quantity));
            retur.put(MessageKey.PRODUCT_NAME.toString(), productName);
            retur.put(MessageKey.OPTIUNI_PREPARARE.toString(), details);
            retur.put(MessageKey.ORDER_DATE.toString(), String.valueOf(orderDate));
            retur.put(MessageKey.SALE_DATE.toString(), String.valueOf(saleDate));
            retur.put(MessageKey.SERVIRE.toString(), servire);

            // The RETUR_HEADER key is what loadReturnBeans later looks for in the stored text.
            final String messageText = MessageQueue.serialize(retur);

            // 1000 * 60 * 60 is 3,600,000 ms, one hour ahead of now.
            long dateMillis = System.currentTimeMillis() + 1000 * 60 * 60;

            MessageQueue.getInstance().enqueue(deviceId, messageText, dateMillis);
        }
    }
    
    /**
     * Scans the device's stored messages. Every message whose content contains the RETUR_HEADER
     * key text becomes a RETUR bean.
     */
    private static Vector<SaleBean> loadReturnBeans(String device) {
        Vector<SaleBean> beans = new Vector<SaleBean>();
        for (StoredMessage entity : MessageQueue.getInstance().loadMessages(device)) {
            if (entity.content.contains(MessageKey.RETUR_HEADER.toString())) {
                Hashtable<String, String> values = MessageQueue.deserialize(entity.content);
                SaleBean sale = new SaleBean();
                // idProductie takes the message id, which applyStatus uses to delete this message.
                sale.idProductie = entity.id;
                sale.idOrder = Integer.valueOf(values.get(MessageKey.ID_ORDER.toString()));
                double quantity = NumberParser.parseAmount(values.get(MessageKey.PRODUCT_QTY.toString()));
                // The quantity is negated, so a return of 2 shows as -2.
                sale.quantity = -quantity;
                sale.product = values.get(MessageKey.PRODUCT_NAME.toString());
                sale.options = values.get(MessageKey.OPTIUNI_PREPARARE.toString());
                long orderTime = Long.parseLong(values.get(MessageKey.ORDER_DATE.toString()));
                sale.orderDate = new Date(orderTime);
                long saleTime = Long.parseLong(values.get(MessageKey.SALE_DATE.toString()));
                sale.saleDate = new Date(saleTime);
                sale.status = KitchenDroidStatus.RETUR;
                beans.add(sale);
            }
        }
        return beans;
    }
    
    /**
     * Interogheaza comenzile din baza.
     */
    private List<SaleBean> loadSaleBeans(KitchenConfig config) {
        List<SaleBean> beans = null;
        
        // The section and location filters are added only when some names resolve. The status
        // filter is always added, and it is empty when the config lists no visible statuses.
        Hashtable<FilterKeys, Vector> filters = new Hashtable<FilterKeys, Vector>();
        
        Vector<Integer> kitchenSections = resolveSectionIds(config.sectionNames);
        if (kitchenSections.size() > 0) {
            filters.put(FilterKeys.CATEGORY, kitchenSections);
        }

        Vector<Integer> kitchenLocations = resolveLocationIds(config.locationNames);
        if (kitchenLocations.size() > 0) {
            filters.put(FilterKeys.LOCATION, kitchenLocations);
        }

        Vector<Integer> kitchenStatuses = new Vector<Integer>();
        for (KitchenDroidStatus status : config.visibleStatuses) {
            kitchenStatuses.add(status.getCode());
        }
        filters.put(FilterKeys.STATUS, kitchenStatuses);
        
        try {
            beans = getDao().loadProductieItems(dbManager.getConnection().connection,
                    filters, config.sortByDate, config.sortAscending);
        } catch (SQLException e) {
            AppLogger.error(this, e);
            return null;
        } finally {
            // The commit and release also run after a failed query, before null is returned.
            try {
                dbManager.commit();
            } catch (SQLException e) {
                AppLogger.error(this, e);
            }
            dbManager.release();
        }

        for (SaleBean bean : beans) {
            
            Date start = bean.saleDate;
            
            Date now = new Date();

            // CRITICAL is checked second and overwrites WARNING. With warningAfter 5 and
            // criticalAfter 10, a 7-minute-old sale is WARNING and a 12-minute-old one is
            // CRITICAL. Both tests require strictly after, so a sale exactly 5 minutes old stays
            // unmarked.
            if (now.after(DateUtils.addMinutes(start, config.warningAfter))) {
                bean.timeStatus = TimeStatus.WARNING;
            }
            if (now.after(DateUtils.addMinutes(start, config.criticalAfter))) {
                bean.timeStatus = TimeStatus.CRITICAL;
            }

            bean.millisSinceCreation = now.getTime() - bean.saleDate.getTime();
        }

        return beans;
    }
    
    /**
     * Checks the cache, then SectionService. The result follows the order of the names: a
     * duplicate name gives a duplicate id, and an unknown name is logged and skipped.
     */
    private synchronized Vector<Integer> resolveSectionIds(
            Vector<String> sectionNames) {
        
        Vector<Integer> ret = new Vector<Integer>();
        for (String sectionName : sectionNames) {
            Integer value = sectionIds.get(sectionName);
            if (value == null) {
                Sectie section = SectionService.getInstance().findByName(sectionName);
                if (section == null) {
                    AppLogger.warn(this, "sectie negasita : "+sectionName);
                    continue;
                }
                value = Integer.valueOf(section.getId());
                sectionIds.put(sectionName, value);
            }
            ret.add(value);
        }
        return ret;
    }
    
    /**
     * Works the same way as resolveSectionIds, but finds missing names through
     * DataServices.findLocationByName.
     */
    private synchronized Vector<Integer> resolveLocationIds(
            Vector<String> locationNames) {
        
        Vector<Integer> ret = new Vector<Integer>();
        for (String locationName : locationNames) {
            Integer value = locationIds.get(locationName);
            if (value == null) {
                LocationInfo location = DataServices.getInstance().findLocationByName(locationName);
                if (location == null) {
                    AppLogger.warn(this, "locatie negasita : "+locationName);
                    continue;
                }
                value = Integer.valueOf(location.id);
                locationIds.put(locationName, value);
            }
            ret.add(value);
        }
        return ret;
    }

    public static void registerKitchenConfig(String hostname, KitchenConfig config) {
        // A second registration for the same host name replaces the earlier config.
        kitchenConfigs.put(hostname, config);
    }
}
