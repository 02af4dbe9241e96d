package unnamed;

/**
 * Cheile unui mesaj de retur.
 */
public enum MessageKey {
    RETUR_HEADER, ID_ORDER, PRODUCT_QTY, PRODUCT_NAME, OPTIUNI_PREPARARE, ORDER_DATE, SALE_DATE, SERVIRE
}
