package com.milenex.rhmessenger.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.CouponMessage;
import com.milenex.testsupport.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A coupon received in a channel's chat is redeemed; the server's redemption code is shown, then and on reopening. */
@RunWith(RobolectricTestRunner.class)
public class CouponRedeemTest {

    @Test
    public void couponInChatIsRedeemed() throws Exception {
        CouponMessage coupon = PromoScreens.receiveCoupon("81377010", 1);
        assertEquals("Show this coupon at the counter.", ((TextView) coupon.findViewById(R.id.coupon_description)).getText().toString());
        coupon.findViewById(R.id.coupon_ok_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.toast_btn2).performClick();
        String success = coupon.getContext().getString(R.string.coupon_redeem_success_title);
        assertTrue(AppTestSupport.idleUntil(() -> success.equals(AppTestSupport.shownDialogTitle()), 10000));
        String code = ((TextView) coupon.findViewById(R.id.coupon_code_value)).getText().toString();
        assertTrue(code, code.matches("\\d{8}"));

        // Reopened later, the coupon shows the code and time of its redemption, as the server keeps them.
        AppTestSupport.closeDialogs();
        CouponMessage again = PromoScreens.openCoupon();
        assertEquals(code, ((TextView) again.findViewById(R.id.coupon_code_value)).getText().toString());
        assertTrue(((TextView) again.findViewById(R.id.coupon_redeem_value)).length() > 0);
    }
}
