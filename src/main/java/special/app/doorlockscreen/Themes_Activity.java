/*
 * Builds a grid of twelve door images in code, each tagged with its 1-based theme number. Tapping
 * one commits that number to the SettingPreference file and closes the screen.
 */
package special.app.doorlockscreen;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

/**
 * Shows the twelve doors; a tap stores its number as "selecttheme", which Main_Page_Screen reads.
 */
public class Themes_Activity extends AppCompatActivity implements View.OnClickListener {
    // Theme n is doors[n - 1], in the order Main_Page_Screen maps them.
    private static final int[] doors = {R.drawable.dd6, R.drawable.dd2, R.drawable.dd3, R.drawable.dd7, R.drawable.dd1, R.drawable.bk5,
            R.drawable.dd5, R.drawable.bk7, R.drawable.dd4, R.drawable.bk6, R.drawable.bk11, R.drawable.bk12};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_themes);
        GridLayout themeGrid = (GridLayout) findViewById(R.id.theme_grid);
        // This is 100 dp in pixels. At density 2.0 a door is 200 px wide and 200 * 16 / 9 = 355 px
        // tall after integer division.
        int size = (int) (100 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < doors.length; i++) {
            ImageView door = new ImageView(this);
            door.setImageResource(doors[i]);
            door.setScaleType(ImageView.ScaleType.FIT_XY);
            door.setPadding(8, 8, 8, 8);
            // The tag is 1-based, so the fourth door (index 3) stores theme 4, which is dd7.
            door.setTag(i + 1);
            door.setOnClickListener(this);
            themeGrid.addView(door, size, size * 16 / 9);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag was boxed to an Integer by setTag(i + 1), so this cast holds for every door.
        getSharedPreferences("SettingPreference", Context.MODE_PRIVATE).edit().putInt("selecttheme", (Integer) v.getTag()).commit();
        finish();
    }
}
