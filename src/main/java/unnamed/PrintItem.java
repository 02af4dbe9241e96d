package unnamed;

import java.util.Vector;

/**
 * Un articol de tiparit; subarticolele (ex: un topping pe pizza lui) apar pe liniile lui.
 */
public class PrintItem {

    public String label;

    public String prefix;

    public String price;

    public String lastLine;

    public int groupId;

    public Vector<Integer> parentIds;

    public Vector<PrintItem> subItems = new Vector<PrintItem>();

    public String getLabel() {
        return label;
    }

    public void merge(PrintItem item) {
        // Merged items only print as lines; their price never reaches the bon total.
        subItems.add(item);
    }
}
