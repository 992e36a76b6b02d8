/*
 * Robolectric tests of the Registration form, reached the way a user reaches it. openForm signs
 * in, starts HomePage, waits for its data, clicks the first drawer entry and builds Registration
 * from the intent that click started. One test checks the list sizes, registers a new mobile, and
 * expects a success dialog, a cleared form and a third member row. The other test walks through
 * the form's refusals one at a time.
 */
package com.privedor;

import static com.privedor.AppTestSupport.awaitUntil;
import static com.privedor.AppTestSupport.dialogMessage;
import static com.privedor.AppTestSupport.rows;
import static com.privedor.AppTestSupport.signInAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.norvalia.HelperLib.LoadingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private static final String UPPER_LEVEL_MEMBER = "9876500000";



    private static void type(Registration form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** HomePage's drawer entry opens the form, whose lists come from the stand-in. */
    private static Registration openForm() throws Exception {
        signInAs(UPPER_LEVEL_MEMBER);
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        // Waits for HomePage's background load to put four rows in the state table before the
        // drawer is used.
        awaitUntil(() -> rows(home, LoadingHelper.stateTable) == 4);
        shadowOf((ListView) home.findViewById(R.id.nav_list)).performItemClick(0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Registration.class.getName(), intent.getComponent().getClassName());
        // Building the activity from the captured intent gives the form whatever extras HomePage
        // put on it.
        Registration form = Robolectric.buildActivity(Registration.class, intent).setup().get();
        Spinner scheme = form.findViewById(R.id.sScheme);
        // The spinners are filled from a server reply, so the form is handed back only once the
        // scheme list is shown with an adapter.
        awaitUntil(() -> scheme.getVisibility() == View.VISIBLE && scheme.getAdapter() != null);
        return form;
    }

    private static void fill(Registration form, String mobile) {
        type(form, R.id.firm, "Nisha Stores");
        type(form, R.id.fname, "Nisha");
        type(form, R.id.lname, "Patil");
        type(form, R.id.email, "nisha@example.com");
        type(form, R.id.mobile, mobile);
        type(form, R.id.etcity, "Nashik");
    }

    @Test
    public void anUpperLevelMemberRegistersADownLineMember() throws Exception {
        Registration form = openForm();
        assertEquals(2, ((Spinner) form.findViewById(R.id.sDiscount)).getAdapter().getCount());
        assertEquals(2, ((Spinner) form.findViewById(R.id.sGroup)).getAdapter().getCount());
        assertEquals(4, ((Spinner) form.findViewById(R.id.sState)).getAdapter().getCount());

        fill(form, "9811122233");
        form.findViewById(R.id.btnRegister).performClick();
        awaitUntil(() -> String.valueOf(dialogMessage()).startsWith("Member Nisha Patil registered. Member code R"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so that work posted by the button click has run before fname is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((EditText) form.findViewById(R.id.fname)).getText().toString());
        awaitUntil(() -> rows(form, LoadingHelper.MEMBER_TABLE) == 3);
    }

    @Test
    public void theFormRefusesMissingOrInvalidFieldsAndADuplicateMobile() throws Exception {
        Registration form = openForm();
        fill(form, "9811122244");
        type(form, R.id.fname, "");
        form.findViewById(R.id.btnRegister).performClick();
        assertEquals("Please enter the first name", dialogMessage());

        // fill sets the first name again, so only the nine-digit mobile is wrong here.
        fill(form, "981112224");
        form.findViewById(R.id.btnRegister).performClick();
        assertEquals("The mobile number must have 10 digits", dialogMessage());

        fill(form, "9876543210");
        form.findViewById(R.id.btnRegister).performClick();
        // Unlike the local checks above, the duplicate needs a server reply, hence the wait;
        // afterwards the register button must be usable again.
        awaitUntil(() -> "Mobile number 9876543210 is already registered".equals(dialogMessage()));
        assertTrue(form.findViewById(R.id.btnRegister).isEnabled());

        // no state stored, while the scheme list is shown
        form.stateList.clear();
        // With stateList emptied first, the rebuilt state spinner has no stored state to offer,
        // and the register click must be refused.
        form.populateStateSpinner();
        fill(form, "9811122244");
        form.findViewById(R.id.btnRegister).performClick();
        assertEquals("Please Select State", dialogMessage());
    }
}
