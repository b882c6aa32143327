/*
 * Runs off the UI thread to parse JSON text into seven parallel string lists, with one entry per
 * element of the "data" array at the same index in every list. Back on the UI thread, it passes
 * those lists to a new ContestAdapter and sets it on the RecyclerView, or shows a toast if parsing
 * failed. The lists are filled only in doInBackground and read only in onPostExecute, so nothing
 * else touches them while the work runs.
 */
package com.raltalin.lamusica.JSON;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.raltalin.lamusica.adapter.ContestAdapter;

import java.util.ArrayList;

public class JSONParser extends AsyncTask<Void,Void,Boolean> {

    /**
     * This value is fixed and is not read from the device; it only picks which thumbnail key parse
     * reads, and with 480 that key is "xxhdpiImageURL".
     */
    private static int DEVICE_DPI = 480;
    Context context;
    String jsonData;
    RecyclerView recyclerView;
    /**
     * Entry i in every list below belongs to data element i, so the lists must stay the same
     * length; the adapter reads all of them by one position and counts rows from id.
     */
    ArrayList<String> id = new ArrayList<>();
    ArrayList<String> title = new ArrayList<>();
    ArrayList<String> city = new ArrayList<>();
    ArrayList<String> contestColor = new ArrayList<>();
    ArrayList<String> date = new ArrayList<>();
    ArrayList<String> url = new ArrayList<>();
    ArrayList<String> thumbnail = new ArrayList<>();
    ProgressDialog progressDialog;

    public JSONParser(Context context, String jsonData, RecyclerView recyclerView) {
        super();
        this.context = context;
        this.jsonData = jsonData;
        this.recyclerView = recyclerView;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Runs on the background thread and only fills this task's own lists, touching no views.
        return this.parse();
    }

    @Override
    protected void onPostExecute(Boolean isParsed) {
        super.onPostExecute(isParsed);
        if (isParsed){
            // The adapter keeps these same list objects, so later changes to them would show in
            // the RecyclerView.
            ContestAdapter contestAdapter = new ContestAdapter(context, id, title, city, contestColor, date, url, thumbnail);
            this.recyclerView.setAdapter(contestAdapter);
        }else {
            Toast.makeText(context, "Unable To Parse, Check Your Log output", Toast.LENGTH_SHORT).show();
        }
    }

    /*
    * Parse all items in the json response
    * */
    private Boolean parse(){
        try {
        Gson gson = new Gson();
        // Expects a top-level object holding a "data" array. A missing key or a wrong type makes
        // Gson throw, which is caught below so parse returns false.
        JsonArray dataJsonArray = gson.fromJson(this.jsonData, JsonObject.class)
                .get("data").getAsJsonArray();

        for (int i = 0 ; i < dataJsonArray.size() ; i++) {
            //id
            String _id = dataJsonArray.get(i)
                    .getAsJsonObject().get("_id")
                    .getAsJsonObject().get("$oid")
                    .getAsString();
            this.id.add(_id);
            //title
            String _title = dataJsonArray.get(i)
                    .getAsJsonObject().get("title")
                    .getAsString();
            this.title.add(_title);
            //city
            String _city = dataJsonArray.get(i)
                    .getAsJsonObject().get("city")
                    .getAsString();
            this.city.add(_city);
            //contestColor
            String _contestColor = dataJsonArray.get(i)
                    .getAsJsonObject().get("contestColor")
                    .getAsString();
            this.contestColor.add(_contestColor);
            //date
            String _date = dataJsonArray.get(i)
                    .getAsJsonObject().get("endDate")
                    .getAsJsonObject().get("$date")
                    .getAsString();
            this.date.add(_date);
            //url
            String _url = dataJsonArray.get(i)
                    .getAsJsonObject().get("url")
                    .getAsString();
            this.url.add(_url);
            //image
            String _image = null;
            JsonObject jsonObjectImage = dataJsonArray.get(i)
                    .getAsJsonObject().get("thumbnail")
                    .getAsJsonObject();
            // Each listed density maps to its own key, and any other value falls to "2xImageURL";
            // a missing key makes get return null, so getAsString throws.
            switch (DEVICE_DPI){
                case 160: //DisplayMetrics.DENSITY_MEDIUM
                    _image = jsonObjectImage.get("mdpiImageURL").getAsString();
                    break;
                case 240: //DisplayMetrics.DENSITY_HIGH
                    _image = jsonObjectImage.get("hdpiImageURL").getAsString();
                    break;
                case 320: //DisplayMetrics.DENSITY_XHIGH
                    _image = jsonObjectImage.get("xhdpiImageURL").getAsString();
                    break;
                case 480: //DisplayMetrics.DENSITY_XXHIGH
                    _image = jsonObjectImage.get("xxhdpiImageURL").getAsString();
                    break;
                case 640: //DisplayMetrics.DENSITY_XXXHIGH
                    _image = jsonObjectImage.get("xxxhdpiImageURL").getAsString();
                    break;
                default:
                    _image = jsonObjectImage.get("2xImageURL").getAsString();
            }
            this.thumbnail.add(_image);
        }
        return true;
        } catch (RuntimeException e) {
            Log.e("JSONParser", "Unable to parse", e);
            return false;
        }
    }

}
