/*
 * Displays the current campaign's brochure images in a zoomable WebView. onCreate leaves at once
 * unless the session, current campaign, brochure and image array all exist. The HTML template
 * asset is read once into a field. createHtml turns each image into an img tag and substitutes
 * them for the template's placeholder, and the result is loaded as UTF-8 HTML.
 */
package com.zalrivio.cj.custom.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.data.Image;
import com.zalrivio.cj.util.IOUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BrochureActivity extends FragmentActivity {
	
	private WebView wvwBrochure;
	
	private String template;
	
	/**
	 * readLine drops line terminators and lines are appended without them, so the template comes
	 * back as one line; on IOException whatever was read so far is returned, possibly empty.
	 */
	private String loadTemplate() {
		StringBuilder template = new StringBuilder();
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
		try {
			inputStream = getAssets().open("template.html");
			inputStreamReader = new InputStreamReader(inputStream);
			bufferedReader = new BufferedReader(inputStreamReader);
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				template.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closed from the outermost wrapper inward.
			IOUtil.close(bufferedReader);
			IOUtil.close(inputStreamReader);
			IOUtil.close(inputStream);
		}
		return template.toString();
	}
	
	/**
	 * Depends on template having been loaded first. Tags are concatenated with no separator and
	 * replace every {{images}} occurrence; an empty array simply removes the placeholder.
	 */
	private String createHtml(Image[] images) {
		StringBuilder builder = new StringBuilder();
		for (Image image : images) {
			builder.append(String.format("<img src='%s/%s' />", "http://shop.example", image.getUrl()));
		}
		return template.replace("{{images}}", builder.toString());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_brochure);
		getActionBar().hide();
		
		CJApplication application = (CJApplication) getApplication();
		
		// Each link of the chain is checked before the next is dereferenced, so a missing link
		// finishes the activity before any view is touched.
		if (application.getSession() == null || application.getSession().getCurrentCampaign() == null || application.getSession().getCurrentCampaign().getBrochure() == null || application.getSession().getCurrentCampaign().getBrochure().getImages() == null) {
			finish();
			return;
		}
		
		if (template == null) {
			template = loadTemplate();
		}
		
		wvwBrochure = (WebView) findViewById(R.id.wvwBrochure);
		wvwBrochure.getSettings().setBuiltInZoomControls(true);
		wvwBrochure.getSettings().setDisplayZoomControls(false);
		// Null base URL and history URL; the generated HTML is passed directly as data.
		wvwBrochure.loadDataWithBaseURL(null, createHtml(application.getSession().getCurrentCampaign().getBrochure().getImages()), "text/html", "utf-8", null);
		
	}
	
}
