/*
 * Drives the second splash screen's horizontal row of promoted apps with Glide-loaded icons. Each
 * card links to its item through ACTION_VIEW. The adapter shares the caller's list, and the holder
 * constructor does the one-time work: it sets the card width and registers the click handler.
 * onBindViewHolder sets only the name and icon, so it stays cheap when holders are reused.
 */
package app.promo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.oblalix.lte4gmode.R;

import java.util.ArrayList;

import model.AppItem;
import com.bumptech.glide.request.RequestOptions;

// This is the class for the custom adapter of the second splash's recycler view

public class SecondSplashAdapter extends RecyclerView.Adapter<SecondSplashAdapter.SecondSplashViewHolder> {

    /**
     * Reassigned to the caller's list in the constructor; no copy is made.
     */
    ArrayList<AppItem> apps = new ArrayList<AppItem>();
    LayoutInflater inflater;
    Context context;
    private int screenWidth;
    /**
     * Refers only to the most recent row inflated.
     */
    View inflatedView;

    public SecondSplashAdapter(Context context, ArrayList<AppItem> apps) {

        this.context = context;
        this.apps = apps;
        this.inflater = LayoutInflater.from(context);

    }

    @Override
    public int getItemCount() {
        // Follows the shared list's size on each call.
        return apps.size();
    }

    @Override
    public void onBindViewHolder(SecondSplashViewHolder holder, int position) {

        holder.nameText.setText(apps.get(position).getName());
        String rating = "" + (4.3f + Math.random() * 0.79f);
        rating = rating.substring(0, 3);

        // The launcher icon stands in while the bitmap loads, center-cropped. Loading into a view
        // cancels that view's prior Glide request, so reused rows show the right icon.
        com.bumptech.glide.RequestBuilder < Bitmap > requestBuilder = com.bumptech.glide.Glide.with(context).asBitmap();
        requestBuilder.load(apps.get(position).getIcon());
        requestBuilder.apply(new RequestOptions().centerCrop().placeholder(R.mipmap.ic_launcher)).into(holder.logoImage);

    }

    @Override
    public SecondSplashViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot false: RecyclerView attaches rows, the parent only supplies layout params.
        inflatedView = inflater.inflate(R.layout.s_second_splash_list_item, parent, false);
        return new SecondSplashViewHolder(inflatedView);

    }

    class SecondSplashViewHolder extends RecyclerView.ViewHolder {

        FrameLayout card;
        LinearLayout appLayout;
        ImageView logoImage;
        TextView nameText;

        public SecondSplashViewHolder(View i) {

            super(i);

            // Setting the right width for the cards
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            card = (FrameLayout) i.findViewById(R.id.cv_main);
            card.setLayoutParams(new FrameLayout.LayoutParams((int) ((double) screenWidth / 3.5), ViewGroup.LayoutParams.WRAP_CONTENT));

            nameText = (TextView) i.findViewById(R.id.txtName);
            // Puts the TextView in the selected state, which marquee ellipsizing needs before it
            // scrolls long names.
            nameText.setSelected(true);

            logoImage = (ImageView) i.findViewById(R.id.imgLogo);

            appLayout = (LinearLayout) i.findViewById(R.id.cvApp);
            appLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // Position is resolved on each click, so a recycled holder opens its
                        // current item.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apps.get(getAdapterPosition()).getLink())));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        // Covers the case of no app able to open the link.
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }

                }
            });


        }
    }
}
