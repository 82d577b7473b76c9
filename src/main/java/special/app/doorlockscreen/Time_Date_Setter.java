/*
 * Formats the current clock time and date into two text views. Each call reads the 12/24-hour
 * choice from the "is_12" flag in the "lock_prefs" preferences. Callers construct it once with
 * both views and call setTimeAndDate whenever the display should refresh; nothing is cached
 * between calls.
 */
package special.app.doorlockscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import java.util.Calendar;

public class Time_Date_Setter {

	private String[] days = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
	private String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	private String[] format = { "AM", "PM" };
	private TextView tvTime, tvDate;
	private Context context;

	public Time_Date_Setter(Context context, TextView tvTime, TextView tvDate) {
		this.tvTime = tvTime;
		this.tvDate = tvDate;
		this.context = context;
	}

	public void setTimeAndDate() {
		if (tvTime != null && tvDate != null) {
			
			SharedPreferences preferences = context.getSharedPreferences("lock_prefs", Context.MODE_PRIVATE);
			boolean is_12 = preferences.getBoolean("is_12", false);

			Calendar calendar = Calendar.getInstance();
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes days; MONTH is
			// already zero-based, so it indexes months directly.
			String day = days[calendar.get(Calendar.DAY_OF_WEEK) - 1];
			int date = calendar.get(Calendar.DATE);
			String month = months[calendar.get(Calendar.MONTH)];
			String amPm = format[0];
			// In 12-hour mode, 13:05 becomes hour 1 with PM, giving "01:05PM"; noon stays 12 PM,
			// and midnight (hour 0) is turned into 12 just below.
			if (is_12) {
				if (hour >= 12) {
					amPm = format[1];
					if (hour != 12)
						hour -= 12;
				}
			}

			if (hour == 0 && is_12) {
				hour = 12;
			}
			String fullTime = "";
			if (hour < 10) {
				fullTime += "0";
			}
			fullTime += hour + ":";

			if (minute < 10) {
				fullTime += "0";
			}
			if (!is_12) {
				amPm = "";
			}
			fullTime += minute + amPm;

			String fullDate = day + ", " + date + " " + month;

			SpannableString fullTimeSpan = new SpannableString(fullTime);

			// Shrinks the last two characters, the AM/PM suffix, to 30% size; in 24-hour mode the
			// suffix is empty, so no span is set.
			if (is_12) {
				fullTimeSpan.setSpan(new RelativeSizeSpan(0.3f), fullTime.length() - 2, fullTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			}
			tvTime.setText(fullTimeSpan);
			tvDate.setText(fullDate);
		}
	}
}
