// Stand-in for the de.evtevio scanner library (not served here): decodes pictures a host hands it, in place of camera frames.
package de.evtevio.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

/**
 * There is no camera: showFrame(Bitmap) is the frame the camera would see. While scanning, each frame is
 * decoded (zxing) on a background thread and a found code goes to the OnDecodedCallback from that thread.
 * A frame handed in before startScanning is decoded when scanning starts.
 */
public class ScannerView extends FrameLayout {

    private static final ExecutorService DECODER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "scanner-decoder");
            t.setDaemon(true);
            return t;
        }
    });

    private final ImageView preview;
    private volatile boolean scanning;
    private volatile OnDecodedCallback callback;
    private volatile Bitmap frame;

    public ScannerView(Context context) {
        this(context, null);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnDecodedCallback(OnDecodedCallback callback) {
        this.callback = callback;
    }

    public void startScanning() {
        scanning = true;
        if (frame != null) decode(frame);
    }

    public void stopScanning() {
        scanning = false;
    }

    /**
     * Shows the picture as the current camera frame. The returned Future gives the decoded text (null when
     * no code was found or scanning is off) once the callback has run.
     */
    public Future<String> showFrame(Bitmap picture) {
        frame = picture;
        preview.setImageBitmap(picture);
        if (scanning) return decode(picture);
        FutureTask<String> none = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() {
                return null;
            }
        });
        none.run();
        return none;
    }

    private Future<String> decode(final Bitmap picture) {
        return DECODER.submit(new Callable<String>() {
            @Override
            public String call() {
                if (!scanning) return null;
                int w = picture.getWidth();
                int h = picture.getHeight();
                int[] pixels = new int[w * h];
                picture.getPixels(pixels, 0, w, 0, 0, w, h);
                String text;
                try {
                    text = new MultiFormatReader().decode(
                            new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
                } catch (NotFoundException e) {
                    return null;
                }
                OnDecodedCallback cb = callback;
                if (cb != null && scanning) cb.onDecoded(text);
                return text;
            }
        });
    }
}
