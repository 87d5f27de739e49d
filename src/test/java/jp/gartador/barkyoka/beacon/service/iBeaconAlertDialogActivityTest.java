/*
 * Drives iBeaconAlertDialogActivity under Robolectric. Launched with a message and a uuid, it must
 * disable its keyguard lock and show a non-cancelable alert. That alert's positive button starts
 * RootActivityImpl with the uuid, its negative button finishes the activity, and destroy
 * re-enables the lock. A new intent must replace the dialog only when its type is "notification".
 * The tests read the activity's keyguardLock field directly.
 */
package jp.gartador.barkyoka.beacon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowKeyguardManager.ShadowKeyguardLock;

import jp.gartador.barkyoka.R;
import jp.gartador.barkyoka.RootActivityImpl;

@RunWith(RobolectricTestRunner.class)
public class iBeaconAlertDialogActivityTest {

  /**
   * Sends the extras "message" and "uuid" and runs setup, which leaves the first dialog showing.
   */
  private ActivityController<iBeaconAlertDialogActivity> launch() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), iBeaconAlertDialogActivity.class)
        .putExtra("message", "Beacon nearby").putExtra("uuid", "uuid-1");
    return Robolectric.buildActivity(iBeaconAlertDialogActivity.class, intent).setup();
  }

  private String openedUuid(iBeaconAlertDialogActivity activity, AlertDialog dialog) {
    // Idling the main looper runs anything the click queued before the started activity is read.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(RootActivityImpl.class.getName(), started.getComponent().getClassName());
    return started.getStringExtra("UUID");
  }

  @Test
  public void dialogOverLockScreenOpensRootActivityOrCloses() {
    ActivityController<iBeaconAlertDialogActivity> controller = launch();
    iBeaconAlertDialogActivity activity = controller.get();
    // The shadow of the activity's own lock records whether it is enabled.
    ShadowKeyguardLock keyguard = Shadow.extract(activity.keyguardLock);
    assertFalse(keyguard.isEnabled());
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    ShadowAlertDialog shadow = shadowOf(dialog);
    assertEquals("Beacon", shadow.getTitle().toString());
    assertEquals("Beacon nearby", shadow.getMessage().toString());
    assertEquals(R.drawable.ic_beacon_alert, shadow.getIconId());
    // A non-cancelable dialog cannot be closed with back, so only its buttons end it.
    assertFalse(shadow.isCancelable());
    assertEquals("uuid-1", openedUuid(activity, dialog));

    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isFinishing());
    // The lock is checked only after destroy, which is where it must be enabled again.
    controller.destroy();
    assertTrue(keyguard.isEnabled());
  }

  @Test
  public void notificationTapShowsDialogForItsUuidOnly() {
    ActivityController<iBeaconAlertDialogActivity> controller = launch();
    AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();

    // An intent of another type must leave the current dialog as the latest one, so no new dialog
    // is built.
    controller.newIntent(new Intent().setType("other"));
    assertSame(first, ShadowAlertDialog.getLatestAlertDialog());

    // This intent carries the uuid under "UUID", while launch() uses the key "uuid".
    controller.newIntent(new Intent().setType("notification")
        .putExtra("message", "Tapped").putExtra("UUID", "uuid-2"));
    AlertDialog tapped = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Tapped", shadowOf(tapped).getMessage().toString());
    // controller.get() is the same activity instance, now showing the dialog built from the
    // notification intent.
    assertEquals("uuid-2", openedUuid(controller.get(), tapped));
  }
}
