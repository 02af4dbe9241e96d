/*
 * Carries a waiter's display name as a single public field.
 */
package unnamed;

public class WaiterInfo {

    public String name;
}
