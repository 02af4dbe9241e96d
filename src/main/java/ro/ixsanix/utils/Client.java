package ro.ixsanix.utils;

import java.util.Vector;

/**
 * Holds a client's name and phones; getTelefoane skips null or blank entries and trims the rest,
 * so [" 0722 ", null, "0744"] joined with ", " gives "0722, 0744".
 */
public class Client {

    public String name;

    public Vector<String> telefoane = new Vector<String>();

    /** Telefoanele completate, unite cu separatorul dat. */
    public String getTelefoane(String separator) {
        StringBuilder sb = new StringBuilder();
        for (String telefon : telefoane) {
            if (telefon != null && telefon.trim().length() > 0) {
                sb.append(sb.length() > 0 ? separator : "").append(telefon.trim());
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return name;
    }
}
