/*
 * Holds a table's name together with the id of its location.
 */
package unnamed;

public class TableRecord {

    public String tableName;

    public int locationId;
}
