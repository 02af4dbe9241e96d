package unnamed;

import java.util.Vector;

/**
 * Articolele unei comenzi, cu detaliile de livrare.
 */
public class OrderGroup {

    public int idOrder;

    public String detaliiLivrare;

    /**
     * Not initialized, so it is null until set.
     */
    public Vector<SaleBean> sales;
}
