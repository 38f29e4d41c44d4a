/*
 * Checks the live wallpaper service under Robolectric, where each test gets a fresh service and
 * engine from the field initialiser. Tests drive the engine as the host would, through surface
 * size and visibility calls. They then advance the paused main looper's clock with idle and read
 * back every frame drawn so far through drawn. nextDraw shows whether the engine still has a frame
 * scheduled.
 */
package zallevel.funnysmile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperServiceTest {

    // Each test starts the service as Android does, and takes its engine.
    private final WallpaperService.Engine engine =
            Robolectric.setupService(LiveWallpaperService.class).onCreateEngine();

    @Test
    public void startingTheServiceStartsPushNotifications() {
        // The stub logs "test=" plus its argument, so this shows the service started notifications
        // with false.
        assertTrue(ShadowLog.getLogsForTag("Airpush").get(0).msg.endsWith("false"));
    }

    @Test
    public void theSystemFindsTheWallpaper() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // GET_META_DATA is needed because WallpaperInfo parses the service's wallpaper meta-data,
        // and fails if it is missing.
        ResolveInfo service = context.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
        assertEquals(LiveWallpaperService.class.getName(), service.serviceInfo.name);
        WallpaperInfo info = new WallpaperInfo(context, service);
        assertEquals(context.getString(R.string.app_name), info.loadLabel(context.getPackageManager()));
    }

    @Test
    public void loopsTheFramesScaledToTheSurfaceWhileVisible() {
        show(32, 64);
        String expected = "";
        // The first frame is drawn at once, each later one 75 ms on, and after frame 7 it wraps to
        // frame 1. The 32 by 64 surface gives scale 1.0 2.0.
        for (int frame : new int[] {1, 2, 3, 4, 5, 6, 7, 1}) {
            idle(expected.isEmpty() ? 0 : 75);
            expected += "\nimage0000" + frame + " 1.0 2.0";
            assertEquals(expected, drawn());
        }
        // A next draw 75 ms ahead shows the loop is still running.
        assertEquals(SystemClock.uptimeMillis() + 75, nextDraw());
        engine.onVisibilityChanged(false);
        idle(1000);
        assertEquals(expected, drawn());
        // Once hidden, nothing is scheduled, and the looper reports zero.
        assertEquals(0, nextDraw());
    }

    @Test
    @Config(qualifiers = "fa") // a locale whose digits aren't Latin
    public void waitsForTheSurfaceRescalesAndResumes() {
        engine.onVisibilityChanged(true);
        idle(150);
        // With no sized surface, the engine draws nothing yet but keeps a task scheduled rather
        // than stopping.
        assertTrue(nextDraw() > 0);
        show(64, 64);
        idle(0);
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 96, 32);
        idle(75);
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        // Showing again draws frame 3 at once, so the loop resumes rather than restarting. The
        // names keep Latin digits under this locale.
        idle(0);
        assertEquals("\nimage00001 2.0 2.0\nimage00002 3.0 1.0\nimage00003 3.0 1.0", drawn());
    }

    private void show(int width, int height) {
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, width, height);
        // The host's part: an attached engine's surface is allowed to draw.
        ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mDrawingAllowed", true);
        engine.onVisibilityChanged(true);
    }

    private void idle(long millis) {
        // Runs every task due within the window, so idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private long nextDraw() {
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
    }

    /** What was drawn on the surface so far: a line a frame, with its scale. */
    private String drawn() {
        SurfaceHolder holder = engine.getSurfaceHolder();
        Canvas canvas = holder.lockCanvas();
        holder.unlockCanvasAndPost(canvas);
        // The description keeps every draw call, one per line. The replaces cut
        // "...drawable/image00001 transformed by Matrix[pre=[], set={scale=1.0 2.0}, post=[]]"
        // down to "image00001 1.0 2.0".
        return ("\n" + shadowOf(canvas).getDescription())
                .replace("Bitmap for resource:zallevel.funnysmile:drawable/", "")
                .replace(" transformed by Matrix[pre=[], set={scale=", " ").replace("}, post=[]]", "");
    }
}
