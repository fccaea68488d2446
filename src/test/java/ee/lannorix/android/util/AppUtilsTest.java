package ee.lannorix.android.util;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

	private static Date at(int day, int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(2024, Calendar.MARCH, day, hour, minute);
		return cal.getTime();
	}

	@Test
	public void feedDateWithoutTimeIsMidnightAndBadTextIsNull() {
		assertEquals(at(5, 0, 0), AppUtils.parseDateWithTime("", "05.03.2024"));
		assertNull(AppUtils.parseDateWithTime("19:05", "5 March"));
		assertNull(AppUtils.parseDateTime("05.03.2024"));
	}
}
