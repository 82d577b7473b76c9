/*
 * Shows battery charge inside a given LinearLayout by listening for ACTION_BATTERY_CHANGED
 * broadcasts. registerBatteryWidget starts updates and unregisterBatteryWidget stops them. Between
 * the two, the inner receiver turns each broadcast into a percentage and a charging flag and
 * passes them to updateWidget, which rebuilds the layout from scratch. The constructor fixes the
 * drawables, the font and which of five level text views shows the percentage.
 */
package special.app.doorlockscreen;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Widget_Battery {
	private Context mContext;
	private BatteryStateReceiver mBatteryStateReceiver;
	private LinearLayout views;
	private int batteryBackground;
	private int chargingBackground;
	private Typeface tf;
	private int levelPosition;
	private float fontSize;
	private int fontColor;

	/**
	 * Candidate text views for the percentage; levelPosition picks one of them.
	 */
	private int levelView[] = new int[] { R.id.level1, R.id.level2, R.id.level3, R.id.level4, R.id.level5 };

	public Widget_Battery(Context mContext, LinearLayout view, int batteryBackground, int chargingBackground, Typeface tf, int levelPosition, float fontSize,
			int fontColor) {
		views = view;
		this.mContext = mContext;
		this.batteryBackground = batteryBackground;
		this.chargingBackground = chargingBackground;
		this.tf = tf;
		// Stored as a zero-based index, so a levelPosition of 1 selects level1 and 5 selects
		// level5.
		this.levelPosition = levelPosition - 1;
		this.fontSize = fontSize;
		this.fontColor = fontColor;
	}

	/**
	 * Method used to register the battery widget
	 */
	public void registerBatteryWidget() {
		// The null check makes repeated registration a no-op, and clearing the field on unregister
		// allows registering again later.
		if (mBatteryStateReceiver == null) {
			mBatteryStateReceiver = new BatteryStateReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			mContext.registerReceiver(mBatteryStateReceiver, intentFilter);
		}
	}

	/**
	 * Method used to un-register the battery widget
	 */
	public void unregisterBatteryWidget() {
		if (mBatteryStateReceiver != null) {
			mContext.unregisterReceiver(mBatteryStateReceiver);
			mBatteryStateReceiver = null;
		}
	}

	/**
	 * BroadcastReceiver which receives the battery state changed broadcast and
	 * updates the views
	 */
	private class BatteryStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int rawlevel = intent.getIntExtra("level", -1);
				int scale = intent.getIntExtra("scale", -1);
				int level = 0;
				boolean isCharging = false;
				// Level is scaled to 0..100; for example, raw 45 of scale 50 gives 90. If either
				// extra is missing, the level stays 0.
				if (rawlevel >= 0 && scale > 0) {
					level = (rawlevel * 100) / scale;
				}

				int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
				// A plugged-in battery at 100% is not shown as charging.
				isCharging = plugged > 0 && level < 100;
				updateWidget(context, level, isCharging);
			}
		}
	}

	@SuppressLint("WrongConstant")
	public void updateWidget(Context context, int level, boolean charging) {
		String perc = "   " + String.valueOf(level) + "%";
		// Clears and re-inflates the layout on every update, so the views found below are fresh
		// children of views.
		views.removeAllViews();

		View.inflate(context, R.layout.ac_soft_battery_lock, views);
		ImageView mBatteryLevel = (ImageView) views.findViewById(R.id.battery);
		ImageView mLightning = (ImageView) views.findViewById(R.id.lightning);

		mBatteryLevel.setImageResource(batteryBackground);
		// Passes the percentage to the battery drawable as its level, which a level-aware drawable
		// can use to change its look.
		mBatteryLevel.setImageLevel(level);

		// Positions beyond five skip setting any percentage text.
		if (levelPosition < levelView.length) {
			TextView mLevelText = (TextView) views.findViewById(levelView[levelPosition]);
			mLevelText.setText(perc);
			mLevelText.setTypeface(tf);
			mLevelText.setTextSize(fontSize);
			mLevelText.setTextColor(fontColor);
			mLevelText.setVisibility(View.VISIBLE);
		}

		mLightning.setImageResource(chargingBackground);
		if (charging) {
			mLightning.setVisibility(View.VISIBLE);
		} else {
			mLightning.setVisibility(View.GONE);
		}
	}
}
