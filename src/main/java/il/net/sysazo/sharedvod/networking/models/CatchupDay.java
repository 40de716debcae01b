/*
 * Groups the catch-up programs of one calendar day. It formats the day as a weekday name followed
 * by dd/MM, and can test whether an EPG start time in epoch seconds falls on the same day.
 */
package il.net.sysazo.sharedvod.networking.models;

import il.velriza.tricom.networking.Pojo.Program;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CatchupDay {

    private Date date;
    private ArrayList<Program> programs;
    private final SimpleDateFormat dayNameFormat;
    private final SimpleDateFormat dateFormat;

    public ArrayList<Program> getPrograms() {
        return programs;
    }

    public CatchupDay(Date date) {
        this.date = date;
        programs = new ArrayList<>();
        // The weekday name is formatted in the Hebrew locale with a calendar for that locale,
        // while the dd/MM part uses the device's default locale.
        Locale locale = new Locale("he", "IL");
        dayNameFormat = new SimpleDateFormat("EEEE", locale);
        dateFormat = new SimpleDateFormat("dd/MM", Locale.getDefault());
        dayNameFormat.setCalendar(Calendar.getInstance(locale));
    }

    public Date getDate() {
        return date;
    }

    public void addProgram(Program programItem) {
        programs.add(programItem);
    }

    /**
     * Produces the weekday name, a space, then day and month, e.g. a fifth of March gives the name
     * followed by "05/03".
     */
    public String getFormattedDate() {
        return String.format("%s %s", dayNameFormat.format(date), dateFormat.format(date));
    }

    /**
     * The argument is epoch seconds and is multiplied by 1000 to get milliseconds. Both dates are
     * compared by year and day-of-year in the default time zone, so two instants on the same local
     * calendar day match whatever their times.
     */
    public boolean isFromSameDay(long epgItemEpgStartTime) {

        Calendar fromCalendar = Calendar.getInstance();
        Calendar epgCalendar = Calendar.getInstance();

        fromCalendar.setTime(new Date(epgItemEpgStartTime * 1000L));
        epgCalendar.setTime(date);

        return (

                fromCalendar.get(Calendar.YEAR) == epgCalendar.get(Calendar.YEAR) &&
                        fromCalendar.get(Calendar.DAY_OF_YEAR) == epgCalendar.get(Calendar.DAY_OF_YEAR)
        );
    }
}
