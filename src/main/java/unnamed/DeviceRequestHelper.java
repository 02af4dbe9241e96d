package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Formats amounts to two decimals, and fetches a device's XML configuration from a URL, streaming
 * it through a SAX handler.
 */
public class DeviceRequestHelper {

    /** Ex: 15.5 -> "15.50" */
    public static String formatAmount(double amount) {
        // Locale.US always gives a dot as separator, whatever the default locale.
        return String.format(Locale.US, "%.2f", amount);
    }

    /** Citeste configurarea XML a unui device de la adresa data si o trece prin task. */
    public static void submit(DeviceTask task, String address) throws IOException, SAXException {
        InputStream in = new URL(address).openStream();
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(in, task);
        } catch (ParserConfigurationException e) {
            // A parser setup error is wrapped as a SAXException, so callers handle only
            // IOException and SAXException.
            throw new SAXException(e);
        } finally {
            // The stream is closed even when parsing fails.
            in.close();
        }
    }
}
