package cyrovik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefTest {
    private final SharedPref pref = new SharedPref(RuntimeEnvironment.getApplication());

    @Test
    public void firstLaunchStaysTrueUntilSetFalse() {
        assertTrue(pref.isFirstLaunch());
        assertTrue(new SharedPref(RuntimeEnvironment.getApplication()).isFirstLaunch());
        pref.setFirstLaunch(false);
        assertFalse(new SharedPref(RuntimeEnvironment.getApplication()).isFirstLaunch());
    }

    @Test
    public void eachCounterIsTrueOnEveryTenthCallOnly() {
        for (int i = 0; i < 5; i++) {
            assertFalse(pref.actionClickAd());
        }
        for (int call = 1; call <= 20; call++) {
            assertEquals("offer call " + call, call % 10 == 0, pref.actionClickOffer());
        }
        for (int call = 6; call <= 20; call++) {
            assertEquals("ad call " + call, call % 10 == 0, pref.actionClickAd());
        }
    }
}
