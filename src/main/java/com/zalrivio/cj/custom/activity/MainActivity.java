/*
 * Hosts the app's main screen: a ViewPager of tab pages with its own row of tab buttons, plus a
 * left drawer that lists product categories loaded from the web service. Push-notification data
 * reaches showPushMessage by three paths: the launch or new intent through checkMessage, the
 * registration broadcast through mBroadcastReceiver, and the message broadcast through mReceiver.
 * showPushMessage turns the data into a browser view, a campaign screen or a product screen.
 * Broadcast receivers registered in onCreate refresh the pages or jump to page 3, and onDestroy
 * unregisters them and resets the shared navigators. The selected page is tracked in selectedPage
 * so that refresh reloads only that page.
 */
package com.zalrivio.cj.custom.activity;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;
import com.crashlytics.android.Crashlytics;
import com.facebook.Session;
import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.CJConstants;
import com.zalrivio.cj.CJSession;
import com.zalrivio.cj.CJWebService;
import com.zalrivio.cj.R;
import com.zalrivio.cj.activity.BaseActivity;
import com.zalrivio.cj.adapter.MainPagerAdapter;
import com.zalrivio.cj.adapter.ProductCategoryAdapter;
import com.zalrivio.cj.custom.data.Campaign;
import com.zalrivio.cj.custom.data.Metadata;
import com.zalrivio.cj.custom.data.ProductCategoryList;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.fragment.navigator.Navigator;
import com.zalrivio.cj.listitem.DetailedCampaignListItem;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements ActionBar.TabListener {
	private MainPagerAdapter mainPagerAdapter;
	private BroadcastReceiver receiver;
	private BroadcastReceiver moveToMyCjReceiver;
	private DrawerLayout drlMain;
	private RelativeLayout rllMainContainer;
	private ListView lsvMenu;
	/**
	 * Passed to the PushManager constructor in onCreate together with the push app id.
	 */
	private String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	private ViewPager viewPager;
	/**
	 * Filled in onCreate in child order of the tab row, so index i is the button for pager page i.
	 */
	private ImageButton[] tabButtons;
	
	/**
	 * Start offset of the next zero-length slide animation; used only on the pre-Honeycomb drawer
	 * path.
	 */
	private float lastTranslate = 0.0f;
	private ProductCategoryAdapter productCatAdapter;
	
	/**
	 * Set by onPageSelected and read by refreshClicked, so a refresh reloads only the page in
	 * view.
	 */
	private int selectedPage;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result to the active Facebook session so a login started from this screen can
		// finish; it assumes a session is active.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When the adapter closes an open map search on the current page, the method returns
			// without calling super, so that back press goes no further.
			if (mainPagerAdapter.closeMapSearch(viewPager.getCurrentItem())) {
				return false;
			}
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void refreshClicked() {
		super.refreshClicked();
		mainPagerAdapter.reloadData(selectedPage);
	}
	
    public void doOnMessageReceive(String message) {
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent is made current first because checkMessage strips handled extras from
		// getIntent(). It is then replaced by an empty intent so a later getIntent() shows no
		// stale push event.
		setIntent(intent);
		checkMessage(intent);
		setIntent(new Intent());
	}

	/**
	 * Both action names are prefixed with the package name. The pair is undone by
	 * unregisterReceivers.
	 */
	public void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter(getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");
		registerReceiver(mReceiver, intentFilter);
		registerReceiver(mBroadcastReceiver, new IntentFilter(getPackageName() + "." + "com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION"));
	}

	public void unregisterReceivers() {
		// Each unregister has its own try, so a receiver that was never registered does not stop
		// the other from being removed.
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			// pass
		}
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
			// pass
		}
	}
	
	@Override
	protected void onStart() {
		// Connects the shared location manager while the screen is visible; onStop disconnects it.
		CJApplication app = (CJApplication)getApplication();
		app.getLocationManager().connect();
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		CJApplication app = (CJApplication)getApplication();
		app.getLocationManager().disconnect();
		super.onStop();
	}

	/**
	 * Reads the title and the "u" data from the push extras and offers a dialog whose click runs
	 * showPushMessage. If showDialog returns false, the message is parked in the pending fields
	 * for onResume.
	 */
	private BroadcastReceiver mReceiver = new BasePushMessageReceiver() {
		@Override
		protected void onMessageReceive(Intent intent) {
			Bundle extras = intent.getExtras();
			final String title = extras.getString("title");
			final String userData = extras.getString("u");
			if (!showDialog(title, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showPushMessage(userData);
					}
				})
			) {
				pendingUserData = userData;
				pendingTitle = title;
			}
		}
	};

	/**
	 * Hold a push that could not be shown. onResume shows it again and clears both fields only
	 * once the user taps the dialog.
	 */
	private String pendingTitle;
	private String pendingUserData;
	
	/**
	 * Parses the JSON and dispatches on "cmd" with "val" as its argument. For example,
	 * {"cmd":"pid","val":"42"} fetches promotion "42" and on success opens ProductActivity with
	 * promotionId 42. An unknown or empty cmd does nothing, and parse errors are printed and
	 * dropped.
	 */
	private void showPushMessage(String jsonMessage) {
		CJApplication app = (CJApplication)getApplication();
		final CJSession session = app.getSession();
		final CJWebService webService = app.getWebService();
		
		try {
			final JSONObject userData = new JSONObject(jsonMessage);
			String command = userData.optString("cmd");
			final String value = userData.optString("val");
			// "url" opens val in a browsable view.
			if ("url".equals(command)) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(value));
				i.addCategory(Intent.CATEGORY_BROWSABLE);
				i.setComponent(null);
				startActivity(i);
			} else if ("cid".equals(command)) {
				webService.getCampaignById(value, new CJWebService.WebServiceCallback<Campaign>() {
					@Override
					public void serviceResponsed(boolean success, Metadata metadata, Campaign data, String messageToShow, Exception ex) {
						// On a failed call or null data nothing happens. Otherwise the campaign is
						// cached in the session map under its integer id before PromotionActivity
						// is started with that id.
						if (success && data != null) {
							int campaignId = Integer.valueOf(value);
							session.getCampaignMap().put(campaignId, data);
							Intent i = new Intent(MainActivity.this, PromotionActivity.class);
							i.putExtra("campaignId", campaignId);
							i.putExtra("fromCategory", false);
							i.putExtra("campaign", data);
							startActivity(i);
						}
					}
				});
			} else if ("pid".equals(command)) {
				webService.getPromotionById(value, new CJWebService.WebServiceCallback<Promotion>() {
					@Override
					public void serviceResponsed(boolean success, Metadata metadata, Promotion data, String messageToShow, Exception ex) {
						if (success && data != null) {
							// The promotion is stored as the session's current one and also passed
							// in the intent.
							session.setCurrentPromotion(data);
							Intent i = new Intent(MainActivity.this, ProductActivity.class);
							i.putExtra("promotionId", Integer.valueOf(value));
							i.putExtra("promotion", data);
							startActivity(i);
						}
					}
				});
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * A registration broadcast carries the same event extras as a launch intent, so it goes
	 * through checkMessage.
	 */
	BroadcastReceiver mBroadcastReceiver = new RegisterBroadcastReceiver() {
		@Override
		public void onRegisterActionReceive(Context context, Intent intent) {
			checkMessage(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		setMenuVisible(true);
		final CJApplication app = (CJApplication)getApplication();
		CJSession session = app.getSession();
		
		registerReceivers();

		PushManager.setMultiNotificationMode(this);
		PushManager pushManager = new PushManager(this, "YOUR_PUSHWOOSH_APP_ID", SENDER_ID);

		/**
		 * Onstartup
		 */
		pushManager.onStartup(this);

		// Handles any push or registration event carried by the launch intent. This runs before
		// the layout is set, and the push branch only starts activities.
		checkMessage(getIntent());
		setContentView(R.layout.activity_main);
		
		LinearLayout rllTabs = (LinearLayout)findViewById(R.id.rllTabs);
		// The row is sized as half the child count plus one. For example, four buttons separated
		// by three dividers give 7 children and 7>>1 + 1 = 4 slots. The loop fills slots in child
		// order.
		tabButtons = new ImageButton[(rllTabs.getChildCount() >> 1) + 1];
		for (int i = 0, buttonCount = 0; i < rllTabs.getChildCount(); i ++) {
			if (rllTabs.getChildAt(i) instanceof ImageButton) {
				final ImageButton button = (ImageButton)rllTabs.getChildAt(i);
				final int position = buttonCount;
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The handler clears every tab and selects the tapped one. Tapping the tab
						// already shown pops its page back to root; any other tab moves the pager.
						for (int i = 0; i < tabButtons.length; i ++) {
							tabButtons[i].setSelected(false);
						}
						
						button.setSelected(true);
						if (position == viewPager.getCurrentItem()) {
							popBackToRoot(position);
						} else {
							viewPager.setCurrentItem(position);
						}
					}
				});
				tabButtons[buttonCount] = button;
				buttonCount ++;
			}
		}

		// Starts empty and is filled when loadProductCategories succeeds.
		productCatAdapter = new ProductCategoryAdapter(this);
		
		rllMainContainer = (RelativeLayout)findViewById(R.id.rllMainContainer);
		lsvMenu = (ListView)findViewById(R.id.lsvMenu);
		lsvMenu.setAdapter(productCatAdapter);
		lsvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				CJApplication app = (CJApplication)getApplication();
				// Clears the current campaign so PromotionActivity shows the chosen category; the
				// category's id is sent as campaignId with fromCategory true.
				app.getSession().setCurrentCampaign(null);
				app.getSession().setCurrentProductCategory(productCatAdapter.getProductCategories()[index]);
				
				drlMain.closeDrawer(Gravity.LEFT);
				
				Intent intent = new Intent(MainActivity.this, PromotionActivity.class);
				intent.putExtra("campaignId", productCatAdapter.getProductCategories()[index].getId());
				intent.putExtra("fromCategory", true);
				startActivity(intent);
			}
		});
		
		drlMain = (DrawerLayout)findViewById(R.id.drlMain);
		drlMain.setDrawerListener(new DrawerLayout.DrawerListener() {
			
			@Override
			public void onDrawerStateChanged(int newState) {
			}
			
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// The content slides in step with the drawer. A 300px-wide menu at offset 0.5
				// moves the content 150px.
				float moveFactor = (lsvMenu.getWidth() * slideOffset);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					rllMainContainer.setTranslationX(moveFactor);
				} else {
					// Before Honeycomb there is no setTranslationX. A zero-length animation with
					// fillAfter holds the content at the new offset, starting from the last one.
					TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
					anim.setDuration(0);
					anim.setFillAfter(true);
					rllMainContainer.startAnimation(anim);
			        lastTranslate = moveFactor;	
				}
			}
			
			@Override
			public void onDrawerOpened(View drawerView) {
				// Keeps the base class's menu-open flag in step with the drawer, however it was
				// opened or closed.
				menuOpened = true;
			}
			
			@Override
			public void onDrawerClosed(View drawerView) {
				menuOpened = false;
			}
		});
		
		// Marks the first tab because the pager starts on page 0 and no page-selected event has
		// fired yet.
		tabButtons[0].setSelected(true);
		mainPagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
		viewPager = (ViewPager)findViewById(R.id.pager);
		viewPager.setAdapter(mainPagerAdapter);
        
		// The device token is the ANDROID_ID
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// Later sent alongside the push token when a REGISTER_EVENT is handled in checkMessage.
		session.setDeviceToken(androidId);
		
		receiver = new BroadcastReceiver() {
			@Override
		    public void onReceive(Context context, Intent intent) {
		    	// A list-refresh broadcast refreshes the pages through the adapter.
		    	mainPagerAdapter.refresh();
		    }
		};
		
		IntentFilter intentFilterRefresh = new IntentFilter(CJConstants.BROADCAST_REFRESH_LIST);
		
		moveToMyCjReceiver = new BroadcastReceiver() {
			@Override
		    public void onReceive(Context context, Intent intent) {
		    	if (viewPager != null) {
		    		// Jumps to page 3; onPageSelected then updates the tabs and the title.
		    		viewPager.setCurrentItem(3);
		    	}
		    }
		};
		
		IntentFilter intentFilterMoveToMyCJ = new IntentFilter(CJConstants.BROADCAST_MOVE_TO_MY_CJ);
		
		// Both receivers are unregistered in onDestroy.
		registerReceiver(receiver, intentFilterRefresh);
		registerReceiver(moveToMyCjReceiver, intentFilterMoveToMyCJ);
		
		loadProductCategories();
	}

	private void loadProductCategories() {
		CJApplication app = (CJApplication)getApplication();
		app.getWebService().getProductCategories(new CJWebService.WebServiceCallback<ProductCategoryList>() {
			@Override
			public void serviceResponsed(boolean success, Metadata metadata, ProductCategoryList data, String messageToShow, Exception ex) {
				if (!success) {
					// Tries again after a pause. A post on the drawer runs only while its window is
					// attached, so the tries end with this screen.
					drlMain.postDelayed(new Runnable() {
						public void run() {
							loadProductCategories();
						}
					}, 5000);
				} else {
					productCatAdapter.setProductCategories(data.getCategories());
					productCatAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	public DrawerLayout getDrawer() {
		return drlMain;
	}
	
	@Override
	protected void menuClicked(boolean isOpen) {
		super.menuClicked(isOpen);
		if (isOpen) {
			drlMain.openDrawer(Gravity.LEFT);
		}
		else {
			drlMain.closeDrawer(Gravity.LEFT);
		}
	}
	
	@Override
	public ViewPager getViewPager() {
		return viewPager;
	}

	private void showMessage(String text) {
	}

	private void handlePushMessage(Intent intent){
		try {
			// The event extra is a JSON string whose "userdata" field holds the command JSON;
			// optString yields "" when the field is absent, which showPushMessage treats as
			// unparsable. A JSONException here is ignored.
			String msgJSON = intent.getExtras().getString("PUSH_RECEIVE_EVENT");
			JSONObject jo = new JSONObject(msgJSON);
			String userdata = jo.optString("userdata");
			showPushMessage(userdata);
		}
		catch(JSONException e) {
		}
	}

	/**
	 * Checks the event extras in a fixed order and acts only on the first one present. A push
	 * event is shown, and a registration stores the push token and sends it with the device token
	 * to the server. Unregister and error events only reach the empty showMessage.
	 */
	private void checkMessage(Intent intent) {
		CJApplication app = (CJApplication)getApplication();
		CJSession session = app.getSession();
		
		if (null != intent) {
			if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
				showMessage("push message is " + intent.getExtras().getString("PUSH_RECEIVE_EVENT"));
				handlePushMessage(intent);
			} else if (intent.hasExtra("REGISTER_EVENT")) {
				session.setPushToken(intent.getExtras().getString("REGISTER_EVENT"));

				showMessage("register" + intent.getExtras().getString("REGISTER_EVENT"));
				
				String pushToken = session.getPushToken();
				String deviceToken = session.getDeviceToken();
				
				// The result of the token update is ignored.
				app.getWebService().updateToken(pushToken, deviceToken, new CJWebService.WebServiceCallback<String>() {
					@Override
					public void serviceResponsed(boolean success, Metadata metadata, String data, String messageToShow, Exception ex) {					}
				});

			} else if (intent.hasExtra("UNREGISTER_EVENT")) {
				showMessage("unregister");
			} else if (intent.hasExtra("REGISTER_ERROR_EVENT")) {
				showMessage("register error");
			} else if (intent.hasExtra("UNREGISTER_ERROR_EVENT")) {
				showMessage("unregister error");
			}
			// Extras are stripped from the activity's current intent, which may differ from the
			// intent passed in when this runs from the registration receiver.
			resetIntentValues();
		}
	}

	/**
	 * Removes only the first matching event extra, in the same order checkMessage tests them, then
	 * sets the intent again.
	 */
	private void resetIntentValues() {
		Intent mainAppIntent = getIntent();
		if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
			mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
		} else if (mainAppIntent.hasExtra("REGISTER_EVENT")) {
			mainAppIntent.removeExtra("REGISTER_EVENT");
		} else if (mainAppIntent.hasExtra("UNREGISTER_EVENT")) {
			mainAppIntent.removeExtra("UNREGISTER_EVENT");
		} else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT")) {
			mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
		} else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT")) {
			mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
		}
		setIntent(mainAppIntent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CJApplication app = (CJApplication)getApplication();
		// Resets every navigator held by the application and empties the map, so none survives
		// into the next MainActivity.
		for (Navigator navigator: app.getNavigatorMap().values()) {
			Log.d("TRACE2", navigator + "******");
			navigator.reset();
		}
		app.getNavigatorMap().clear();
		mainPagerAdapter.reset();
		Log.d("TRACE2", "Hello>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		// Each unregister is guarded separately, so one that is no longer registered does not skip
		// the rest.
		try {unregisterReceiver(moveToMyCjReceiver);} catch (IllegalArgumentException ex) {/*pass*/}
		try {unregisterReceiver(receiver);} catch (IllegalArgumentException ex) {/*pass*/}
		try {unregisterReceivers();} catch (IllegalArgumentException ex) {/*pass*/}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clears the cached campaign list items each time the screen comes back to the front.
		DetailedCampaignListItem.clearAllCaches();
		// Shows again a push that could not be shown when it arrived; the click handler opens it
		// and clears the pending fields.
		if (pendingUserData != null) {
			 showDialog(pendingTitle, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showPushMessage(pendingUserData);
							pendingTitle = null;
							pendingUserData = null;
						}
					});
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	public void refreshFragments() {
		// Makes the pager adapter re-evaluate its pages.
		mainPagerAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Keeps the pager in step with action-bar tab selection.
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
	
	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		CJApplication app = (CJApplication)getApplication();
		selectedPage = position;
		for (int i = 0; i < tabButtons.length; i ++) {
			tabButtons[i].setSelected(false);
		}
		
		tabButtons[position].setSelected(true);
		// Page 2 hides both side menus. Its title is set after 200 ms, and a location post tagged
		// "VMAP" is sent with an empty second argument.
		if (position == 2) {
			hideMenu(MenuType.LEFT_MENU);
			hideMenu(MenuType.RIGHT_MENU);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					setActionBarTitle("แผนที่");
				}
			}, 200);
			app.getWebService().postLocation("VMAP", "");
		} else if (position == 3) {
			// Page 3 gets its own title at once; other pages leave the title unchanged.
			setActionBarTitle("CJ ของฉัน");
		}
    }
}
