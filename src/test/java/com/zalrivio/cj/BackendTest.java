package com.zalrivio.cj;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import backend.ShopBackend;

import com.zalrivio.cj.custom.activity.PromotionActivity;
import com.zalrivio.cj.custom.data.Campaign;
import com.zalrivio.cj.custom.data.Member;
import com.zalrivio.cj.params.LoginParam;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A test of the app against the backend stand-in, started afresh for each test. */
public abstract class BackendTest {

	protected ShopBackend backend;
	protected CJApplication app;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start();
		app = (CJApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected Campaign campaign(String id) {
		Backend.Result<Campaign> result = new Backend.Result<Campaign>();
		app.getWebService().getCampaignById(id, result);
		return result.await().data;
	}

	/** Opens a campaign's PromotionActivity, as a push or a link does, once its grid shows cells. */
	protected PromotionActivity openCampaign(String id) {
		Campaign campaign = campaign(id);
		app.getSession().getCampaignMap().put(campaign.getId(), campaign);
		PromotionActivity activity = Robolectric.buildActivity(PromotionActivity.class, new Intent(app, PromotionActivity.class)
				.putExtra("campaignId", campaign.getId()).putExtra("fromCategory", false).putExtra("campaign", campaign)).setup().get();
		Backend.await(() -> activity.findViewById(R.id.lsvRows) != null && ((GridView) activity.findViewById(R.id.lsvRows)).getChildCount() > 0);
		return activity;
	}

	/** Logs in through the web service, as LoginFragment does, and waits for the reply. */
	protected Backend.Result<Member> serverLogin(String memberId, String citizenId) {
		LoginParam param = new LoginParam();
		param.setMemberId(memberId);
		param.setCitizenId(citizenId);
		Backend.Result<Member> result = new Backend.Result<Member>();
		app.getWebService().login(param, result);
		return result.await();
	}
}
