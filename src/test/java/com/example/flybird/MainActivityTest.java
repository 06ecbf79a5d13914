/*
 * Robolectric tests that launching MainActivity gives an untitled fullscreen window holding one
 * MySurfaceView, starts looping background music and listens to the accelerometer, and that pause
 * and resume switch these. The setup records every MediaPlayer the activity builds, keyed by its
 * shadow, so a test can find the music player by source and read both its shadow state and the
 * real player's looping flag.
 */
package com.example.flybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import host.Device;
import java.util.HashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  private final Map<ShadowMediaPlayer, android.media.MediaPlayer> players = new HashMap<>();
  private ActivityController<MainActivity> controller;
  private MainActivity activity;

  @Before
  public void launch() {
    // Set before launch so players created while the activity starts up are recorded; otherwise
    // music() finds nothing.
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.put(shadow, player));
    controller = Device.launch();
    activity = controller.get();
  }

  private ShadowMediaPlayer music() {
    // get() throws NoSuchElementException if no recorded player was opened from R.raw.bgmusic.
    return players.keySet().stream()
        .filter(shadow -> shadow.getSourceResId() == R.raw.bgmusic).findFirst().get();
  }

  private boolean listening() {
    ShadowSensorManager sensors = shadowOf(Device.sensors());
    // True only while the activity's sensorListener is registered on the accelerometer that
    // Device.launch added.
    return sensors.hasListener(activity.sensorListener, Device.accelerometer());
  }

  @Test
  public void launchShowsTheGameFullScreenWithLoopingMusicAndTilt() {
    assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
    int flags = activity.getWindow().getAttributes().flags;
    assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    ViewGroup content = activity.findViewById(android.R.id.content);
    assertEquals(1, content.getChildCount());
    assertTrue(content.getChildAt(0) instanceof MySurfaceView);
    assertEquals(State.STARTED, music().getState());
    // The map runs from shadow to real player, so the looping flag is read from the player itself.
    assertTrue(players.get(music()).isLooping());
    assertTrue(listening());
  }

  @Test
  public void pausePausesMusicAndStopsTiltAndResumeListensAgain() {
    // After pause only the music state and the listener are checked; resume checks that listening
    // comes back.
    controller.pause();
    assertEquals(State.PAUSED, music().getState());
    assertFalse(listening());
    controller.resume();
    assertTrue(listening());
  }
}
