package unnamed;

/**
 * Cheile filtrelor din NewProductieDao.loadProductieItems.
 */
public enum FilterKeys {
    CATEGORY, LOCATION, STATUS
}
