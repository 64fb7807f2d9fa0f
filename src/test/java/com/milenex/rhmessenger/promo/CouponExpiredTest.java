package com.milenex.rhmessenger.promo;

import static org.junit.Assert.assertEquals;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.CouponMessage;
import com.milenex.testsupport.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A coupon past its end date is refused by the app before any redeem request. */
@RunWith(RobolectricTestRunner.class)
public class CouponExpiredTest {

    @Test
    public void expiredCouponIsRefused() throws Exception {
        CouponMessage coupon = PromoScreens.receiveCoupon("81377011", 3);
        coupon.findViewById(R.id.coupon_ok_button).performClick();
        assertEquals(coupon.getContext().getString(R.string.coupon_redeem_error_expired_title), AppTestSupport.shownDialogTitle());
    }
}
