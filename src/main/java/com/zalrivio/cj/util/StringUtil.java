package com.zalrivio.cj.util;

import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	/**
	 * Shared and uses the default locale. NumberFormat is not synchronized, so call these methods
	 * from one thread.
	 */
	private static NumberFormat numberFormat = NumberFormat.getInstance();

	static {
		numberFormat.setMaximumFractionDigits(2);
		numberFormat.setMinimumFractionDigits(2);
	}

	/**
	 * Expects year-month-day, for example "2015-03-07" gives "7/3/58".
	 */
	public static String formatThaiDate(String date) {
		String[] temp = date.split("-");
		// Buddhist era year, shown with two digits
		int year = Integer.valueOf(temp[0]) + 543;
		// For example, "03" becomes 103 - 100 = 3.
		int month = Integer.valueOf("1" + temp[1]) - 100;
		int day = Integer.valueOf("1" + temp[2]) - 100;
		return day + "/" + month + "/" + (year+"").substring(2);
	}

	/**
	 * The amount of a coupon named like "1,000 บาท": the suffix and grouping commas are removed
	 * and the rest trimmed. A name that is then not a whole number gives 0.
	 */
	public static int getCouponPrice(String name) {
		try {
			return Integer.parseInt(name.replace("บาท", "").replace(",", "").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * For example, 12 gives "12" and 12.5 gives "12.50". Only a "." decimal separator in the default
	 * locale gets stripped.
	 */
	public static String getCurrencyText(float amount) {
		String amountText = numberFormat.format(amount);
		Matcher matcher = Pattern.compile("\\.00$").matcher(amountText);
		return matcher.replaceAll("");
	}
}
