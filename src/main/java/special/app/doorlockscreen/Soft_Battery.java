/*
 * Shows the widget screen layout and nothing more.
 */
package special.app.doorlockscreen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Soft_Battery extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.ac_soft_widget_screen);
    }
}
