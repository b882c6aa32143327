/*
 * Builds a vertical layout in code: a title text, then a list of the activities the package
 * manager resolves for the intent. Each resolved activity becomes an ActivityInfo of its label and
 * component; the list shows labels through toString, and a tap passes the matching entry to the
 * listener, which can address the intent to it with getConcreteIntent.
 */
package com.raltalin.lamusica.util.bottomsheet;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet that lists the activities able to handle an intent, under a title; picking one hands it
 * to the listener.
 */
public class IntentPickerSheetView extends LinearLayout
{
    public interface OnIntentPickedListener
    {
        void onIntentPicked(ActivityInfo activityInfo);
    }

    /**
     * One activity that handles the intent.
     */
    public static class ActivityInfo
    {
        public final String label;
        public final ComponentName componentName;

        public ActivityInfo(String label, ComponentName componentName)
        {
            this.label = label;
            this.componentName = componentName;
        }

        /**
         * A copy of the intent addressed to this activity.
         */
        public Intent getConcreteIntent(Intent intent)
        {
            // The copy keeps the intent's action, data and extras; setting the component makes it
            // explicit, so it goes to this activity alone.
            Intent concrete = new Intent(intent);
            concrete.setComponent(componentName);
            return concrete;
        }

        @Override
        public String toString()
        {
            return label;
        }
    }

    public IntentPickerSheetView(Context context, Intent intent, String title, final OnIntentPickedListener listener)
    {
        super(context);
        setOrientation(VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        addView(titleView);

        PackageManager packageManager = context.getPackageManager();
        final List<ActivityInfo> activities = new ArrayList<>();
        // Flags 0 adds no extra filtering; when nothing matches, the sheet shows the title over an
        // empty list.
        for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, 0)) {
            activities.add(new ActivityInfo(
                    String.valueOf(resolveInfo.loadLabel(packageManager)),
                    new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name)));
        }
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, activities));
        // Positions index straight into activities, the same list the adapter shows, so the entry
        // matches the tapped row.
        list.setOnItemClickListener((parent, view, position, id) -> listener.onIntentPicked(activities.get(position)));
        addView(list);
    }
}
