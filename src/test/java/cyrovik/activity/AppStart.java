package cyrovik.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cyrovik.R;

/**
 * The app's start on this machine (Robolectric is its host here): the API stand-in of stubs/ running,
 * signed in as a user of stubs/users.csv (-Dcyrovik.user=ID, 1 unless given), MainActivity created
 * with its wallet loaded from the stand-in, then each of its buttons opening its screen.
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends ApiTestBase {

    @Test
    public void start() {
        MainActivity main = startMain(System.getProperty("cyrovik.user", "1"));
        System.out.println("MainActivity: balance=" + MainActivity.balance + " won=" + MainActivity.won
                + " isBlocked=" + MainActivity.isBlocked);
        System.out.println("bank button opens " + open(main, R.id.bank_transfer, BankTransferActivity.class).getLocalClassName());
        System.out.println("PayPal button opens " + open(main, R.id.paypal_transfer, PaypalTransferActivity.class).getLocalClassName());
    }
}
