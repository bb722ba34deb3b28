package cn.lansabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.lansabex.tools.PictureUtil;
import cn.lansabex.tools.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	private static String daysAgo(int days, String time) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -days);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime()) + " " + time;
	}

	@Test
	public void orderTimesSayTodayYesterdayOrTheDate() {
		assertEquals("今天 08:05", Tools.getHistoryShowDate(daysAgo(0, "08:05:00")));
		assertEquals("昨天 23:59", Tools.getHistoryShowDate(daysAgo(1, "23:59:59")));
		assertEquals(daysAgo(2, "07:00"), Tools.getHistoryShowDate(daysAgo(2, "07:00:00")));
		assertEquals("下单时间 : 03月04日 05:06", Tools.getOrderTime("2026-03-04 05:06:07"));
		assertEquals("soon", Tools.getHistoryShowDate("soon"));
		assertEquals("", Tools.getHistoryShowDate(null));
	}

	@Test
	public void passwordsAndPhoneNumbersFollowTheirRules() {
		assertTrue(Tools.isPwd("abc123"));
		assertFalse(Tools.isPwd("123456"));
		assertFalse(Tools.isPwd("abcdef"));
		assertFalse(Tools.isPwd("ab12"));
		assertFalse(Tools.isPwd("abcdefgh123456789"));
		assertTrue(Tools.isMobileNO("13912345678"));
		assertFalse(Tools.isMobileNO("1391234567"));
		assertTrue(Tools.isPhone("0592-5550123"));
		assertTrue(Tools.isPhone("5550123"));
		assertFalse(Tools.isPhone("12345"));
		assertTrue(Tools.isEmpty("null"));
	}

	@Test
	public void thePacketCarriesItsPartsAndAReplyThatIsNotJsonIsAFailure() throws Exception {
		JSONObject packet = new JSONObject(Tools.getPacket("1", "D001", "1", "{\"messageid\":\"200010\"}", "mac"));
		assertEquals("D001", packet.getString("marked"));
		assertEquals("200010", packet.getJSONObject("data").getString("messageid"));
		assertEquals("{\"res_code\":\"00\"}", Tools.getStrJson("  {\"res_code\":\"00\"}\n"));
		assertEquals("-1", new JSONObject(Tools.getStrJson("<html>502</html>")).getString("res_code"));
		assertEquals("E10ADC3949BA59ABBE56E057F20F883E", Tools.Md5("123456"));
	}

	@Test
	public void onlyTheAppsOwnPicturesAreDeleted() throws Exception {
		File own = new File(PictureUtil.getAlbumDir(), "own.jpg");
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		assertTrue(own.createNewFile() && picked.createNewFile());
		PictureUtil.deleteTempFile(RuntimeEnvironment.getApplication(), own.getPath());
		PictureUtil.deleteTempFile(RuntimeEnvironment.getApplication(), picked.getPath());
		assertFalse(own.exists());
		assertTrue(picked.exists());
	}
}
