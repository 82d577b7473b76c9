/*
 * A RecyclerView adapter over a list of AppList that it keeps by reference. Each bind sets the
 * name, clears the icon and tags the view with the icon address. loadIcon then fetches the bitmap
 * on its own thread and posts it back only if the tag still matches. A tap sends an ACTION_VIEW
 * intent for the app's link and shows a toast when no app can handle it.
 */
package special.app.doorlockscreen.splashexit.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import special.app.doorlockscreen.R;
import special.app.doorlockscreen.splashexit.modal.AppList;

/**
 * Promo grid: each item shows an app's name and icon, and a tap opens its link.
 */
public class SplashAdapter extends RecyclerView.Adapter<SplashAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<AppList> appLists;

    public SplashAdapter(Context context, ArrayList<AppList> appLists) {
        this.context = context;
        this.appLists = appLists;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final AppList app = appLists.get(position);
        holder.tvName.setText(app.getName());
        // Rows are recycled, so the previous app's icon is cleared before the new one loads.
        holder.ivIcon.setImageDrawable(null);
        // The tag is set before loading starts, so a fetch for an earlier bind of this row sees a
        // different address and drops its bitmap.
        holder.ivIcon.setTag(app.getIcon());
        // An icon that is empty, which the parser gives when a reply has none, is never fetched,
        // and the row stays blank.
        if (!TextUtils.isEmpty(app.getIcon())) {
            loadIcon(holder.ivIcon, app.getIcon());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A link that no installed app can handle raises ActivityNotFoundException,
                    // which shows the toast instead of crashing.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getLink())));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Fetches the icon off the main thread. The tag tells whether the view still shows this app
     * once the icon arrives.
     */
    private void loadIcon(final ImageView imageView, final String icon) {
        // Every bind starts its own thread, and nothing is cached, so scrolling back fetches the
        // icon again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream inputStream = new URL(icon).openStream();
                    // decodeStream returns null for data it cannot decode, and the row then ends
                    // up blank.
                    final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            // post runs this on the UI thread. The bitmap is set only if the view
                            // still shows the same icon address, which keeps late fetches out of
                            // reused rows.
                            if (icon.equals(imageView.getTag())) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public int getItemCount() {
        return appLists.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView ivIcon;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_app_name);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_app_icon);
        }
    }
}
