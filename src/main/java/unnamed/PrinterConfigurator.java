package unnamed;

import java.nio.charset.Charset;

public class PrinterConfigurator {

    /** Setul de caractere in care tiparitorul de baza trimite textul. */
    public static String encoding = Charset.defaultCharset().name();

    public static void configure(Settings settings) {
        // Takes effect only for pages printed afterwards; the name must be one String.getBytes
        // accepts.
        encoding = settings.getSetting("printerEncoding", Charset.defaultCharset().name());
    }
}
