package com.raltalin.lamusica.receiver;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

/**
 * The home-screen player widget. The player service builds its views (la_musica_widget: the song,
 * artist and album, the cover and the play, pause, next and scan buttons) with each notification
 * and pushes them to every widget placed.
 */
public class LaMusicaWidget extends AppWidgetProvider {

    /**
     * Replaces the views of every placed widget of this provider in one call, so each widget shows
     * the same song, cover and buttons.
     */
    public static void pushWidgetUpdate(Context context, RemoteViews views) {
        ComponentName widget = new ComponentName(context, LaMusicaWidget.class);
        AppWidgetManager.getInstance(context).updateAppWidget(widget, views);
    }
}
