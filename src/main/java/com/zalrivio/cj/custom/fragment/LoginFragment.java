/*
 * Shows a member login form with a member id and a citizen id field. The button hides the
 * keyboard, then sends both values with the session's push and device tokens to the web service.
 * On success, and only when a dock fragment is present, it clears campaign row caches, saves the
 * member and cookies, syncs favorites and coupons, sets a barcode base menu and embeds a
 * MemberFragment with a logout menu. On failure it shows a fixed toast message.
 */
package com.zalrivio.cj.custom.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.CJCookieStore;
import com.zalrivio.cj.CJWebService;
import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.data.Member;
import com.zalrivio.cj.custom.data.Metadata;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.fragment.BaseFragment;
import com.zalrivio.cj.fragment.navigator.NavigationMenu;
import com.zalrivio.cj.listitem.DetailedCampaignListItem;
import com.zalrivio.cj.manager.CJCouponManager;
import com.zalrivio.cj.params.LoginParam;

import java.util.List;

public class LoginFragment extends BaseFragment {

    private EditText edtMemberId;
    private EditText edtCitizenId;
    private Button btnLogin;

    public static LoginFragment getInstance() {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // get main content
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        edtMemberId = (EditText) rootView.findViewById(R.id.edtMemberId);
        edtCitizenId = (EditText) rootView.findViewById(R.id.edtCitizenId);
        btnLogin = (Button) rootView.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                webserviceLogin();
            }
        });

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The keyboard is also hidden when this page stops being visible to the user.
        if (!isVisibleToUser) {
            hideSoftKeyboard();
        }
    }

    private void hideSoftKeyboard() {
        // getActivity() is null when the fragment is not attached, and then nothing is hidden.
        if (getActivity() != null) {
            // hide keyboard
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Both fields are cleared because either may hold the keyboard focus.
            imm.hideSoftInputFromWindow(edtMemberId.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(edtCitizenId.getWindowToken(), 0);
        }
    }

    private void webserviceLogin() {

        CJApplication app = (CJApplication) getActivity().getApplication();
        // The request is sent with or without a push token; a missing one goes as "".
        String pushToken = app.getSession().getPushToken();
        LoginParam param = new LoginParam();
        param.setMemberId(edtMemberId.getText().toString());
        param.setCitizenId(edtCitizenId.getText().toString());
        param.setPushToken(pushToken==null?"":pushToken);
        param.setDeviceToken(app.getSession().getDeviceToken());
        app.getWebService().login(param, new CJWebService.WebServiceCallback<Member>() {

            @Override
            public void serviceResponsed(boolean success, Metadata metadata, final Member data, String messageToShow, Exception ex) {

                if (success) {
                    // Without a dock fragment a successful login leaves the screen unchanged and
                    // saves nothing.
                    if (getDockFragment() != null) {
                        // clear caches
                        DetailedCampaignListItem.clearAllCaches();

                        // open member fragment
                        MemberFragment memberFragment = MemberFragment.getInstance();
                            // The member's first name is set from its name before the member is
                            // saved.
                            data.setFirstName(data.getName());
                        Log.d("POND2", "save user");
                        ((CJCookieStore) app.getCookieStore()).serialize();
                        app.getMemberManager().save(data);
                        app.getFavoriteManager().sync();
                        // Coupon sync finishes later, so its list reaches memberFragment through
                        // this listener, possibly after the fragment is embedded.
                        app.getCouponManager().sync(new CJCouponManager.CloudDataListener() {
                            @Override
                            public void totalCompleted(List<Promotion> couponList) {
                                memberFragment.couponsLoaded(couponList);
                            }
                        });

                        // set barcode action at base level
                        getNavigator().setBaseMenu(memberFragment.createBarcodeMenu(getActivity()));

                        // show logout menu since we are in logged in mode
                        NavigationMenu logoutMenu = memberFragment.createLogoutMenu(getActivity());

                        getDockFragment().embedIn(R.id.frlContainer,
                                memberFragment, "CJ ของฉัน", logoutMenu);
                    }

                } else {
                    // The toast text is fixed and ignores messageToShow and ex.
                    Toast.makeText(app, "ล๊อกอินไม่สำเร็จ\r\n" +
                            "รหัสสมาชิกหรือหมายเลขบัตรประชาชนผิดพลาด " +
                            "กรุณาติดต่อพนักงานที่ร้านซี.เจ.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void refresh() {
    }
}
