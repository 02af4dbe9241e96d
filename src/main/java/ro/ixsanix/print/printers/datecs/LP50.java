/*
 * Prints an order ticket as a series of labels. First the items are grouped by group id, in the
 * order each group first appears. An item whose parent ids include the group opened most recently
 * is not listed on its own: it is folded into that group's last item, and the two prices are
 * added. Each remaining item then yields one or more pages filled from the conf/bon_lp50.txt
 * template, with two sub-item lines per page, and each page goes to its own PrintJobThread. The
 * font and autocutter overrides all return empty strings.
 */
package ro.ixsanix.print.printers.datecs;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import ro.ixsanix.print.printers.AsciiPrinter;
import ro.deversoft.utils.noarch.Validators;

import unnamed.AppLogger;
import unnamed.DeviceRequestHelper;
import unnamed.NumberParser;
import unnamed.PrintItem;
import unnamed.PrintJobThread;
import unnamed.ResourceReader;

public class LP50 extends AsciiPrinter {

    @Override
    public String printBon(Vector<PrintItem> items, String vanzator, boolean copie, String unitateVanzare, String mesaj, String masa, int idPrinter, String timpTiparire, String headerText, boolean zstampila, String logo, String exitVerticalFeed, String exitHorizontalFeed) {
        headerText = headerText.trim();
        Vector<PrintItem> allItems = new Vector<PrintItem>();
        // The LinkedHashMap's insertion order sets the print order: groups come out in the order
        // their first item arrived, and items within a group keep their arrival order.
        Map<Integer, Vector<PrintItem>> groupItems = Collections.synchronizedMap(new LinkedHashMap<Integer, Vector<PrintItem>>());
        // Holds the group id of the group created last, and changes only when a new group list is
        // made. Example: groups 3 and then 5 are opened, and a child whose parent ids are [3]
        // follows; lastGroup is still 5, so the child is not merged.
        int lastGroup = -1;
        boolean inserted = false;
        for (PrintItem item : items) {
            inserted = false;
            Vector<PrintItem> list;
            if (lastGroup != -1
                    && item.parentIds != null
                    && item.parentIds.size() > 0) {

                Integer foundParentId = -1;
                for (Integer parentId : item.parentIds) {
                    if (parentId == lastGroup) {
                        foundParentId = parentId;
                        break;
                    }
                }
                if (foundParentId != -1) {
                    list = groupItems.get(foundParentId);
                    // The parent is the last item already in that group's list; a group enters the
                    // map only together with its first item, so the list is not empty here.
                    PrintItem mainItem = list.get(list.size() - 1);
                    mainItem.merge(item);
                    // The prices are parsed as amounts, summed and written back as text through
                    // formatAmount, e.g. 12.50 and 3.00 give 15.50.
                    double newPrice = NumberParser.parseAmount(mainItem.price)
                            + NumberParser.parseAmount(item.price);
                    mainItem.price = DeviceRequestHelper.formatAmount(newPrice);
                    inserted = true;
                }
            }
            if (!inserted) {
                list = groupItems.get(item.groupId);
                if (list == null) {
                    list = new Vector<PrintItem>();
                    groupItems.put(item.groupId, list);
                    lastGroup = item.groupId;
                }
                list.add(item);
            }
        }
        for (Vector<PrintItem> group : groupItems.values()) {
            allItems.addAll(group);
        }
        
        // The item's one-based position among all items, shown on each of its pages as, e.g., "2 /
        // 5".
        int currentItemNo=1;
        for (PrintItem item : allItems) {
            Vector<String> lines = splitLines(item, ".");
            // fiecare produs se tipareste pe pagini de cate 2 linii de subarticole
            int page = 0;
            // splitLines intoarce mereu un multiplu de 2 linii (minim 2), deci se tipareste cel
            // putin o pagina si indicii page*2+1 raman in lista.
            while (lines.size() > (2 * page)) {
                try {
                    // The template is read again for every page. On IOException the page is logged
                    // and skipped, but page still advances, so the loop still ends.
                    String msg = ResourceReader.read("conf/bon_lp50.txt");
                    msg = msg.replace("%%adresa%%", logo + " " + headerText);



                    String linieProdus4 = " ";
                    if (Validators.correctString(item.lastLine)){
                        linieProdus4 = item.lastLine;
                    }
                    msg = msg.replace("%%linieprodus4%%", linieProdus4);
                    String linieProdus1;
                    if (page == 0){
                        String prefix = cleanText(item.prefix);
                        String label = cleanText(item.getLabel());
                        if (Validators.correctString(prefix)){
                            label = prefix + " " + label;
                        }
                        linieProdus1 = label;
                    } else {
                        // Pages after the first show a continuation marker instead of the product
                        // name, e.g. "CONTINUARE - pag 2 !!" on the second page.
                        linieProdus1 = "CONTINUARE - pag " +(page+1) +" !!";
                    }

                    msg = msg.replace("%%linieprodus1%%", linieProdus1);

                    String strCurrentItemNo = currentItemNo + " / " + allItems.size();
                    msg = msg.replace("%%telefon%%", exitHorizontalFeed + " : " + strCurrentItemNo );
                    // For a merged item the price here is the summed price, followed by the
                    // timpTiparire argument.
                    msg = msg.replace("%%total%%","Pret=" +item.price +" TOTAL=" +timpTiparire);
                    msg = msg.replace("%%idcomanda%%", unitateVanzare);
                                        
                    // Eticheta arata doua linii de subarticole pe pagina.
                    msg = msg.replace("%%linieprodus3%%", lines.get(page * 2));
                    msg = msg.replace("%%linieprodus2%%", lines.get(page * 2 + 1));
                    Vector<String> linesToPrint = new Vector<String>();
                    linesToPrint.add(msg);
                    // Each page is a separate single-entry job started on its own thread. printBon
                    // does not wait for these jobs and always returns an empty string.
                    new PrintJobThread(this, linesToPrint).start();
                } catch (IOException ex) {
                    AppLogger.error(this, ex);
                }
                page++;
            }

            currentItemNo++;
            
        }
        return "";
    }        

