/*
 * Builds receipt and invoice text with printer control sequences and sends it as raw bytes to a
 * javax.print service. The constructor chooses the service once, and each instance keeps it.
 * printBon and printFactura put together a list of pages and hand it to a PrintJobThread, which
 * calls print on another thread. print then sends each page through printSingleJob as its own job.
 * Subclasses change only the control sequences, by overriding the font-selection and autocutter
 * getters, and keep the receipt layout.
 */
package ro.ixsanix.print.printers;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

import unnamed.AppLogger;
import unnamed.DeviceRequestHelper;
import unnamed.NumberParser;
import unnamed.PrintItem;
import unnamed.PrintJobThread;
import unnamed.PrinterConfigurator;
import unnamed.Settings;

/**
 * Tiparitor de text pe javax.print (serviciul din setarea printerName, altfel cel implicit);
 * secventele de control sunt Epson ESC/P (LX-300).
 */
public class AsciiPrinter {

    /**
     * Pages go out as byte arrays; the AUTOSENSE flavor leaves it to the service to work out the
     * data format.
     */
    protected DocFlavor flavor = DocFlavor.BYTE_ARRAY.AUTOSENSE;

    /**
     * Stays null when no service has the configured name and there is no default service.
     */
    protected PrintService printService;

    protected PrintRequestAttributeSet attributeSet = new HashPrintRequestAttributeSet();

    public AsciiPrinter() {
        String printerName = Settings.getInstance().getSetting("printerName", null);
        // The loop does not stop at a match, so when several services share the name the last one
        // wins; a null printerName matches none.
        for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
            if (service.getName().equals(printerName)) {
                printService = service;
            }
        }
        if (printService == null) {
            printService = PrintServiceLookup.lookupDefaultPrintService();
        }
    }

    /**
     * Bonul: antet si logo, masa, vanzator, ora tiparirii, o linie pe articol (eticheta si pret) cu
     * subarticolele sub ea, totalul preturilor si mesajul.
     */
    public String printBon(Vector<PrintItem> items, String vanzator, boolean copie, String unitateVanzare, String mesaj, String masa, int idPrinter, String timpTiparire, String headerText, boolean zstampila, String logo, String exitVerticalFeed, String exitHorizontalFeed) {
        // The receipt start sequence comes first so the header, lines and items use that font
        // until the stop sequence after the items.
        StringBuilder bon = new StringBuilder(getBonStartFontSelection());
        bon.append(headerText).append('\n').append(logo).append('\n');
        bon.append("Masa: ").append(masa).append('\n');
        bon.append("Vanzator: ").append(vanzator).append('\n');
        bon.append(timpTiparire).append('\n');
        // Only the top-level item prices are added up, so sub-items never change the total.
        double total = 0;
        for (PrintItem item : items) {
            bon.append(item.getLabel()).append("  ").append(item.price).append('\n');
            for (PrintItem subItem : item.subItems) {
                bon.append("  ").append(subItem.getLabel()).append('\n');
            }
            // Accepts comma or dot decimals, so "12,50" and "3.00" add up to 15.5 and print as
            // "TOTAL: 15.50"; a non-numeric price throws before anything is printed.
            total += NumberParser.parseAmount(item.price);
        }
        bon.append(getBonStopFontSelection());
        bon.append(getTotalStartFontSelection()).append("TOTAL: ").append(DeviceRequestHelper.formatAmount(total))
                .append(getTotalStopFontSelection()).append('\n');
        // The autocutter sequence goes last so the cut falls after the message; the base class
        // adds nothing here.
        bon.append(mesaj).append('\n').append(getAutocutterSequence());
        Vector<String> pages = new Vector<String>();
        pages.add(bon.toString());
        // Printing is asynchronous: the text is returned at once, and print errors are only
        // logged, never reported back here.
        new PrintJobThread(this, pages).start();
        return bon.toString();
    }

    public void printFactura(String content, int copies) {
        Vector<String> pages = new Vector<String>();
        // A copies value of zero or less gives an empty page list, so the thread prints nothing.
        for (int i = 0; i < copies; i++) {
            pages.add(content);
        }
        new PrintJobThread(this, pages).start();
    }

    /**
     * Pages are sent in list order, each as its own print job.
     */
    public void print(Vector<String> pages) {
        for (String page : pages) {
            printSingleJob(page);
        }
    }

    protected void printSingleJob(String pageContent) {
        try {
            // Uses the encoding held by PrinterConfigurator at the time of printing; an
            // unsupported name is logged and that page is skipped.
            SimpleDoc doc = new SimpleDoc(pageContent.getBytes(PrinterConfigurator.encoding), flavor, null);
            DocPrintJob job = printService.createPrintJob();
            try {
                job.print(doc, attributeSet);
            } catch (PrintException ex) {
                // A failed job is only logged, so the remaining pages of the list are still sent.
                AppLogger.error(this, ex);
            }
        } catch (UnsupportedEncodingException ex) {
            AppLogger.error(this, ex);
        }
    }

    protected String getBonStartFontSelection() {
        return "\u001bE";
    }

    protected String getBonStopFontSelection() {
        return "\u001bF";
    }

    public String getTotalStartFontSelection() {
        return "\u001bW1";
    }

    public String getTotalStopFontSelection() {
        return "\u001bW0";
    }

    protected String getAutocutterSequence() {
        return "";
    }
}
