package unnamed;

/**
 * Ascultator al productiei.
 */
public interface ProductieListener {
}
