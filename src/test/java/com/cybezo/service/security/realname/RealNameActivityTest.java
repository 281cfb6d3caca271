/*
 * Walks the signed-in demo user through real-name verification against the local test server.
 * setUp opens the page, starts verification, enters the phone number and asks for the SMS code. It
 * waits until the server has made a code and the phone step is showing. Each test then enters a
 * code through enterCode and checks the server's stored user record.
 */
package com.cybezo.service.security.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.cybezo.R;
import com.cybezo.TestSession;
import com.cybezo.TestUi;

import cybezo.server.CybezoServer;
import cybezo.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Real-name verification: the phone is confirmed by the server's SMS code, then name and a well-formed ID card number are verified. */
@RunWith(RobolectricTestRunner.class)
public class RealNameActivityTest {
    /**
     * The server's code for this number is read back with captchaFor.
     */
    private static final String PHONE = "13912345678";
    private CybezoServer server;
    private Store.User me;
    private RealNameActivity page;

    @Before
    public void setUp() throws Exception {
        server = TestSession.signIn();
        me = server.store().userByLogin("demo@example.com");
        page = Robolectric.buildActivity(RealNameActivity.class).setup().get();
        page.findViewById(R.id.btn_operate).performClick();
        TestUi.waitFor(() -> page.findViewById(R.id.etPhoneNumber) != null);
        ((EditText) page.findViewById(R.id.etPhoneNumber)).setText(PHONE);
        page.findViewById(R.id.btnGetAuthCode).performClick();
        TestUi.waitFor(() -> server.store().captchaFor(PHONE) != null && page.findViewById(R.id.layoutAuthMobileNumber).getVisibility() == View.VISIBLE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void enterCode(String code) throws InterruptedException {
        ((EditText) page.findViewById(R.id.etCaptcha)).setText(code);
        page.findViewById(R.id.btnNext).performClick();
        // Waits for either outcome: the identity form appearing, or a toast.
        TestUi.waitFor(() -> page.findViewById(R.id.layout_identity).getVisibility() == View.VISIBLE || !TestUi.latestToast().isEmpty());
    }

    @Test
    public void theSmsCodeAndTheIdCardVerifyTheUser() throws Exception {
        enterCode(server.store().captchaFor(PHONE));
        ((EditText) page.findViewById(R.id.et_identity_name)).setText("Demo User");
        ((EditText) page.findViewById(R.id.et_identity_number)).setText("1101051949123100");
        page.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestUi.latestToast().contains(page.getString(R.string.real_name_invalid_id_number)));
        ((EditText) page.findViewById(R.id.et_identity_number)).setText("11010519491231002X");
        page.findViewById(R.id.btn_submit).performClick();
        TestUi.waitFor(page::isFinishing);

        assertEquals("11010519491231002X", me.identityNumber);
        assertEquals(PHONE, me.phone);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(TestUi.latestToast().contains(page.getString(R.string.real_name_verify_success)));
    }

    @Test
    public void aWrongSmsCodeIsRefused() throws Exception {
        String right = server.store().captchaFor(PHONE);
        // Picks a code certain to differ from the right one: "111111" when the right code is
        // "000000", otherwise "000000".
        enterCode(right.equals("000000") ? "111111" : "000000");
        // The page stays on the phone step, and the server records no identity number.
        assertEquals(View.GONE, page.findViewById(R.id.layout_identity).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_mobile_container).getVisibility());
        assertNull(me.identityNumber);
    }
}
