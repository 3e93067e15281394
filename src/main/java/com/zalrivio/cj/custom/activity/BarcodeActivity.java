/*
 * Shows a full-screen barcode with a title and captions taken from the launching intent's extras.
 * onCreate reads the extras, applies the optional flags, then asks generateBarcode for a bitmap
 * and fills the views. generateBarcode picks a ZXing writer, encodes the text into a BitMatrix of
 * the configured size, and copies that matrix into an ARGB bitmap one pixel at a time.
 */
package com.zalrivio.cj.custom.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.EAN13Writer;
import com.zalrivio.cj.CJConstants;
import com.zalrivio.cj.R;

public class BarcodeActivity extends FragmentActivity {
	
	// View
	private ImageView imvBarcode;
	private TextView tvwTitle;
	private TextView tvwCaption;
	private TextView tvwCaptionLine2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_barcode);
		getActionBar().hide();
		
		imvBarcode = (ImageView) findViewById(R.id.imvBarcode);
		tvwTitle = (TextView) findViewById(R.id.tvwTitle);
		tvwCaption = (TextView) findViewById(R.id.tvwCaption);
		tvwCaptionLine2 = (TextView) findViewById(R.id.tvwCaptionLine2);
		
		// Only title, barcode_text and caption are read unconditionally; id, ean13 and
		// hide_barcode are checked with containsKey and keep their defaults when absent.
		Bundle extra = getIntent().getExtras();
		String title = extra.getString("title");
		String barcodeText = extra.getString("barcode_text");
		String caption = extra.getString("caption");
		// Defaults to empty so the caption shows unchanged when no id extra is passed.
		String id = "";
		
		boolean isEan13 = false;
		
		if (extra.containsKey("id")) {
			id = extra.getString("id");
		}
		if (extra.containsKey("ean13")) {
			isEan13 = extra.getBoolean("ean13");
		}
		// Only visibility changes here; the barcode is still generated and set on the hidden view
		// below.
		if (extra.containsKey("hide_barcode") && extra.getBoolean("hide_barcode")) {
			imvBarcode.setVisibility(View.GONE);
		}
		
		String captionLine2 = extra.getString("caption_line2");
		
		if (caption == null) {
			finish();
		}
		
		Bitmap bitmap = generateBarcode(isEan13, barcodeText);
		imvBarcode.setImageBitmap(bitmap);
		tvwTitle.setText(title);
		// The id is joined straight onto the caption with no separator, e.g. caption "No. " and id
		// "42" give "No. 42".
		tvwCaption.setText(caption + id);
		tvwCaptionLine2.setText(captionLine2);
	}
	
	/**
	 * When ean13 is true the value is encoded as EAN-13, otherwise as Code 128. Each writer is
	 * passed its own format. Returns null if encoding throws WriterException.
	 */
	private Bitmap generateBarcode(boolean ean13, String barcodeText) {
		
		Writer codeWriter;
		if (!ean13) {
			codeWriter = new Code128Writer();
		} else {
			codeWriter = new EAN13Writer();
		}
		
		Bitmap myBitmap = null;
		try {
			
			BitMatrix byteMatrix = null;
			if (!ean13) {
				byteMatrix = codeWriter.encode(barcodeText, BarcodeFormat.CODE_128, CJConstants.BC_WIDTH, CJConstants.BC_HEIGHT);
			} else {
				byteMatrix = codeWriter.encode(barcodeText, BarcodeFormat.EAN_13, CJConstants.BC_WIDTH, CJConstants.BC_HEIGHT);
			}
			
			// The bitmap uses the same width and height constants that were passed to encode, so
			// the loops below cover exactly that requested area.
			myBitmap = Bitmap.createBitmap(CJConstants.BC_WIDTH, CJConstants.BC_HEIGHT, Bitmap.Config.ARGB_8888);
			
			for (int i = 0; i < CJConstants.BC_WIDTH; i++) {
				for (int j = 0; j < CJConstants.BC_HEIGHT; j++) {
					// Column i and row j of the matrix map to the same pixel; set bits become
					// black bars, clear bits white.
					myBitmap.setPixel(i, j, byteMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
				}
			}
			
		} catch (WriterException e) {
			e.printStackTrace();
		}
		
		return myBitmap;
	}
	
}
