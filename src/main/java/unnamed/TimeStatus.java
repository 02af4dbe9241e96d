/*
 * Integer levels of item lateness: a warning level and a higher critical level.
 */
package unnamed;

public class TimeStatus {

    public static final int WARNING = 2;

    public static final int CRITICAL = 3;
}
