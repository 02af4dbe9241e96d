package unnamed;

import java.util.Vector;

/**
 * Un rand (sau un grup de randuri) din tabela productie.
 */
public class ProductieItem {

    public int id;

    public String free1;

    public int platou;

    public int userId;

    public String dateText;

    public int orderId;

    public int sectionId;

    public int subcategoryId;

    public int productId;

    public double quantity;

    public String details;

    public int status;

    public String productName;

    public double value;

    /** id-urile randurilor unui grup */
    public Vector<Integer> productieIds;
}
