/*
 * Keeps one day both as a packed int and as padded two-digit day/month/year text, month first when
 * the platform country code is "US"; the no-arg constructor reads the current date, the int
 * constructor unpacks a stored one.
 */
package app.economy;

import app.core.GlobalContext;
import java.util.Date;

public class DateStamp {
	String text;
	int packed;

	public DateStamp() {
		Date d = new Date();
		setDate(d.getDate(), d.getMonth() + 1, d.getYear() - 100);
		packed = (d.getDate()) | (d.getMonth() + 1) << 8
				| (d.getYear() - 100) << 16;
	}

	private void appendPadded(StringBuffer buf, int v, boolean slash) {
		if (v < 10)
			buf.append('0');
		buf.append(v);
		if (slash) {
			buf.append('/');
		}
	}

	private void setDate(int d, int m, int y) {
		String c = GlobalContext.platform.getCountryCode();

		StringBuffer buf = new StringBuffer();

		if (c.equals("US")) {
			appendPadded(buf, m, true);
			appendPadded(buf, d, true);
		} else {
			appendPadded(buf, d, true);
			appendPadded(buf, m, true);
		}
		appendPadded(buf, y, false);
		text = buf.toString();
	}

	/**
	 * Unpacks the layout built by the no-arg constructor: day in bits 0–7, month in bits 8–15,
	 * two-digit year in bits 16–23.
	 */
	public DateStamp(int d) {
		packed = d;
		setDate(d & 0xff, (d & 0xff00) >> 8, (d & 0xff0000) >> 16);
	}

	public int getPacked() {
		return packed;
	}

	@Override
	public String toString() {
		return text;
	}
}
