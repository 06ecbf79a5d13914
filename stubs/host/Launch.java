// Stand-in for the phone's launcher: starts the game in its host, Robolectric, as Android does,
// brings its display surface up and prints what the screen shows once a second for ten seconds.
// Run it with: mvn -q test -Dtest=Launch
package host;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import com.example.flybird.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class Launch {

  @Test
  public void play() throws InterruptedException {
    ActivityController<MainActivity> game = Device.launch();
    ViewGroup content = game.get().findViewById(android.R.id.content);
    ShadowDisplaySurfaceView screen = Shadow.extract(content.getChildAt(0));
    screen.create();
    for (int second = 1; second <= 10; second++) {
      Thread.sleep(1000);
      ShadowCanvas frame = shadowOf(screen.getFrame());
      System.out.println("after " + second + " s, " + frame.getDrawnTextEvent(0).text + "\n"
          + frame.getDescription());
    }
    screen.destroy();
  }
}
