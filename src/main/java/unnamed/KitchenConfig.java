package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import ro.deversoft.android.kitchendroid.KitchenDroidStatus;

/**
 * Configurarea unui device de bucatarie (tableta).
 */
public class KitchenConfig {

    public String deviceName;

    public Vector<String> sectionNames = new Vector<String>();

    public Vector<String> locationNames = new Vector<String>();

    /**
     * Statuses in document order; duplicates are kept.
     */
    public Vector<KitchenDroidStatus> visibleStatuses = new Vector<KitchenDroidStatus>();

    /** mesajul trimis la trecerea in status; %%user%% primeste id-ul utilizatorului comenzii */
    public Hashtable<KitchenDroidStatus, String> statusMessages = new Hashtable<KitchenDroidStatus, String>();

    /** intarzierea mesajului, in secunde */
    public Hashtable<KitchenDroidStatus, Integer> statusDelays = new Hashtable<KitchenDroidStatus, Integer>();

    /** statusul urmator propriu device-ului, in locul tranzitiei implicite */
    public Hashtable<KitchenDroidStatus, KitchenDroidStatus> statusOverrides = new Hashtable<KitchenDroidStatus, KitchenDroidStatus>();

    public int alertMinutes;

    public int warningAfter;

    public int criticalAfter;

    /**
     * From the details template attribute; null when there is no details element.
     */
    public String detailsTemplate;

    public boolean sortAscending;

    public boolean sortByDate;
}
