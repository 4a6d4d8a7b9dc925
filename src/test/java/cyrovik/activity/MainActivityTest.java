package cyrovik.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cyrovik.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ApiTestBase {

    @Test
    public void loadsTheSignedInWalletAndOpensBothScreens() {
        MainActivity main = startMain("2");
        assertEquals(800, MainActivity.balance);
        assertEquals(800, MainActivity.won);
        assertEquals("0", MainActivity.isBlocked);

        open(main, R.id.bank_transfer, BankTransferActivity.class);
        open(main, R.id.paypal_transfer, PaypalTransferActivity.class);
    }

    @Test
    public void unknownUserKeepsTheFieldsAndShowsTheMessage() {
        MainActivity.won = MainActivity.balance = 5;
        signIn("99");
        Robolectric.buildActivity(MainActivity.class).setup();

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("User not found", ShadowToast.getTextOfLatestToast());
        assertEquals(5, MainActivity.won);
        assertEquals(5, MainActivity.balance);
        assertEquals("1", MainActivity.isBlocked);
    }
}
