package unnamed;

/**
 * Fields of one orders row, filled by DataServices.findOrder; table, user and idClient hold ids.
 */
public class OrderRecord {

    public int id;

    public int table;

    public int user;

    public int idClient;

    public String detalii;

    public String adresaLivrare;

    public boolean protocol;
}
