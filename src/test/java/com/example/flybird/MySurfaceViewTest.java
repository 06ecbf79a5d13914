/*
 * Drives MySurfaceView through the shadow display surface, whose holder hands out a fresh canvas
 * per frame and keeps the last one posted. Sprite positions are read by parsing that canvas's
 * description. Tests either call create() so the view's own loop posts frames, which nextFrame
 * waits for, or call initBitmap and then myDraw on the test thread through drawFrame. A security
 * manager installed after launch records each System.exit call instead of ending the JVM. Touches
 * and sensor events feed the player's bird, and the after hook destroys the surface and removes
 * the trap.
 */
package com.example.flybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.hardware.SensorEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import host.Device;
import host.ShadowDisplaySurfaceView;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class MySurfaceViewTest {

  /**
   * Matches each drawn resource, with its position when one is given; "drawable/bg at (-5,120)"
   * yields {-5,120}, and an entry without " at" counts as {0,0}.
   */
  private static final Pattern DRAWN =
      Pattern.compile("drawable/\\w+(?: at \\((-?\\d+),(-?\\d+)\\))?");

  /** Stands where System.exit would end the test JVM, and keeps the status it was given. */
  private static final class ExitTrap extends SecurityManager {
    /**
     * Statuses in the order exit was called; tests clear it to count again.
     */
    final List<Integer> statuses = new ArrayList<>();
    /**
     * Volatile because the loop thread may call exit while the test thread reads it.
     */
    volatile long exitNanos;

    @Override
    public void checkExit(int status) {
      exitNanos = System.nanoTime();
      statuses.add(status);
      // Throwing vetoes the exit, so the JVM keeps running and the exception goes back to whoever
      // called System.exit.
      throw new SecurityException("exit " + status);
    }

    /**
     * Allows every other permission, including the setSecurityManager(null) call in close().
     */
    @Override
    public void checkPermission(Permission perm) {}
  }

  private final List<ShadowMediaPlayer> players = new ArrayList<>();
  private final ExitTrap exits = new ExitTrap();
  private MainActivity activity;
  private MySurfaceView game;
  private ShadowDisplaySurfaceView screen;

  @Before
  public void launch() {
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    activity = Device.launch().get();
    game = (MySurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    screen = Shadow.extract(game);
    // Installed after launch, so only exits during the test body are trapped.
    System.setSecurityManager(exits);
  }

  @After
  public void close() {
    // Runs even when create() was never called, so any running loop is told its surface is gone
    // before the trap is removed.
    screen.destroy();
    System.setSecurityManager(null);
  }

  private ShadowMediaPlayer explosion() {
    return players.stream()
        .filter(shadow -> shadow.getSourceResId() == R.raw.explosion).findFirst().get();
  }

  /** Waits for the loop to post a frame after this call, and returns what it drew. */
  private ShadowCanvas nextFrame() throws InterruptedException {
    Canvas last = screen.getFrame();
    // Polls every 2 ms for up to 2000 tries, about four seconds. lockCanvas builds a new Canvas
    // each time, so a changed reference means a new post.
    for (int i = 0; i < 2000 && screen.getFrame() == last; i++) {
      Thread.sleep(2);
    }
    assertTrue("no frame posted", screen.getFrame() != last);
    return shadowOf(screen.getFrame());
  }

  /** Draws one frame on this thread, as the loop does, and returns what it drew. */
  private ShadowCanvas drawFrame() {
    // Relies on myDraw locking and posting through the holder, as the loop does.
    game.myDraw();
    return shadowOf(screen.getFrame());
  }

  /** Where each bitmap of a frame was drawn: backgrounds, then birds 1 to 4, then mybird. */
  private static List<int[]> drawn(ShadowCanvas frame) {
    List<int[]> at = new ArrayList<>();
    Matcher m = DRAWN.matcher(frame.getDescription());
    while (m.find()) {
      at.add(m.group(1) == null ? new int[] {0, 0}
          : new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))});
    }
    return at;
  }

  /** The i-th of the five sprites drawn last: birds 1 to 4, then the player's bird. */
  private static int[] sprite(ShadowCanvas frame, int i) {
    List<int[]> at = drawn(frame);
    // The last five entries: with seven drawn, i = 4 picks index 6.
    return at.get(at.size() - 5 + i);
  }

  private void touch(int x, int y) {
    // A single ACTION_DOWN with zero down time, event time and meta state.
    game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
  }

  private void tilt(float x) {
    // Only the x value varies between tests; y is fixed at 0.25 and z at 9.8.
    SensorEvent event = SensorEventBuilder.newBuilder()
        .setSensor(Device.accelerometer()).setValues(new float[] {x, 0.25f, 9.8f}).build();
    shadowOf(Device.sensors()).sendSensorEventToListeners(event);
  }

  /** Pixels per frame the player's bird moves after a tilt; bird 2 falls 1 px a frame. */
  private int stepAfterTilt(float x) throws InterruptedException {
    tilt(x);
    ShadowCanvas a = nextFrame();
    ShadowCanvas b = nextFrame();
    // Frames may be skipped between polls, so bird 2's drop counts the elapsed frames. A move of
    // -10 px over a 2 px drop gives -5. Integer division truncates.
    return (sprite(b, 4)[0] - sprite(a, 4)[0]) / (sprite(b, 1)[1] - sprite(a, 1)[1]);
  }

  @Test
  public void tiltThroughTheSensorStepsTheBirdEveryFrame() throws InterruptedException {
    screen.create();
    assertEquals(-5, stepAfterTilt(0.7f));
    // The raw sensor values are kept on the view.
    assertEquals(0.7f, game.dataX, 0f);
    assertEquals(0.25f, game.dataY, 0f);
    // Tilt moves the player's bird only sideways; it stays at y 700.
    assertEquals(700, sprite(nextFrame(), 4)[1]);
  }

  @Test
  public void setSpeedBands() throws InterruptedException {
    screen.create();
    float[] tilts = {-0.7f, 1.5f, -1f, 1f, -2f, 2f, -1.5f, 2.5f, -2.5f, 0.5f, 1.2f, -0.5f};
    // Index-aligned with tilts and run in order on one loop, so each new tilt replaces the last.
    // For example 0.5 and -0.5 give 0, while 1.5 gives -10 and -1.5 gives 10.
    int[] steps = {5, -10, 5, -5, 10, -10, 10, 10, 10, 0, -10, 0};
    for (int i = 0; i < tilts.length; i++) {
      assertEquals("tilt " + tilts[i], steps[i], stepAfterTilt(tilts[i]));
    }
  }

  @Test
  public void touchMovesTheBirdToTheFinger() {
    // No surface is created, so frames come only from drawFrame on this thread.
    game.initBitmap();
    touch(200, 400);
    int[] bird = sprite(drawFrame(), 4);
    assertEquals(200, bird[0]);
    assertEquals(400, bird[1]);
    assertTrue(exits.statuses.isEmpty());
  }

  @Test
  public void collisionBoxesThatOnlyTouchAreNoHit() {
    game.initBitmap();
    ShadowCanvas frame = drawFrame();
    for (int i = 0; i < 4; i++) {
      // Boxes are 30 px wide and 35 px tall: centres exactly this far apart touch edges but don't
      // overlap.
      int[][] beside = {{30, 0}, {-30, 0}, {0, 35}, {0, -35}};
      for (int[] offset : beside) {
        int[] bird = sprite(frame, i);
        // Offsets are taken from the bird's position in the last drawn frame.
        touch(bird[0] + offset[0], bird[1] + offset[1]);
        frame = drawFrame();
        assertTrue("bird " + (i + 1) + " touched at " + offset[0] + "," + offset[1],
            exits.statuses.isEmpty());
      }
      int[] bird = sprite(frame, i);
      // Here 29 and 34 overlap by one pixel each way, so exactly one exit is expected.
      touch(bird[0] + 29, bird[1] - 34);
      game.myDraw(); // a hit ends the frame before the birds move
      assertEquals("bird " + (i + 1) + " overlapped", 1, exits.statuses.size());
      // Cleared so the next bird is counted from zero.
      exits.statuses.clear();
    }
  }

  @Test
  public void hitPlaysTheExplosionAndExitsHalfASecondLater() {
    game.initBitmap();
    assertEquals(State.PREPARED, explosion().getState());
    // This point overlaps a bird in the first frame, so the first draw hits.
    touch(60, 160);
    long drawn = System.nanoTime();
    game.myDraw();
    assertEquals(State.STARTED, explosion().getState());
    assertEquals(List.of(0), exits.statuses);
    // Elapsed time is truncated to whole milliseconds before comparing with 500.
    assertTrue((exits.exitNanos - drawn) / 1_000_000 >= 500);
  }

  @Test
  public void loopScrollsTheBackgroundAndFallingBirdsAndScoresThoseThatPassTheBottom()
      throws InterruptedException {
    screen.create();
    ShadowCanvas frame = nextFrame();
    // bird 2 falls 1 px a frame, so k counts the frames drawn so far.
    int k = sprite(frame, 1)[1] - 50; // bird 2 starts at y 50 and falls 1 px a frame
    assertTrue(k > 0 && k < 9);
    // Birds 1, 3 and 4 fall 20, 18 and 21 px a frame from 150, 230 and 300; at k = 3 bird 1 is at
    // 210.
    assertEquals(150 + 20 * k, sprite(frame, 0)[1]);
    assertEquals(230 + 18 * k, sprite(frame, 2)[1]);
    assertEquals(300 + 21 * k, sprite(frame, 3)[1]);
    assertEquals(145, sprite(frame, 4)[0]);
    assertEquals(10 * (k - 1), drawn(frame).get(0)[1]);
    // The second copy sits 800 px above the first, except on the first frame.
    assertEquals(k == 1 ? -470 : 10 * (k - 1) - 800, drawn(frame).get(1)[1]);
    assertTrue(frame.getDescription().contains("scaled by (0.6666667,0.5875)")); // onto 320x470
    // Past the bottom edge (470), bird 4 on frame 9, bird 3 on 14 and bird 1 on 17 go back to
    // y 10 and score 10 each; bird 4 passes it again on frame 31.
    do {
      frame = nextFrame();
      k = sprite(frame, 1)[1] - 50;
    } while (k < 18);
    // Bird 4 has not yet passed the bottom a second time.
    assertTrue(k < 31);
    assertEquals(10 + 20 * (k - 17), sprite(frame, 0)[1]);
    assertEquals(10 + 18 * (k - 14), sprite(frame, 2)[1]);
    assertEquals(10 + 21 * (k - 9), sprite(frame, 3)[1]);
    // Three resets at 10 points each make 30.
    assertEquals("分数:30", frame.getDrawnTextEvent(0).text);
  }

  @Test
  public void backgroundCopiesLeapfrogAnImageHeightApart() {
    game.initBitmap();
    for (int frame = 1; frame <= 200; frame++) {
      List<int[]> at = drawn(drawFrame());
      int lower = Math.max(at.get(0)[1], at.get(1)[1]);
      int upper = Math.min(at.get(0)[1], at.get(1)[1]);
      // Each of 200 frames keeps the lower copy above 800, and after the first frame keeps the
      // copies exactly 800 apart.
      assertTrue("frame " + frame, lower < 800 && (frame == 1 || lower - upper == 800));
    }
  }

  @Test
  public void surfaceDestroyedEndsTheLoopAndFinishesTheActivity() throws InterruptedException {
    screen.create();
    nextFrame();
    screen.destroy();
    assertTrue(activity.isFinishing());
    // Gives the loop time to notice the destroy and stop, so that no further frames are posted.
    Thread.sleep(200);
    Canvas last = screen.getFrame();
    Thread.sleep(300);
    // No frame was posted in the next 300 ms.
    assertSame(last, screen.getFrame());
  }
}
