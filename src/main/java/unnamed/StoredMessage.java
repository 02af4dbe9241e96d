package unnamed;

/**
 * Un mesaj pastrat in tabela messages.
 */
public class StoredMessage {

    /**
     * Public fields with no checks; id stays 0 until assigned.
     */
    public int id;

    public String content;
}
