/*
 * Polls the listings search page built from the four parameters once a minute and shows a
 * notification when the first listing's title changes. Each round opens the page and reads lines
 * until it finds the first lazy-loaded image tag. It takes the title from that tag and compares it
 * with the last title it notified. The loop runs until MainActivity.not becomes false, and
 * notifications reuse one ID, so a new alert replaces the old one.
 */
package com.cyvolio.marocavitoalerteinformatiquemultimedia;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class Recherche extends AsyncTask<String, Void, Void> {
    private Context mContext;

    // Sets an ID for the notification
    public static final int MY_NOTIFICATION_ID1=1;
    NotificationManager notificationManager;
    Notification myNotification;


    //gerer le constructeur
    public Recherche(Context context){
        // The context is needed both to build notifications and to create the PendingIntent that
        // opens the page.
        mContext = context;
        notificationManager =
                (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    protected Void doInBackground(String... params) {
        String titre = null;
        // oldTitre starts null, so the first title found always produces a notification; after
        // that, the same title never does.
        String oldTitre = null;
        while(MainActivity.not){
        try {
            // The same URL is rebuilt on every round and again for the intent. For example, region
            // Rabat, an empty keyword and price Max give the path Rabat/<type>-%C3%A0_vendre?mpr=.
            URL url1 = new URL("https://www.avito.ma/fr/" + params[0] + "/" + params[1] + params[2] + "-%C3%A0_vendre?mpr=" + params[3]);


            HttpURLConnection con = (HttpURLConnection) url1.openConnection();

            con.getContent();
            String line;
            BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));

            // The loop stops at the first line holding the tag, taken as the top listing. If no
            // line has it, line ends up null.
            while ((line = br.readLine()) != null && !line.contains("<img class=\"lazy")) {
            }
            br.close();

            // For a line like <img class="lazy" title="PC" alt=..., the title text starts 7
            // characters after the index of title=". The end check keeps substring from getting an
            // end index before its start.
            if (line != null && line.contains("title=\"") && line.indexOf("\" alt") >= line.indexOf("title=\"") + 7) {
                // Takes the text between title=" (7 characters) and " alt; a line without both
                // counts as no listing.
                titre = line.substring(line.indexOf("title=\"") + 7, line.indexOf("\" alt"));
                if (!(titre.equals(oldTitre))) {
                    oldTitre = titre;
                    Intent myIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.avito.ma/fr/" + params[0] + "/" + params[1] + params[2] + "-%C3%A0_vendre?mpr=" + params[3]));
                    // Tapping the notification opens the search page in a viewer; the intent can
                    // be sent once only.
                    PendingIntent pendingIntent =
                            PendingIntent.getActivity(mContext,
                                    0,
                                    myIntent,
                                    PendingIntent.FLAG_ONE_SHOT);
                    myNotification =
                            new Notification.Builder(mContext)
                                    .setContentTitle("Notification!")
                                    .setContentText(titre)
                                    .setTicker("Notification!")
                                    .setWhen(System.currentTimeMillis())
                                    .setContentIntent(pendingIntent)
                                    .setDefaults(Notification.DEFAULT_SOUND)
                                    .setAutoCancel(true)
                                    .setSmallIcon(R.drawable.notif)
                                    .build();


                    // The fixed ID makes each new alert replace the previous one, and
                    // deleteNotification cancels by this same ID.
                    notificationManager.notify(MY_NOTIFICATION_ID1, myNotification);

                    // Every branch waits one minute before the next poll.
                    Thread.sleep(60000);
                } else Thread.sleep(60000);
            } else Thread.sleep(60000);

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // A failed request is logged and tried again a minute later.
            e.printStackTrace();
            try { Thread.sleep(60000); } catch (InterruptedException e1) { e1.printStackTrace(); }
        }
    }
        // This is reached only after the flag has been cleared.
        return null;
    }

    @Override
    protected void onPostExecute(Void result){


    }


}