    /**
     * Uneste etichetele subarticolelor cu virgula in linii de cel mult 39 caractere, apoi
     * completeaza cu padding pana la un multiplu de 2.
     */
    private static Vector<String> splitLines(PrintItem item, String padding) {
        Vector<String> list = new Vector<String>();
        String currentString = null;
        String iLabel;
        // A new entry is added whenever the running length plus a comma plus the next trimmed
        // label would pass 39. Example: labels of 20, 15 and 10 characters: 20+1+15=36 opens no
        // entry, but 36+1+10=47 does, giving two entries. A single label longer than 39 still
        // becomes one entry.
        for (PrintItem subItem : item.subItems) {
            iLabel = subItem.getLabel().trim();
            if (currentString == null) {
                currentString = iLabel;
                list.add(currentString);
            } else {
                if (currentString.length() + 1 + iLabel.length()
                        > 39) {
                    currentString = iLabel;
                    list.add(currentString);
                } else {
                    currentString += "," + iLabel;
                }
            }
        }

        int linesCount = list.size() / 2;

        // Fara subarticole rezulta 2 linii de padding. Ex: 5 linii -> 3 blocuri, completate pana
        // la 6.
        if (linesCount == 0) {
            linesCount = 1;
        } else if (list.size() % 2 != 0) {
            linesCount++;
        }
        // When the count is already even, nothing is added; e.g. 4 entries give linesCount 2.
        if (list.size() < (linesCount * 2)) {
            for (int i = list.size(); i < (linesCount * 2); i++) {
                list.add(padding);
            }
        }
        return list;
    }

    /**
     * Removes slashes, vertical bars and backslashes, trimming before and after, e.g. " A/B|C "
     * becomes "ABC".
     */
    private static String cleanText(String label) {
        label = label.trim();
        label = label.replaceAll("/", "");
        label = label.replaceAll("\\|", "");
        label = label.replaceAll("\\\\", "");
        label = label.trim();
        return label;

    }

    @Override
    protected String getBonStopFontSelection() {
        return "";
    }

    @Override
    protected String getBonStartFontSelection() {
        return "";
    }

    @Override
    public String getTotalStopFontSelection() {
        return "";
    }

    @Override
    public String getTotalStartFontSelection() {
        return "";
    }

    @Override
    protected String getAutocutterSequence() {
        return "";
    }
}
