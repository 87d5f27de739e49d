package jp.gartador.barkyoka;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import jp.gartador.barkyoka.beacon.service.iBeaconService;

/**
 * The app's launcher: starts the beacon scanning service and, when opened from the alert dialog
 * with the extra "UUID", shows that beacon's UUID as its title.
 */
public class RootActivityImpl extends FragmentActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs on every create; repeated starts reach the one running service.
    startService(new Intent(this, iBeaconService.class));
    // The key is upper-case "UUID"; without it the title stays unchanged.
    String uuid = getIntent().getStringExtra("UUID");
    if (uuid != null) {
      setTitle(uuid);
    }
  }
}
