/*
 * Prints each page as raw bytes in the charset named by the chineseEncoding setting, which the
 * constructor reads once. It reuses the flavor, print service and attributes it inherits.
 */
package ro.ixsanix.print.printers.epson;

import java.io.UnsupportedEncodingException;

import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.SimpleDoc;

import unnamed.AppLogger;
import unnamed.Settings;

public class ChineseTMU220 extends TMU220 {

    private String encoding;

    public ChineseTMU220() {
        encoding = Settings.getInstance().getSetting("chineseEncoding", null);
    }

    @Override
    protected final void printSingleJob(String pageContent) {
        AppLogger.info(this, "NOTA " + pageContent);
        try {
            // An unsupported charset name is logged and the page is dropped. Print errors are
            // logged as well, and nothing is rethrown.
            SimpleDoc doc = new SimpleDoc(pageContent.getBytes(encoding), flavor, null);
            DocPrintJob job = printService.createPrintJob();
            try {
                job.print(doc, attributeSet);
            } catch (PrintException ex) {
                AppLogger.error(this, ex);
            }
        } catch (UnsupportedEncodingException ex) {
            AppLogger.error(this, ex);
        }
    }
}
