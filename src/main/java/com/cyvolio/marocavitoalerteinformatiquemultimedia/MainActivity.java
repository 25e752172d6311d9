/*
 * Lets the user pick a region, an item type and a maximum price, and optionally type a keyword,
 * then starts a Recherche background task that polls the matching search page and posts a
 * notification. The search button encodes the four choices and passes them to Recherche in the
 * order region, type, keyword segment, price. The static flag not is the only link between the
 * screen and the running tasks: the search button sets it, and the delete button clears it.
 * Clearing the flag ends every polling loop and cancels the shared notification. Banner and
 * interstitial ads are loaded as the screen starts and on each search.
 */
package com.cyvolio.marocavitoalerteinformatiquemultimedia;

import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends AppCompatActivity implements LocationListener {

    /**
     * Each Recherche loop tests this flag before every poll, so it is true while alerts should
     * keep running. It is volatile so that background threads see the change made on the UI thread
     * by deleteNotification.
     */
    public static volatile boolean not = true;
    private AdView adView , adView2, adView3, adView4;
    EditText mot = null;

    /**
     * Each spinner is filled from its own array resource, and its selected text becomes one part
     * of the search URL.
     */
    Spinner region;
    Spinner type  ;
    Spinner prix  ;

    @Override
    public void onCreate (Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);



        // Permits every operation under StrictMode's thread policy on the main thread, for API
        // levels above 9.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        final Button buttonSend = (Button) findViewById(R.id.add_notification);
        final Button deleteNotificationBtn = (Button) findViewById(R.id.del_notification);



        region = (Spinner) findViewById(R.id.region);
        // One adapter variable is reused for all three spinners; each spinner keeps its own
        // adapter instance.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.region, R.layout.spinner_item);
        region.setAdapter(adapter);

        type = (Spinner) findViewById(R.id.type);
        adapter = ArrayAdapter.createFromResource(this, R.array.type, R.layout.spinner_item);
        type.setAdapter(adapter);


        prix = (Spinner) findViewById(R.id.prix);
        adapter = ArrayAdapter.createFromResource(this, R.array.prix, R.layout.spinner_item);
        prix.setAdapter(adapter);



        // The keyword is optional, and the delete button clears it.
        mot = (EditText) findViewById(R.id.mot1);


        assert buttonSend != null;
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The keyword is percent-encoded whole as UTF-8; in the region and type only è and é
                // are, as the other characters of their lists need none.
                String reg = region.getSelectedItem().toString().replaceAll("è", "%C3%A8").replaceAll("é", "%C3%A9");
                String pr = prix.getSelectedItem().toString();
                // "Max" means no price cap, so the URL ends with an empty mpr= value.
                if (pr.equals("Max")) pr = "";
                // For example, "pc portable" encodes to pc%20portable and becomes
                // "/pc%20portable-". An empty keyword stays empty, so the path gets no keyword
                // segment.
                String m = Uri.encode(mot.getText().toString());
                if (!m.equals("")) m = "/"+m+"-";
                String t = type.getSelectedItem().toString().replaceAll("è","%C3%A8").replaceAll("é","%C3%A9");

               // The flag must be set before the task starts; after a delete it would still be
               // false, and the new loop would exit at once.
               not = true;

                // A new interstitial is created on each search and shown as soon as it has loaded.
                final InterstitialAd fin = new InterstitialAd(MainActivity.this);
                fin.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                fin.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        fin.show();
                    }
                });
                AdRequest adRequest2 = new AdRequest.Builder()
                        .build();
                fin.loadAd(adRequest2);

                // The loop ends only when the flag is cleared, so the thread pool lets a new
                // search run beside earlier ones instead of queueing behind them. The argument
                // order fixes params[0] to params[3] in Recherche.
                new Recherche(MainActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reg,t,m,pr);





            }
        });




        // Delete notification
        assert deleteNotificationBtn != null;
        // Stops the alerts and clears the keyword, but leaves the spinner choices as they are.
        deleteNotificationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteNotification();
                mot.setText("");
                // Toast the notification
                Toast.makeText(getBaseContext(), "Notification supprimée!", Toast.LENGTH_SHORT).show();
            }
        });

        //--------------------
        //----------  Ads
        //---------------------

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        adView = (AdView) this.findViewById(R.id.banner);
        adView2 = (AdView) this.findViewById(R.id.banner2);
        adView3 = (AdView) this.findViewById(R.id.banner3);
        adView4 = (AdView) this.findViewById(R.id.banner4);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        AdRequest.Builder adRequest2 = new AdRequest.Builder();
        AdRequest.Builder adRequest3 = new AdRequest.Builder();
        AdRequest.Builder adRequest4 = new AdRequest.Builder();
        // Only the first banner's request marks the emulator as a test device.
        adRequest.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        adView.loadAd(adRequest.build());
        adView2.loadAd(adRequest2.build());
      adView3.loadAd(adRequest3.build());
      adView4.loadAd(adRequest4.build());

        // A second interstitial is loaded when the screen starts and is shown as soon as it is
        // ready.
        final InterstitialAd debut = new InterstitialAd(this);
        debut.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
        debut.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                debut.show();
            }
        });
        AdRequest adRequest1 = new AdRequest.Builder()
                .build();
        debut.loadAd(adRequest1);


    }


    /**
     * Clearing the flag stops each running loop at its next check, which can be up to a minute
     * away while it sleeps. Searches share one notification ID, so one cancel removes the posted
     * alert.
     */
    private void deleteNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        not =false;
        notificationManager.cancel(Recherche.MY_NOTIFICATION_ID1);
    }

    /**
     * Only the first banner is resumed here and paused in onPause.
     */
    public void onResume() {
        super.onResume();
        adView.resume();
    }

    public void onPause() {
        adView.pause();
        super.onPause();
    }

    public void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }




    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
