/*
 * Runs PrinterConfigurator on the shared settings when constructed, and turns invoice printing
 * into a no-op.
 */
package ro.ixsanix.print.printers.epson;

import ro.ixsanix.print.printers.AsciiPrinter;

import unnamed.PrinterConfigurator;
import unnamed.Settings;

public class LX300 extends AsciiPrinter {


    public LX300() {
        PrinterConfigurator.configure(Settings.getInstance());
    }

    @Override
    public void printFactura(String content, int copies) {
    }
}
