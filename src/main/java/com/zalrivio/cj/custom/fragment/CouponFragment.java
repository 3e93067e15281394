/*
 * Shows one coupon to a signed-in member, with its value in gradient text, its expiry date, member
 * details and a button that leads to the staff redemption screen. The coupon comes in through the
 * arguments set by newInstance and is read in onCreate. onCreateView builds and scales the views,
 * and onActivityCreated fills them. Both onActivityCreated and onResume pop the fragment when no
 * member is signed in. The coupon manager's status chooses the expired button image and decides
 * whether the button opens StaffActivity or only shows a toast.
 */
package com.zalrivio.cj.custom.fragment;

import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Point;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrivio.cj.CJApplication;
import com.zalrivio.cj.R;
import com.zalrivio.cj.custom.activity.StaffActivity;
import com.zalrivio.cj.custom.data.Promotion;
import com.zalrivio.cj.fragment.BaseFragment;
import com.zalrivio.cj.graphics.CouponPriceSpannableString;
import com.zalrivio.cj.manager.CJCouponManager;
import com.zalrivio.cj.util.StringUtil;
import com.zalrivio.cj.view.MemberInfoView;

public class CouponFragment extends BaseFragment {
    private MemberInfoView mfvMemberInfo;
    private ImageButton btnPurchaseCoupon;
    private TextView tvwCouponText;
    private TextView tvwExpiryDate;

    /**
     * Read from the arguments in onCreate, before any view code uses it.
     */
    private Promotion coupon;

    public static CouponFragment newInstance(Promotion coupon) {
        CouponFragment fragment = new CouponFragment();

        Bundle args = new Bundle();
        args.putSerializable("coupon", coupon);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load data from the arguments.
        coupon = (Promotion)getArguments().getSerializable("coupon");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View prodView = inflater.inflate(R.layout.fragment_coupon, container, false);

        mfvMemberInfo = (MemberInfoView) prodView
                .findViewById(R.id.mfvMemberInfo);

        tvwCouponText = (TextView) prodView.findViewById(R.id.tvwCouponText);
        // A vertical gradient from y 0 to 180 pixels between the two colours; text below 180 keeps
        // the end colour because of CLAMP.
        Shader textShader = new LinearGradient(0f, 0f, 0f, 180, new int[] {
                0xfff3d813, 0xfffaaf0f }, new float[] { 0f, 1f }, Shader.TileMode.CLAMP);
        tvwCouponText.getPaint().setShader(textShader);

        tvwExpiryDate = (TextView) prodView.findViewById(R.id.tvwExpiryDate);

        btnPurchaseCoupon = (ImageButton) prodView
                .findViewById(R.id.btnPurchaseCoupon);

        btnPurchaseCoupon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showStaffInput();
            }
        });

        CJApplication app = (CJApplication) getActivity().getApplication();
        // An expired coupon only changes the button image. The button still responds, and
        // showStaffInput checks the status again.
        if (app.getCouponManager().getStatus(coupon.getCouponId()) == CJCouponManager.STATUS_EXPIRED) {
            btnPurchaseCoupon.setImageResource(R.drawable.small_coupon_use_expiry);
        }

        // Must run after the views are found, since it rewrites their layout parameters.
        adjustSizes();

        return prodView;
    }

    private float getWidthDp() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);

        // Getting screen width in dp ...
        float density = getActivity().getResources().getDisplayMetrics().density;
        // Converts pixels to dp; for example, 1080 pixels at density 3 gives 360 dp.
        return size.x / density;
    }

    private void adjustSizes() {
        float w = getWidthDp();

        // Screens narrower than 450 dp keep the layout exactly as inflated.
        if (w < 450) {
            return;
        }

        // The scale is taken against 360 dp. For example, 600 dp gives r ≈ 1.667, so a left margin
        // of 20 becomes (int)(20 × 1.667 × 0.8) = 26.
        float r = w / 360f;

        RelativeLayout.LayoutParams layoutParams;

        // Resize expiry date
        layoutParams = (RelativeLayout.LayoutParams) tvwExpiryDate.getLayoutParams();
        layoutParams.leftMargin = (int) (layoutParams.leftMargin * r * 0.8f);
        tvwExpiryDate.setLayoutParams(layoutParams);

        // The bottom padding is scaled by r × 0.75 and truncated to whole pixels.
        tvwExpiryDate.setPadding(0, 0, 0,
                (int) (tvwExpiryDate.getPaddingBottom() * r * 0.75f));

        // Resize coupon text
        layoutParams = (RelativeLayout.LayoutParams) tvwCouponText.getLayoutParams();
        // The compound assignment casts back to int, so the scaled margin is truncated.
        layoutParams.rightMargin *= r;
        tvwCouponText.setLayoutParams(layoutParams);
    }

    @Override
    public void onResume() {
        super.onResume();

        CJApplication app = (CJApplication) getActivity().getApplication();
        // Leaves the screen if the member signed out while it was in the background.
        if (app.getMemberManager().getMember() == null) {
            popStack();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        CJApplication app = (CJApplication) getActivity().getApplication();
        if (app.getMemberManager().getMember() == null) {
            // Without a member nothing is filled in, and the fragment pops itself off the stack.
            popStack();
        } else {
            mfvMemberInfo.deviceRefresh();

            // The name must be digits plus "บาท", e.g. "1,000 บาท" gives 1000. Any other text
            // shows 0.
            int p = StringUtil.getCouponPrice(coupon.getName());
            tvwCouponText.setText(new CouponPriceSpannableString(getActivity(), p));

            // The expiry line is the Thai label followed by the coupon's end date in Thai date
            // format.
            tvwExpiryDate.setText("หมดเขต "
                    + StringUtil.formatThaiDate(coupon.getEndDate()));
        }
    }

    private void showStaffInput() {
        CJApplication app = (CJApplication) getActivity()
                .getApplicationContext();

        // Any status other than available, including expired, leads only to a toast.
        int status = app.getCouponManager().getStatus(coupon.getCouponId());
        // Only an available coupon can be used
        if (status != CJCouponManager.STATUS_AVAILABLE) {
            Toast.makeText(getActivity(),
                    "ไม่สามารถใช้คูปองได้", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getActivity(), StaffActivity.class);
            // The whole coupon is passed to StaffActivity as the "promotion" extra.
            intent.putExtra("promotion", coupon);
            startActivity(intent);
        }
    }
}
