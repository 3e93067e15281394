package com.zalrivio.cj.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalrivio.cj.custom.data.Metadata;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.custom.data.PromotionList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonDtoConverterTest {

	@Test
	public void convertsAListReply() throws Exception {
		JSONObject reply = new JSONObject("{\"meta\": {\"limit\": 1, \"next\": \"/api/v1/promotion/?offset=1&limit=1&format=json\"},"
				+ " \"objects\": [{\"id\": 7, \"name\": \"Milk\", \"type\": {\"id\": 3}, \"redemption_point\": \"120\","
				+ " \"product_images\": [{\"url\": \"a.jpg\"}, {\"url\": \"b.jpg\"}]}]}");

		Metadata meta = JsonDtoConverter.convert(reply.optJSONObject("meta"), Metadata.class);
		PromotionList list = JsonDtoConverter.convert(reply, PromotionList.class);

		assertEquals("/api/v1/promotion/?offset=1&limit=1&format=json", meta.getNext());
		Promotion promotion = list.getPromotions()[0];
		assertEquals(7, promotion.getId());
		assertEquals("Milk", promotion.getName());
		assertEquals(3, promotion.getType().getId());
		assertEquals(120, promotion.getRedemptionPoint());
		assertEquals("b.jpg", promotion.getProductImages()[1].getUrl());
		// a field the reply lacks keeps its default
		assertNull(promotion.getEndDate());
		// the original JSON converts back to the same promotion
		assertEquals("Milk", JsonDtoConverter.convert(new JSONObject(promotion.getOriginalJSON()), Promotion.class).getName());
		assertNull(JsonDtoConverter.convert(reply.optJSONObject("nothing"), Metadata.class));
	}
}
