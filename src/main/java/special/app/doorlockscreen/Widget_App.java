/*
 * Home-screen widget whose button broadcasts back to this same provider. That click arrives with
 * no action and opens the Lock_Settings activity. onUpdate only wires the button, while the click
 * path in onReceive also pushes the same layout again.
 */
package special.app.doorlockscreen;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class Widget_App extends AppWidgetProvider {

	@SuppressLint("WrongConstant")
	private void updateWidget(final Context context) throws InterruptedException {
		// The intent has no action set, so when the button fires, onReceive sees a null action and
		// routes here again.
		Intent myIntent = new Intent(context, Widget_App.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, 0);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.ac_soft_widget_screen);
		remoteViews.setOnClickPendingIntent(R.id.widget_button, pendingIntent);

		// FLAG_ACTIVITY_NEW_TASK is needed because a broadcast receiver's context is not an
		// activity.
		Intent mainIntent = new Intent(context, Lock_Settings.class);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(mainIntent);

		// Push update for this widget to the home screen
		ComponentName thisWidget = new ComponentName(context, getClass());
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(thisWidget, remoteViews);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the widget's own click broadcast has a null action; system widget broadcasts carry
		// one and go straight to the superclass, which dispatches them to onUpdate and the other
		// callbacks.
		if (intent.getAction() == null) {
			try {
				updateWidget(context);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Intent intent = new Intent(context, Widget_App.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.ac_soft_widget_screen);
		remoteViews.setOnClickPendingIntent(R.id.widget_button, pendingIntent);
		appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
	}
}
