package zallevel.funnysmile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.zPBXrjBH.cPxeKzzj102611.Airpush;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class LiveWallpaperService extends WallpaperService {

    @Override
    public void onCreate() {
        Airpush airpush = new Airpush(getApplicationContext());
        airpush.startPushNotification(false);
        super.onCreate();
    }

    @Override
    public Engine onCreateEngine() {
        return new GifAnimationEngine();
    }

    private class GifAnimationEngine extends Engine {

        private final String frameFormat = "%02d";
        private final String resNamePrefix = "image000";
        private final int firstFrame = 1;
        private final int lastFrame = 7;
        private boolean randomFrames = false;
        private final int duration = 75;
        private ArrayList<String> frameNames = new ArrayList<String>();
        private float width = 0.0f;
        private float height = 0.0f;
        private Matrix matrix = null;
        private final Handler handler = new Handler();
        private final Runnable drawRunner = new Runnable() {
            public void run() {
                draw();
            }
        };
        private Paint paint = new Paint();
        private boolean visible = false;
        private int index = 0;

        @Override
        public void onSurfaceChanged(SurfaceHolder sh, int format, int w, int h) {
            width = w;
            height = h;
            matrix = null;
            super.onSurfaceChanged(sh, format, w, h);
        }

        public GifAnimationEngine() {
            paint.setAntiAlias(true);

            for (int i = firstFrame; i <= lastFrame; ++i)
                frameNames.add(resNamePrefix + String.format(Locale.US, frameFormat, i));
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                handler.post(drawRunner);
            } else {
                handler.removeCallbacks(drawRunner);
            }
        }

        private void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();

                if (canvas != null) {
                    drawFrame(canvas, index);

                    index++;
                    if (index >= frameNames.size())
                        index = 0;
                }
            } finally {
                if (canvas != null)
                    holder.unlockCanvasAndPost(canvas);
            }

            handler.removeCallbacks(drawRunner);

            if (visible) {
                handler.postDelayed(drawRunner, duration);
            }
        }

        private void drawFrame(Canvas canvas, int position) {
            if (randomFrames) {
                position = new Random().nextInt(lastFrame);
            }

            String frameName = frameNames.get(position);
            int resId = getResources().getIdentifier(frameName, "drawable", getPackageName());

            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inScaled = false;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId, opt);

            // Scale the frame to fill the surface; recomputed after each surface change
            if (matrix == null) {
                matrix = new Matrix();
                matrix.setScale(width / bitmap.getWidth(), height / bitmap.getHeight());
            }
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }
}
