package unnamed;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.Date;

/**
 * Date helpers in the default time zone: the start of today, a same-calendar-day test, and adding
 * minutes.
 */
public class DateUtils {

    /** Inceputul zilei curente. */
    public static Timestamp today() {
        return Timestamp.valueOf(LocalDate.now().atStartOfDay());
    }

    public static boolean isSameDay(Timestamp first, Timestamp second) {
        return first.toLocalDateTime().toLocalDate().equals(second.toLocalDateTime().toLocalDate());
    }

    public static Date addMinutes(Date date, int minutes) {
        // The long constant keeps the product in long arithmetic; 90 minutes adds 5,400,000 ms.
        return new Date(date.getTime() + minutes * 60000L);
    }
}
