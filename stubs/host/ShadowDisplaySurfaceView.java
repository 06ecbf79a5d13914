// Stand-in for the device's display surface: a Robolectric shadow of SurfaceView whose holder
// hands out a Canvas over a Bitmap of the view's size and takes it back as the posted frame.
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowDisplaySurfaceView extends ShadowSurfaceView {

  @RealObject private SurfaceView view;
  private final Display holder = new Display();
  private volatile Canvas frame;

  @Implementation
  @Override
  protected SurfaceHolder getHolder() {
    return holder;
  }

  /** The last frame the view posted, or null before its first. */
  public Canvas getFrame() {
    return frame;
  }

  /** The surface comes up at the view's size, as it does on a phone once the window shows. */
  public void create() {
    for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
      callback.surfaceCreated(holder);
    }
    holder.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
  }

  /** The surface goes away, as it does on a phone when the window closes. */
  public void destroy() {
    for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
      callback.surfaceDestroyed(holder);
    }
  }

  private class Display extends FakeSurfaceHolder {
    @Override
    public Canvas lockCanvas() {
      return new Canvas(
          Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
      frame = canvas;
    }
  }
}
