/*
 * Shows the exit promo list in a three-column grid built from Globals.exitAppList. A
 * NetworkChangeReceiver is registered only between onResume and onPause.
 */
package special.app.doorlockscreen.splashexit.activities;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import special.app.doorlockscreen.R;
import special.app.doorlockscreen.splashexit.Global.Globals;
import special.app.doorlockscreen.splashexit.Receiver.NetworkChangeReceiver;
import special.app.doorlockscreen.splashexit.adapter.SplashAdapter;

/**
 * Asks whether to leave, over the exit promo list. Yes returns RESULT_OK, so SplashActivity
 * closes too; No only closes this screen.
 */
public class ExitActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private NetworkChangeReceiver mNetworkBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        recyclerView = (RecyclerView) findViewById(R.id.rv_exit_apps);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        findViewById(R.id.tv_yes).setOnClickListener(this);
        findViewById(R.id.tv_no).setOnClickListener(this);
        setNetworkdetail();
    }

    /**
     * This is public and rebuilds the adapter from whatever Globals.exitAppList holds now.
     * SplashAdapter keeps the list by reference, so if the field is later given a new list, this
     * must be called again.
     */
    public void setNetworkdetail() {
        recyclerView.setAdapter(new SplashAdapter(this, Globals.exitAppList));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is made on each resume and is paired with the unregister in onPause. Both
        // must stay matched, because unregistering a receiver that was never registered throws.
        mNetworkBroadcastReceiver = new NetworkChangeReceiver(this);
        registerReceiver(mNetworkBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mNetworkBroadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_yes) {
            // When No is tapped the caller gets the default RESULT_CANCELED.
            setResult(RESULT_OK);
        }
        finish();
    }
}
