package unnamed;

/**
 * Parses amounts written with comma or dot decimals; other text throws NumberFormatException.
 */
public class NumberParser {

    /** Ex: "12.50" sau "12,50" -> 12.5 */
    public static double parseAmount(String amount) {
        return Double.parseDouble(amount.trim().replace(',', '.'));
    }
}
