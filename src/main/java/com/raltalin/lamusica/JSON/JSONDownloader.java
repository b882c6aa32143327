/*
 * Runs as an AsyncTask: doInBackground fetches the text at jsonURL through Connector on a worker
 * thread, and onPostExecute, back on the UI thread, either shows a toast or starts a JSONParser
 * with that text and the RecyclerView. The two steps share only the returned String. The HTTP and
 * read failures come back in it as text beginning with ERROR, so that prefix is how onPostExecute
 * tells them from a body.
 */
package com.raltalin.lamusica.JSON;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

/**
 * Downloads the contests' JSON off the UI thread (through Connector), then has JSONParser fill the
 * RecyclerView with it; a failed download is told in a toast.
 */
public class JSONDownloader extends AsyncTask<Void, Void, String> {

    /**
     * Prefix of the failures built here; onPostExecute treats any result that starts with it, body
     * included, as a failure.
     */
    private static final String ERROR = "Error";

    private final Context context;
    private final String jsonURL;
    private final RecyclerView recyclerView;

    public JSONDownloader(Context context, String jsonURL, RecyclerView recyclerView) {
        this.context = context;
        this.jsonURL = jsonURL;
        this.recyclerView = recyclerView;
    }

    @Override
    protected String doInBackground(Void... params) {
        Object connection = Connector.connect(jsonURL);
        // Anything Connector returns other than an HttpURLConnection becomes the result as its
        // string form, and a null becomes the text "null"; onPostExecute treats such a text as a
        // body unless it starts with ERROR.
        if (!(connection instanceof HttpURLConnection))
            return String.valueOf(connection);
        HttpURLConnection con = (HttpURLConnection) connection;
        try {
            // Any status but 200 ends here with ERROR and the reason phrase joined with no space,
            // e.g. a 404 gives "ErrorNot Found".
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
                return ERROR + con.getResponseMessage();
            InputStream is = con.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder json = new StringBuilder();
            String line;
            // Lines are rejoined with '\n', so a body of at least one line always ends in a
            // newline.
            while ((line = reader.readLine()) != null)
                json.append(line).append('\n');
            reader.close();
            return json.toString();
        } catch (Exception e) {
            return ERROR + e.getMessage();
        } finally {
            // Runs on every path once a connection was obtained, including the early non-200
            // return.
            con.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String jsonData) {
        if (jsonData == null || jsonData.startsWith(ERROR)) {
            Toast.makeText(context, "Unable to download the contests: " + jsonData, Toast.LENGTH_SHORT).show();
        } else {
            new JSONParser(context, jsonData, recyclerView).execute();
        }
    }
}
