/*
 * Checks LeadDetailsInteractor's submit gate. setText fills each field and toggleTermsCheck
 * accepts the terms; isValidToSubmit turns true only once both are done. The single-field setters
 * then break one field at a time and restore it before the next step, so each false result comes
 * from that field alone.
 */
package il.net.sysazo.sharedvod.interactors;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import il.net.sysazo.sharedvod.interactors.LeadDetailsInteractor.LeadDetailsFieldType;
import il.net.sysazo.sharedvod.ui.fragments.lead.ILeadResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lead form's rules: letters-only names of 2-15, a phone of 9-10 digits starting with 0, an e-mail, and the terms. */
@RunWith(RobolectricTestRunner.class)
public class LeadDetailsInteractorTest {

    @Test
    public void formIsSentOnlyWhenEveryFieldIsValidAndTheTermsAccepted() {
        // The cast picks the ILeadResponse constructor for the null argument; no callback is
        // needed, since only validation is asked.
        LeadDetailsInteractor lead = new LeadDetailsInteractor((ILeadResponse) null);
        lead.setText(LeadDetailsFieldType.NAME, "Dana");
        lead.setText(LeadDetailsFieldType.LAST_NAME, "Levi");
        lead.setText(LeadDetailsFieldType.PHONE, "0521111111");
        lead.setText(LeadDetailsFieldType.EMAIL, "dana@example.com");
        assertFalse(lead.isValidToSubmit());
        lead.toggleTermsCheck();
        assertTrue(lead.isValidToSubmit());

        // 521111111 has nine digits but no leading 0, and 05211111 has only eight. 052111111 has
        // nine digits with a leading 0 and passes.
        lead.setPhone("521111111");
        assertFalse(lead.isValidToSubmit());
        assertFalse(lead.isPhoneIsValid());
        lead.setPhone("05211111");
        assertFalse(lead.isValidToSubmit());
        lead.setPhone("052111111");
        assertTrue(lead.isValidToSubmit());

        // D is one letter, under the minimum of two. Dana1 contains a digit, so the name check
        // itself fails, not only the gate.
        lead.setFirstName("D");
        assertFalse(lead.isValidToSubmit());
        lead.setFirstName("Dana1");
        assertFalse(lead.isNameIsValid() || lead.isValidToSubmit());
        lead.setFirstName("Dana");

        // Has no @ sign.
        lead.setEmail("dana.example.com");
        assertFalse(lead.isValidToSubmit());
        assertFalse(lead.isEmailIsValid());
    }
}
