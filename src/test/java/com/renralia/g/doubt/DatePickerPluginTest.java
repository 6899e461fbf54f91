/*
 * Checks DatePickerPlugin. Run on the player's UI thread, it should show a date picker whose
 * latest date is twelve years before today, and the chosen date should reach Unity as JSON. Run
 * against a finishing activity, it should report ERROR, but only when a method name is given.
 * Unity messages are read back through UnityHost.lastUnityMessage.
 */
package com.renralia.g.doubt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.format.DateUtils;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DatePickerPluginTest {

  @Test
  public void pickedDateGoesToUnityAsJson() {
    Activity player = UnityHost.launch();
    player.runOnUiThread(new DatePickerPlugin(player, "Profile", "OnBirthday"));

    DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    Calendar latest = Calendar.getInstance();
    latest.add(Calendar.YEAR, -12);
    // Allows one minute between the plugin's clock read and this one.
    assertEquals(latest.getTimeInMillis(), dialog.getDatePicker().getMaxDate(),
        DateUtils.MINUTE_IN_MILLIS);

    // DatePicker months start at 0, so 1 is February; the JSON carries "02", and day 5 is padded
    // to "05".
    dialog.updateDate(2003, 1, 5);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The click's result is delivered through the main looper, so it must run before the message
    // is checked.
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals("Profile.OnBirthday({\"year\":\"2003\",\"month\":\"02\",\"day\":\"05\"})",
        UnityHost.lastUnityMessage());
  }

  @Test
  public void finishingActivitySendsErrorButOnlyToANamedReceiver() {
    Activity player = UnityHost.launch();
    player.finish();

    // An empty method name must send nothing, even though the object name is set.
    new DatePickerPlugin(player, "Profile", "").run();
    assertNull(UnityHost.lastUnityMessage());

    new DatePickerPlugin(player, "Profile", "OnBirthday").run();
    assertEquals("Profile.OnBirthday(ERROR)", UnityHost.lastUnityMessage());
  }
}
