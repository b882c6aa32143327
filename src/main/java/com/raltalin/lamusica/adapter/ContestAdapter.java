/*
 * RecyclerView adapter for contests held in parallel string lists, usually built by JSONParser.
 * Each row shows the title, the city, a remaining-time label from getDaysLeft, a background in the
 * contest's color, and a thumbnail loaded by Glide. Tapping a row puts that contest's url into a
 * static field of WebViewActivity and starts that activity. Taps work only once the static
 * cPagerFragment has been set by the two-argument constructor.
 */
package com.raltalin.lamusica.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.ui.activity.WebViewActivity;
import com.raltalin.lamusica.ui.fragment.ContestPagerFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ContestAdapter extends RecyclerView.Adapter<ContestAdapter.ViewHolder> {

    Context context;
    ArrayList<String> id;
    ArrayList<String> title;
    ArrayList<String> city;
    ArrayList<String> contestColor;
    ArrayList<String> date;
    ArrayList<String> url;
    ArrayList<String> thumbnail;
    /**
     * This field is static and shared by every instance; only the two-argument constructor sets
     * it, and the click handler does nothing while it is null.
     */
    public static ContestPagerFragment cPagerFragment;

    /**
     * This constructor stores only the fragment, and it leaves the context and all lists null in
     * this instance.
     */
    public ContestAdapter(Context c, ContestPagerFragment contestPagerFragment) {
        cPagerFragment = contestPagerFragment;
    }

    /**
     * All lists are read by the same position, so each must have at least as many entries as id,
     * which sets the row count.
     */
    public ContestAdapter(Context context,
                          ArrayList<String> id,
                          ArrayList<String> title,
                          ArrayList<String> city,
                          ArrayList<String> contestColor,
                          ArrayList<String> date,
                          ArrayList<String> url,
                          ArrayList<String> thumbnail) {
        this.context = context;
        this.id = id;
        this.title = title;
        this.city = city;
        this.contestColor = contestColor;
        this.date = date;
        this.url = url;
        this.thumbnail = thumbnail;
    }

    @Override
    public ContestAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contest_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ContestAdapter.ViewHolder holder, int position) {
        holder.title.setText(this.title.get(position));
        holder.location.setText(this.city.get(position));
        holder.date.setText(this.getDaysLeft(this.date.get(position)));
        // Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException otherwise; nothing here catches that.
        holder.location.setBackgroundColor(Color.parseColor(this.contestColor.get(position)));
        holder.container.setBackgroundColor(Color.parseColor(this.contestColor.get(position)));
        // Glide shows card_placeholder until the thumbnail URL loads, then crops the image to fill
        // the view.
        Glide.with(this.context)
                .load(this.thumbnail.get(position))
                .centerCrop()
                .placeholder(R.drawable.card_placeholder)
                .into(holder.image);

        // Each bind sets a new listener, which replaces the one left on a recycled row.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listener sits on holder.item, which was found by R.id.item_contest, so the
                // id here matches.
                if(view.getId() == R.id.item_contest){
                    if (cPagerFragment != null) {
                        // The target page is handed over through a static field rather than an
                        // Intent extra, so it must be set before the activity starts.
                        WebViewActivity.BASE_URL = url.get(position);
                        // Start an Intent to launch the WebViewActivity
                        Intent webviewIntent = new Intent(context.getApplicationContext(), WebViewActivity.class);
                        webviewIntent.setAction("action_view_website");
                        // The activity is started from the application context, not from an
                        // Activity, and Android requires FLAG_ACTIVITY_NEW_TASK for that.
                        webviewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.getApplicationContext().startActivity(webviewIntent);
                    }
                }
            }
        });
    }

    /**
     * Compares calendar fields only and starts from "EXPIRE". In the same year and month, an equal
     * day gives "TODAY" and a later day gives the difference, e.g. now the 10th and end the 25th
     * gives "15 DAYS", while an earlier day stays "EXPIRE". A later month in the same year gives
     * the month difference, e.g. March (2) to May (4) gives "2 MONTHS", and March 31 to April 1
     * gives "1 MONTH". A different year or a parse error leaves "EXPIRE".
     */
    private String getDaysLeft(String endDate) {
        String contestDaysLeft;
        // The 'Z' is quoted as a literal, so both the current time and endDate are read in the
        // device's default time zone.
        final DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        String currentDate = format.format(Calendar.getInstance().getTime());
        contestDaysLeft = "EXPIRE";
        try {
            Date date = format.parse(currentDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int currentDateDay = cal.get(Calendar.DAY_OF_MONTH);
            int currentDateMonth = cal.get(Calendar.MONTH); // Jan = 0, not 1
            int currentDateYear = cal.get(Calendar.YEAR);

            date = format.parse(endDate);
            cal.setTime(date);
            int contestDateDay = cal.get(Calendar.DAY_OF_MONTH);
            int contestDateMonth = cal.get(Calendar.MONTH); // Jan = 0, not 1
            int contestDateYear = cal.get(Calendar.YEAR);
            if (currentDateYear == contestDateYear){
                if (currentDateMonth == contestDateMonth) {
                    if (contestDateDay == currentDateDay) {
                        contestDaysLeft = "TODAY";
                    } else if (contestDateDay > currentDateDay) {
                        // Any positive difference gets "DAYS", so one day left shows "1 DAYS".
                        int daysLeft = contestDateDay - currentDateDay;
                        contestDaysLeft = daysLeft + " DAYS";
                    }
                }else if (contestDateMonth > currentDateMonth){
                    int monthsLeft = contestDateMonth - currentDateMonth;
                    if (monthsLeft > 1){
                        contestDaysLeft = monthsLeft + " MONTHS";
                    }
                    else {
                        contestDaysLeft = monthsLeft + " MONTH";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contestDaysLeft;
    }

    @Override
    public int getItemCount() {
        // The row count comes from id alone.
        return id.size();
    }

    /**
     * Looks up each row's views once per inflated item_contest_list layout, so binds reuse them
     * without new searches.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title, location, date;
        public ImageView image;
        public RelativeLayout container;
        public RelativeLayout item;

        public ViewHolder(View itemView) {
            super(itemView);
            item = (RelativeLayout) itemView.findViewById(R.id.item_contest);
            location = (TextView) itemView.findViewById(R.id.item_contest_location);
            date = (TextView) itemView.findViewById(R.id.item_date_left);
            title = (TextView) itemView.findViewById(R.id.item_contest_title);
            image = (ImageView) itemView.findViewById(R.id.item_contest_image);
            container = (RelativeLayout) itemView.findViewById(R.id.list_item_contest_background);
        }
    }
}
