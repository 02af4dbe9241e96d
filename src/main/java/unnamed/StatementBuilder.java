package unnamed;

/**
 * Un DAO care isi pregateste instructiunile pe conexiunea lui.
 */
public interface StatementBuilder {

    /**
     * Takes no connection argument: each implementation uses the connection it already holds.
     */
    void buildPreparedStatements();
}
