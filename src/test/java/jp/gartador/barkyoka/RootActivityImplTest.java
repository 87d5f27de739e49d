/*
 * Runs RootActivityImpl under Robolectric to check that it is the package's launch target, that
 * creating it starts iBeaconService, and that a "UUID" extra becomes its title.
 */
package jp.gartador.barkyoka;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.gartador.barkyoka.beacon.service.iBeaconService;

@RunWith(RobolectricTestRunner.class)
public class RootActivityImplTest {

  @Test
  public void launcherOpensRootActivityWhichStartsTheBeaconService() {
    Context context = RuntimeEnvironment.getApplication();
    // The launch intent is resolved from the manifest, so this fails if another activity is
    // declared as the launcher.
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    assertEquals(RootActivityImpl.class.getName(), launch.getComponent().getClassName());

    RootActivityImpl activity = Robolectric.buildActivity(RootActivityImpl.class, launch).setup().get();

    // The shadow only records startService calls, so the test reads the recorded intent rather
    // than a running service.
    Intent service = shadowOf(activity).getNextStartedService();
    assertEquals(iBeaconService.class.getName(), service.getComponent().getClassName());
  }

  @Test
  public void uuidExtraBecomesTheTitle() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootActivityImpl.class)
        .putExtra("UUID", "e2c56db5-dffb-48d2-b060-d0f5a71096e0");

    // setup() takes the activity through onCreate and the later lifecycle steps, so the title is
    // set before getTitle is read.
    RootActivityImpl activity = Robolectric.buildActivity(RootActivityImpl.class, intent).setup().get();

    assertEquals("e2c56db5-dffb-48d2-b060-d0f5a71096e0", activity.getTitle().toString());
  }
}
