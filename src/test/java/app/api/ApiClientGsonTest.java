/*
 * Checks the date and number handling of the shared Gson that ApiClient hands out, by parsing
 * small JSON fragments. Empty or non-numeric number text must give null rather than throw.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class ApiClientGsonTest {

    private final Gson gson = ApiClient.getGson();

    @Test
    public void readsUnixSecondsAsNumberOrText() {
        // 1500000000 seconds must become 1500000000000 milliseconds, whether sent as a JSON number
        // or a string.
        assertEquals(1500000000000L, gson.fromJson("1500000000", Date.class).getTime());
        assertEquals(1500000000000L, gson.fromJson("\"1500000000\"", Date.class).getTime());
    }

    @Test
    public void readsEachDatePatternWhole() throws Exception {
        // Months count from zero, so 11 is December, giving 31 Dec 2020 13:45:10 in the default
        // zone.
        Date date = new GregorianCalendar(2020, 11, 31, 13, 45, 10).getTime();
        for (String pattern : ApiClient.dateFormats) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            String text = format.format(date);
            // Each pattern formats the date, and Gson must parse the text back to what
            // SimpleDateFormat reads; the pattern serves as the failure message.
            assertEquals(pattern, format.parse(text), gson.fromJson("\"" + text + "\"", Date.class));
        }
    }

    @Test
    public void readsNumbersLeniently() {
        assertEquals(2.5, gson.fromJson("2.5", Double.class), 0);
        assertEquals(2.5, gson.fromJson("\"2.5\"", Double.class), 0);
        assertNull(gson.fromJson("\"\"", Double.class));
        assertNull(gson.fromJson("\"n/a\"", Double.class));
    }
}
