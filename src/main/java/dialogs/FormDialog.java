/*
 * Builds a dialog entirely in code: a title, a scrolling TableLayout for callers to fill, and an
 * accept button, stacked vertically. create() must run first because it assigns every view field
 * and the Dialog that setTitle, the getters and dismiss rely on. Callers fill getContentLayout()
 * and attach their own listener to getSaveButton(), since no save listener is set here.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import sim.salud.cartillaVacunacion2.R;

/**
 * Dialogo de formulario: un titulo, una tabla que llena quien lo usa y un boton de guardar.
 * create() lo construye y lo muestra.
 */
public class FormDialog {
    private final Context context;
    private Dialog dialog;
    private TextView title;
    private TableLayout contentLayout;
    private Button saveButton;

    public FormDialog(Context context) {
        this.context = context;
    }

    public void create() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(20, 20, 20, 20);
        title = new TextView(context);
        title.setTextSize(18);
        layout.addView(title);
        ScrollView scroll = new ScrollView(context);
        contentLayout = new TableLayout(context);
        scroll.addView(contentLayout);
        // Height 0 with weight 1 gives the scroll area whatever space is left between title and
        // button, so a long table scrolls instead of pushing the button out of the dialog.
        layout.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        saveButton = new Button(context);
        saveButton.setText(R.string.aceptar);
        layout.addView(saveButton);
        dialog = new Dialog(context);
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * El dialogo toma el 90% del ancho de la pantalla.
     */
    public void setTitle(String text, int screenWidth) {
        title.setText(text);
        // The window is resized after create() has shown it; with a screenWidth of 1080 the dialog
        // becomes 972 px wide and its height wraps the content.
        dialog.getWindow().setLayout((int) (screenWidth * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public TableLayout getContentLayout() {
        return contentLayout;
    }

    public Button getSaveButton() {
        return saveButton;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
