/*
 * Checks three rules without a backend: navigators receive distinct ids and are found again by
 * them, Thai dates use the Buddhist year, and prices are formatted with size spans on parts of the
 * text.
 */
package com.zalrivio.cj.custom.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.text.style.RelativeSizeSpan;

import com.zalrivio.cj.fragment.navigator.BaseNavigator;
import com.zalrivio.cj.fragment.navigator.ViewPagerNavigator;
import com.zalrivio.cj.graphics.PriceSpannableString;
import com.zalrivio.cj.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules browsing rests on. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingRulesTest {

	@Test
	public void navigatorsMadeTogetherKeepTheirOwnIds() {
		ViewPagerNavigator first = new ViewPagerNavigator(RuntimeEnvironment.getApplication());
		ViewPagerNavigator second = new ViewPagerNavigator(RuntimeEnvironment.getApplication());
		// getInstance must return the very object made under each id, so two navigators created
		// back to back neither share nor overwrite an id.
		assertSame(first, BaseNavigator.getInstance(RuntimeEnvironment.getApplication(), first.getId()));
		assertSame(second, BaseNavigator.getInstance(RuntimeEnvironment.getApplication(), second.getId()));
	}

	@Test
	public void thaiDatesUseTheBuddhistYear() {
		// The year is the Buddhist year, Gregorian plus 543, cut to two digits: 2015 + 543 = 2558
		// gives 58 and 2099 + 543 = 2642 gives 42, and day and month stay unpadded.
		assertEquals("7/3/58", StringUtil.formatThaiDate("2015-03-07"));
		assertEquals("31/12/42", StringUtil.formatThaiDate("2099-12-31"));
	}

	@Test
	public void pricesDropZeroCentsAndShrinkTheRest() {
		// A whole price drops its cents and carries a single half-size span, while 12.5 is padded
		// to two decimals and carries two spans.
		PriceSpannableString whole = new PriceSpannableString(RuntimeEnvironment.getApplication(), 45f);
		assertEquals("45 บ.", whole.toString());
		RelativeSizeSpan[] wholeSizes = whole.getSpans(0, whole.length(), RelativeSizeSpan.class);
		assertEquals(1, wholeSizes.length);
		assertEquals(0.5f, wholeSizes[0].getSizeChange(), 0f);

		PriceSpannableString cents = new PriceSpannableString(RuntimeEnvironment.getApplication(), 12.5f);
		assertEquals("12.50 บ.", cents.toString());
		RelativeSizeSpan[] centSizes = cents.getSpans(0, cents.length(), RelativeSizeSpan.class);
		assertEquals(0.65f, centSizes[0].getSizeChange(), 0f);
		assertEquals(0.769f, centSizes[1].getSizeChange(), 0f);
	}
}
