package unnamed;

import java.text.SimpleDateFormat;

/**
 * Shared formats: day.month.year with 24-hour hour:minute, and hour:minute alone.
 */
public class DateFormats {

    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
}
