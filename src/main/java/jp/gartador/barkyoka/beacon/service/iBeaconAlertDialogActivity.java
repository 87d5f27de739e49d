/*
 * Shows a dialog above the lock screen with a message from the launching intent. The dialog has an
 * open button and a close button. onCreate sets the window flags, disables the keyguard and builds
 * the dialog. Its open button starts RootActivityImpl in a new task with the UUID extra, and its
 * close button finishes the activity. onNewIntent shows the same kind of dialog again, but only
 * when a later intent's type is "notification".
 */
package jp.gartador.barkyoka.beacon.service;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import jp.gartador.barkyoka.R;
import jp.gartador.barkyoka.RootActivityImpl;

public class iBeaconAlertDialogActivity extends FragmentActivity {

  String tag = iBeaconAlertDialogActivity.class.getSimpleName();
  boolean actionTaken = false;
  KeyguardManager.KeyguardLock keyguardLock;

  /**
   * Positive-button handler of the dialog built in onCreate. It records that the user acted and
   * opens RootActivityImpl, passing the UUID under the key "UUID"; this activity itself stays
   * open.
   */
  private void confirmOpen(String uuid, DialogInterface dialog, int id) {
    actionTaken = true;
    Intent intent = new Intent(this, RootActivityImpl.class);
    intent.putExtra("UUID", uuid);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }

  private void confirmClose(DialogInterface dialog, int id) {
    actionTaken = true;
    finish();
  }

  /**
   * Same open action as confirmOpen, wired to the dialog that onNewIntent builds; it leaves
   * actionTaken unchanged.
   */
  private void openFromNotification(String uuid, DialogInterface dialog, int id) {
    Intent intent = new Intent(this, RootActivityImpl.class);
    intent.putExtra("UUID", uuid);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }

  /**
   * Negative-button handler for the onNewIntent dialog; unlike confirmClose it does not touch
   * actionTaken.
   */
  private void closeFromNotification(DialogInterface dialog, int id) {
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Window window = this.getWindow();
    // FLAG_SHOW_WHEN_LOCKED lets the window appear over the lock screen, and FLAG_DISMISS_KEYGUARD
    // asks the system to dismiss a non-secure keyguard so the buttons can be reached.
    window.addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
    );
    KeyguardManager keyguardManager = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
    // The lock name is package plus class name; onDestroy re-enables the keyguard.
    keyguardLock = keyguardManager.newKeyguardLock(getPackageName() + ":" + tag);
    keyguardLock.disableKeyguard();

    Intent intent = getIntent();
    // A missing extra gives null here; the dialog then shows no message text and the open button
    // passes a null UUID.
    String message = intent.getStringExtra("message");
    String uuid = intent.getStringExtra("uuid");

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    AlertDialog dialog = builder.setTitle(this.getString(R.string.dialog_notification_title))
            .setMessage(message)
            .setIcon(R.drawable.ic_beacon_alert)
            .setPositiveButton(this.getString(R.string.dialog_button_open), (dialog_, id) -> confirmOpen(uuid, dialog_, id))
            .setNegativeButton(this.getString(R.string.dialog_button_close), (dialog_, id) -> confirmClose(dialog_, id))
            .show();
    // Applied after show() and still effective: back presses and outside taps no longer dismiss
    // the dialog, so only its two buttons close it.
    dialog.setCancelable(false);
  }

  @Override
  protected void onDestroy() {
    keyguardLock.reenableKeyguard();
    super.onDestroy();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // The intent's MIME type selects the branch; with no type or any other type only the window
    // flag below changes and no dialog appears.
    String type = intent.getType();
    Window window = getWindow();
    // Passing the same flag as value and mask turns only FLAG_SHOW_WHEN_LOCKED on and leaves the
    // other window flags as they were.
    window.setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    // 通知タップで表示された場合
    if (type != null && type.equals("notification")) {
      String message = intent.getStringExtra("message");
      String uuid = intent.getStringExtra("UUID");
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      AlertDialog dialog = builder.setTitle(this.getString(R.string.dialog_notification_title))
              .setMessage(message)
              .setIcon(R.drawable.ic_beacon_alert)
              .setPositiveButton(this.getString(R.string.dialog_button_open), (dialog_, id) -> openFromNotification(uuid, dialog_, id))
              .setNegativeButton(this.getString(R.string.dialog_button_close), (dialog_, id) -> closeFromNotification(dialog_, id))
              .show();
      dialog.setCancelable(false);
    }
  }

}
