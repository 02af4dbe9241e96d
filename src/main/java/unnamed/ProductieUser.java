package unnamed;

/**
 * Utilizatorul unui rand de productie.
 */
public class ProductieUser {

    public String free1;

    public String login;

    public String userName;

    public boolean viewed;

    public int status;
}
