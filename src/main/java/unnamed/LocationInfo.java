package unnamed;

/**
 * Id and name of one locatii row, filled in by the DataServices location lookups.
 */
public class LocationInfo {

    public int id;

    public String name;
}
