/*
 * Inlocuitor pentru biblioteca de utilitare a tabletelor: validari de text.
 */
package ro.deversoft.utils.noarch;

public class Validators {

    /** true pentru un text care nu e null si nu e gol */
    public static boolean correctString(String value) {
        return value != null && value.trim().length() > 0;
    }
}
