package ro.rallatro.android.taxiexpert;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The service's "/Date(millis+hhmm)/" dates, as the replies' readers take them. */
public class DateUtilsTest
{
	@Test
	public void aWesternOffsetIsTakenAwayLikeAnEasternOneIsAdded()
	{
		assertEquals(1600000000000L + 19800000L, DateUtils.parseJsonDate("/Date(1600000000000+0530)/").getTime());
		assertEquals(1600000000000L - 19800000L, DateUtils.parseJsonDate("/Date(1600000000000-0530)/").getTime());
	}
}
