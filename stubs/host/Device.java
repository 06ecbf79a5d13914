// Stand-in for the device the game runs on: Robolectric hosts the activity, and this tells it
// what a phone has, an accelerometer and a media player that can play the game's sounds.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import com.example.flybird.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

public final class Device {

  private Device() {}

  /** The device's accelerometer, as SensorManager hands it out. */
  public static Sensor accelerometer() {
    return sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
  }

  public static SensorManager sensors() {
    return (SensorManager)
        RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
  }

  /** Starts MainActivity as the launcher does: created, started, resumed and shown. */
  public static ActivityController<MainActivity> launch() {
    // Every sound the game opens plays for one second, as the short raw files do on a phone.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    return Robolectric.buildActivity(MainActivity.class).setup();
  }
}
