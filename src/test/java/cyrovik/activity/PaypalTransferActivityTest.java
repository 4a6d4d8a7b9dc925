package cyrovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cyrovik.R;

@RunWith(RobolectricTestRunner.class)
public class PaypalTransferActivityTest extends ApiTestBase {

    private PaypalTransferActivity openPaypal() {
        return open(startMain("1"), R.id.paypal_transfer, PaypalTransferActivity.class);
    }

    private static void withdraw(PaypalTransferActivity paypal, String amount) {
        type(paypal, R.id.paytm_amount, amount);
        paypal.findViewById(R.id.request_paytm).performClick();
    }

    @Test
    public void goodWithdrawalSendsUsdAndReturnsToMain() {
        PaypalTransferActivity paypal = openPaypal();
        type(paypal, R.id.paytm_mobilenumber, "asha@example.com");
        type(paypal, R.id.registered_name, "Asha");
        withdraw(paypal, "600");

        assertBackToMain(paypal, "Wallet updated");

        Map<String, String> withdrawal = api.withdrawals().get(0);
        assertEquals("asha@example.com", withdrawal.get("email_address"));
        assertEquals("Asha", withdrawal.get("registered_name"));
        assertEquals("10.0", withdrawal.get("withdraw_amount"));
        Map<String, String> transaction = api.transaction(withdrawal.get("order_id"));
        assertEquals("10.0", transaction.get("amount"));
        assertEquals("PayPal", transaction.get("wallet"));
        assertEquals("900", api.user("1").get("cur_balance"));
        assertEquals("300", api.user("1").get("won_balance"));
    }

    @Test
    public void refusesBadInputBlockedAccountAndNoNetwork() {
        PaypalTransferActivity paypal = openPaypal();
        TextView text = paypal.findViewById(R.id.minimumwithdrawtext);
        String minimum = paypal.getString(R.string.paypal_minimum_redeem_playcoin_is_100_60_playcoin_1_usd);

        withdraw(paypal, "");
        assertEquals(minimum, text.getText().toString());
        withdraw(paypal, "99");
        assertEquals(minimum, text.getText().toString());
        withdraw(paypal, "901");
        assertEquals("You don't have enough play coin to redeem", text.getText().toString());

        loseNetwork(paypal);
        withdraw(paypal, "100");
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertTrue(paypal.findViewById(R.id.request_paytm).isClickable());

        MainActivity.isBlocked = "0";
        withdraw(paypal, "100");
        assertEquals("You cant't redeem play coin. Your account is blocked.", text.getText().toString());
        assertTrue(api.withdrawals().isEmpty());
    }
}
