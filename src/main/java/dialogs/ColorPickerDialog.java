/*
 * Shows a color palette inside a dialog. The view paints hue across its width with a white fade
 * from top to bottom. Each touch stores the point, recolors colorText with the color under it and
 * redraws the marker. show sets the text, its color and the starting marker before opening. No
 * click listener is set on okButton here, and the chosen point is read back through
 * getSelectedPoint.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import sim.salud.cartillaVacunacion2.R;

/**
 * Selector de color: al tocar la paleta se elige el color de ese punto (tono a lo ancho,
 * saturacion a lo alto) y colorText lo muestra; okButton confirma.
 */
public class ColorPickerDialog extends Dialog {
    public final Button okButton;
    public final TextView colorText;
    public final ColorPaletteView colorPicker;

    public ColorPickerDialog(Context context, int screenWidth, int screenHeight) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        colorText = new TextView(context);
        colorText.setTextSize(20);
        layout.addView(colorText);
        colorPicker = new ColorPaletteView(context);
        // The palette takes 80% of the given width and 30% of the given height. For example, 1000
        // by 2000 gives 800 by 600.
        layout.addView(colorPicker, new LinearLayout.LayoutParams((int) (screenWidth * 0.8), (int) (screenHeight * 0.3)));
        okButton = new Button(context);
        okButton.setText(R.string.aceptar);
        layout.addView(okButton);
        setContentView(layout);
    }

    public void show(String text, Point selectedPoint, int color) {
        colorText.setText(text);
        colorText.setTextColor(color);
        // A null point is accepted and simply draws no marker.
        colorPicker.selectedPoint = selectedPoint;
        show();
    }

    public class ColorPaletteView extends View {
        private final Paint paint = new Paint();
        private Point selectedPoint;

        public ColorPaletteView(Context context) {
            super(context);
        }

        public Point getSelectedPoint() {
            return selectedPoint;
        }

        /**
         * Tono segun x (0 a 360) y saturacion segun y (blanco arriba, color pleno abajo).
         */
        int colorAt(int x, int y) {
            // x is clamped to 0 through width-1, so hue stays below 360. With width 800, x 400
            // gives 180, x 799 gives 359.55, and a negative x gives 0.
            float hue = 360f * Math.max(0, Math.min(x, getWidth() - 1)) / getWidth();
            // y is clamped to 0 through height. With height 600, y 300 gives saturation 0.5.
            // Brightness is always 1.
            float saturation = (float) Math.max(0, Math.min(y, getHeight())) / getHeight();
            return Color.HSVToColor(new float[]{hue, saturation, 1f});
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Seven stops at 0, 60 and so on up to 360 degrees put red at both ends, matching the
            // hue range of colorAt.
            int[] hues = new int[7];
            for (int i = 0; i < hues.length; i++) {
                hues[i] = Color.HSVToColor(new float[]{60f * i, 1f, 1f});
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(new LinearGradient(0, 0, getWidth(), 0, hues, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            // The second pass lays white over the top, fading to transparent at the bottom. This
            // matches saturation rising with y in colorAt.
            paint.setShader(new LinearGradient(0, 0, 0, getHeight(), Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            // The shader is cleared so the marker is stroked in plain black rather than with the
            // gradient.
            paint.setShader(null);
            if (selectedPoint != null) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.BLACK);
                canvas.drawCircle(selectedPoint.x, selectedPoint.y, 12, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every touch event, including moves, updates the point. Returning true keeps the rest
            // of the gesture coming here. colorAt clamps the color, but the marker is drawn at the
            // raw, unclamped point.
            selectedPoint = new Point((int) event.getX(), (int) event.getY());
            colorText.setTextColor(colorAt(selectedPoint.x, selectedPoint.y));
            invalidate();
            return true;
        }
    }
}
