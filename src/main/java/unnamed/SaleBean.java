package unnamed;

import java.util.Date;

import ro.deversoft.android.kitchendroid.KitchenDroidStatus;

/**
 * Un articol de productie asa cum il vede tableta din bucatarie.
 */
public class SaleBean {

    public int idProductie;

    public int idOrder;

    public String product;

    public String options;

    public double quantity;

    public String servire;

    public KitchenDroidStatus status;

    public Date orderDate;

    public Date saleDate;

    public int timeStatus;

    public long millisSinceCreation;
}
