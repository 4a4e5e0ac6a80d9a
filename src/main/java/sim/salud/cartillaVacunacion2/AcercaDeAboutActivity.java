/*
 * Shows the about screen and makes its credit text, developer text, contact text and logo
 * clickable. One shared handler opens the credit site for the credit text and the developer's
 * store page for every other view.
 */
package sim.salud.cartillaVacunacion2;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class AcercaDeAboutActivity extends BaseActivity implements View.OnClickListener {
    private TextView flaticonCredit;
    private TextView developerText;
    private TextView contactText;
    private ImageView logoImage;

    @Override
    public void onClick(View v) {
        // Views are told apart by identity, so the developer text, the contact text and the logo
        // all take the else branch.
        if (v.equals(this.flaticonCredit)) {
            openUrl("http://www.flaticon.com/");
        } else {
            openUrl("https://play.google.com/store/apps/developer?id=Example+Developer");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setToolbar((Toolbar) findViewById(R.id.my_toolbar));
        this.flaticonCredit = (TextView) findViewById(R.id.flaticonCredit);
        this.developerText = (TextView) findViewById(R.id.url);
        this.contactText = (TextView) findViewById(R.id.contactText);
        this.logoImage = (ImageView) findViewById(R.id.logoAcercaDe);
        // All four views share this activity as their listener, so adding a view with its own
        // target needs a new branch in onClick.
        this.flaticonCredit.setOnClickListener(this);
        this.developerText.setOnClickListener(this);
        this.contactText.setOnClickListener(this);
        this.logoImage.setOnClickListener(this);
    }
}
