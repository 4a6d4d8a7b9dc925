package cyrovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cyrovik.R;

@RunWith(RobolectricTestRunner.class)
public class BankTransferActivityTest extends ApiTestBase {

    private BankTransferActivity openBank(String user) {
        return open(startMain(user), R.id.bank_transfer, BankTransferActivity.class);
    }

    private static void withdraw(BankTransferActivity bank, String amount) {
        type(bank, R.id.paytm_amount, amount);
        bank.findViewById(R.id.request_bank).performClick();
    }

    @Test
    public void goodWithdrawalMakesTheThreeCallsAndReturnsToMain() {
        BankTransferActivity bank = openBank("1");
        type(bank, R.id.account_holder, "Asha Rao");
        type(bank, R.id.account_number, "123456789");
        type(bank, R.id.bank_name, "State Bank");
        type(bank, R.id.ifsc_code, "SBIN0001");
        type(bank, R.id.countryCode, "+91");
        type(bank, R.id.paytm_mobilenumber, "9876543210");
        type(bank, R.id.registered_name, "Asha");
        withdraw(bank, "500");

        assertBackToMain(bank, "Wallet updated");

        Map<String, String> withdrawal = api.withdrawals().get(0);
        assertEquals("Asha Rao", withdrawal.get("account_holder"));
        assertEquals("123456789", withdrawal.get("account_number"));
        assertEquals("State Bank", withdrawal.get("bank_name"));
        assertEquals("SBIN0001", withdrawal.get("ifsc_code"));
        assertEquals("+919876543210", withdrawal.get("mobile_number"));
        assertEquals("Asha", withdrawal.get("registered_name"));
        assertEquals("500.0", withdrawal.get("withdraw_amount"));
        assertEquals("bank", withdrawal.get("withdraw_type"));
        Map<String, String> transaction = api.transaction(withdrawal.get("order_id"));
        assertEquals("500.0", transaction.get("amount"));
        assertEquals("Bank", transaction.get("wallet"));
        assertEquals("debit", transaction.get("type"));
        assertEquals("1000", api.user("1").get("cur_balance"));
        assertEquals("400", api.user("1").get("won_balance"));
    }

    @Test
    public void refusesBadInputBlockedAccountAndNoNetwork() {
        BankTransferActivity bank = openBank("1");
        TextView text = bank.findViewById(R.id.minimumwithdrawtext);
        String minimum = bank.getString(R.string.bank_minimum_redeem_playcoin_is_200_1_pla_coin_1_rs);

        withdraw(bank, "");
        assertEquals(minimum, text.getText().toString());
        withdraw(bank, "199");
        assertEquals(minimum, text.getText().toString());
        withdraw(bank, "250.5");
        assertEquals(minimum, text.getText().toString());
        withdraw(bank, "901");
        assertEquals("You don't have enough play coin to redeem", text.getText().toString());

        loseNetwork(bank);
        withdraw(bank, "200");
        assertEquals(View.GONE, text.getVisibility());
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertTrue(bank.findViewById(R.id.request_bank).isClickable());

        MainActivity.isBlocked = "0";
        withdraw(bank, "200");
        assertEquals("You cant't redeem play coin. Your account is blocked.", text.getText().toString());
        assertTrue(api.withdrawals().isEmpty());
    }

    @Test
    public void networkLostAfterTheTransactionEnablesTheButton() {
        BankTransferActivity bank = openBank("1");
        withdraw(bank, "500");
        loseNetwork(bank);

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertTrue(bank.findViewById(R.id.request_bank).isClickable());
        assertEquals(View.GONE, bank.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void serverRefusalShowsItsMessageAndEnablesTheButton() {
        MainActivity main = startMain("1");
        signIn("99");
        BankTransferActivity bank = open(main, R.id.bank_transfer, BankTransferActivity.class);
        withdraw(bank, "500");
        assertFalse(bank.findViewById(R.id.request_bank).isClickable());

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("User not found", ShadowToast.getTextOfLatestToast());
        assertTrue(bank.findViewById(R.id.request_bank).isClickable());
        assertEquals(View.GONE, bank.findViewById(R.id.progressBar).getVisibility());
        assertEquals("900", api.user("1").get("won_balance"));
    }
}
