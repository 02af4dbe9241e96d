/*
 * Runs AsciiPrinter.print on a separate thread, so the caller returns at once; pages print in list
 * order.
 */
package unnamed;

import java.util.Vector;

import ro.ixsanix.print.printers.AsciiPrinter;

/**
 * Tipareste paginile pe un fir separat.
 */
public class PrintJobThread extends Thread {

    private AsciiPrinter printer;

    private Vector<String> pages;

    public PrintJobThread(AsciiPrinter printer, Vector<String> pages) {
        this.printer = printer;
        this.pages = pages;
    }

    @Override
    public void run() {
        printer.print(pages);
    }
}
