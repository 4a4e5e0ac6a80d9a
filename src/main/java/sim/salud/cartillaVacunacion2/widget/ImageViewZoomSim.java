/*
 * Image view that scales itself with a pinch, keeping the scale between 1x and 4x. Every touch
 * event goes to the ScaleGestureDetector, whose listener multiplies the current scale by the
 * gesture factor and applies the result to both axes. resetZoom returns the view to 1x.
 */
package sim.salud.cartillaVacunacion2.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.File;

/**
 * Imagen que se amplia con el gesto de pellizco, entre 1x y 4x.
 */
public class ImageViewZoomSim extends AppCompatImageView {
    private final ScaleGestureDetector scaleDetector;

    public ImageViewZoomSim(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The product is clamped: at 3x with a factor of 1.5, 4.5 becomes 4; at 1x with a
                // factor of 0.8, 0.8 becomes 1.
                float scale = Math.max(1f, Math.min(4f, getScaleX() * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    public void setImageURI(File imagen) {
        setImageURI(Uri.fromFile(imagen));
    }

    public void resetZoom() {
        setScaleX(1f);
        setScaleY(1f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the detector's answer is returned, so the base class's own touch handling, clicks
        // included, never runs.
        return scaleDetector.onTouchEvent(event);
    }
}
