/*
 * Tests the saved-passenger list under the profile, where each change is also made on the server
 * account. edit finds a row by name and opens its form, and saved waits for the form's server
 * reply and returns the list it goes back to. The tests add, edit and delete a passenger, and
 * refuse a name holding a title. They also check that a server failure keeps the form open for
 * another try, and that the writing guide closes.
 */
package com.prilatec.prilatec.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.user.PassengerActivity;
import com.prilatec.prilatec.activity.user.PassengerFormActivity;
import com.prilatec.prilatec.activity.user.PassengerWritingGuide;
import com.prilatec.prilatec.activity.user.ProfileActivity;
import com.prilatec.prilatec.object.Passenger;
import com.prilatec.prilatec.stub.Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The saved passengers and the writing guide. */
@RunWith(RobolectricTestRunner.class)
public class PassengersTest extends AccountRun {

    /**
     * Reads the server account's passengers on each call, so each check sees the state after the
     * last request.
     */
    private List<Data.SavedPassenger> onServer() {
        return account(EMAIL).passengers;
    }

    /** Taps the row of the passenger named name into its edit form. */
    private static PassengerFormActivity edit(PassengerActivity list, String name) {
        ListView rows = list.findViewById(R.id.passengerList);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((Passenger) rows.getAdapter().getItem(i)).getName().equals(name)) {
                shadowOf(rows).performItemClick(i);
            }
        }
        return follow(list, PassengerFormActivity.class);
    }

    /**
     * The form goes back to the list only after the server reply, so it is waited for first.
     */
    private static PassengerActivity saved(PassengerFormActivity form) throws InterruptedException {
        waitStarted(form);
        return follow(form, PassengerActivity.class);
    }

    @Test
    public void addEditAndDelete() throws Exception {
        ProfileActivity profile = login(EMAIL, PASSWORD);
        click(profile, R.id.passengerButton);
        PassengerActivity list = follow(profile, PassengerActivity.class);
        // The account starts with one saved passenger.
        assertEquals(1, ((ListView) list.findViewById(R.id.passengerList)).getAdapter().getCount());

        click(list, R.id.textViewAddPassenger);
        PassengerFormActivity add = follow(list, PassengerFormActivity.class);
        // The Ms title is chosen by its layout, as the title shows on the server record below.
        click(add, R.id.msLayout);
        // The name is typed in lower case with extra spaces and the passport number in lower case;
        // the server record holds "Dewi Lestari" and "B1234567".
        type(add, R.id.nameEditText, "dewi   lestari");
        ((Spinner) add.findViewById(R.id.spinnerBirthYear)).setSelection(20);
        ((CheckBox) add.findViewById(R.id.checkBoxFillPassport)).setChecked(true);
        type(add, R.id.passportNumberEditText, "b1234567");
        click(add, R.id.saveButton);
        list = saved(add);
        assertEquals(2, ((ListView) list.findViewById(R.id.passengerList)).getAdapter().getCount());
        // The new passenger is second on the server, after the existing one.
        Data.SavedPassenger dewi = onServer().get(1);
        assertEquals("Ms Dewi Lestari B1234567", dewi.title_id + " " + dewi.name + " " + dewi.passport_number);

        PassengerFormActivity change = edit(list, "Dewi Lestari");
        assertText("Dewi Lestari", change, R.id.nameEditText);
        assertTrue(((CheckBox) change.findViewById(R.id.checkBoxFillPassport)).isChecked());
        // Only the name is changed, and the date of birth set when adding stays as it was.
        type(change, R.id.nameEditText, "Dewi Anggraini");
        click(change, R.id.editButton);
        list = saved(change);
        assertEquals("Dewi Anggraini", onServer().get(1).name);
        assertEquals(dewi.date_of_birth, onServer().get(1).date_of_birth);

        PassengerFormActivity remove = edit(list, "Dewi Anggraini");
        click(remove, R.id.deleteButton);
        // Delete asks for confirmation first; the dialog is read and then confirmed.
        dialog();
        dialogOk();
        list = saved(remove);
        assertEquals(1, ((ListView) list.findViewById(R.id.passengerList)).getAdapter().getCount());
        assertEquals(1, onServer().size());
    }

    @Test
    public void aNameWithATitleInItIsRefused() throws Exception {
        login(EMAIL, PASSWORD);
        // Opens the form straight from an intent in add mode.
        PassengerFormActivity add = Robolectric.buildActivity(PassengerFormActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PassengerFormActivity.class).putExtra("mode", "add")).setup().get();
        // "Mr Andi" carries a title inside the name and is refused on the field, so no passenger
        // reaches the server and it still holds one.
        type(add, R.id.nameEditText, "Mr Andi");
        click(add, R.id.saveButton);
        String notAllowed = add.getString(R.string.name_not_allowed);
        waitFor("the field error", () -> notAllowed.equals(error(add, R.id.nameEditText)));
        assertEquals(1, onServer().size());
    }

    @Test
    public void aFailedSaveOrEditShowsTheFormAgain() throws Exception {
        ProfileActivity profile = login(EMAIL, PASSWORD);
        // Both endpoints throw, so adding and editing each fail at the server.
        server.endpoint("insert_passenger", call -> { throw new IllegalStateException("server down"); });
        server.endpoint("update_passenger", call -> { throw new IllegalStateException("server down"); });
        click(profile, R.id.passengerButton);
        PassengerActivity list = follow(profile, PassengerActivity.class);

        click(list, R.id.textViewAddPassenger);
        PassengerFormActivity add = follow(list, PassengerFormActivity.class);
        type(add, R.id.nameEditText, "Dewi Lestari");
        click(add, R.id.saveButton);
        assertEquals(add.getString(R.string.error_data_communication), dialog());
        // After the failure the form stays with its save button shown, so it can be sent again.
        assertTrue(add.findViewById(R.id.saveButton).isShown());

        PassengerFormActivity change = edit(list, "Siti Rahayu");
        type(change, R.id.nameEditText, "Siti Aminah");
        click(change, R.id.editButton);
        assertEquals(change.getString(R.string.error_data_communication), dialog());
        assertTrue(change.findViewById(R.id.editButton).isShown());
        // The progress bar is hidden again after the failed edit.
        assertEquals(View.GONE, change.findViewById(R.id.progressBarPassenger).getVisibility());
    }

    @Test
    public void writingGuide() {
        PassengerWritingGuide guide = open(PassengerWritingGuide.class);
        assertTrue(text(guide, R.id.guide).length() > 0);
        // The close button finishes the guide.
        click(guide, R.id.close);
        assertTrue(guide.isFinishing());
    }
}
