package ro.ixsanix.print.printers.epson;

import ro.ixsanix.print.printers.AsciiPrinter;

/**
 * Imprimanta de bonuri Epson TM-U220: aceleasi bonuri, secvente ESC/POS si taiere la final.
 */
public class TMU220 extends AsciiPrinter {

    @Override
    protected String getBonStartFontSelection() {
        return "\u001b!\u0000";
    }

    @Override
    protected String getBonStopFontSelection() {
        return "\u001b!\u0000";
    }

    @Override
    public String getTotalStartFontSelection() {
        return "\u001b!0";
    }

    @Override
    public String getTotalStopFontSelection() {
        return "\u001b!\u0000";
    }

    @Override
    protected String getAutocutterSequence() {
        return "\u001dV\u0001";
    }
}
