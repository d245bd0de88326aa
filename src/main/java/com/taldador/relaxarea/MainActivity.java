/*
 * Sets up the main screen with a bottom navigation bar, an ad banner and looping background music.
 * On a fresh launch it opens the SQLite database and, if the "list" data is empty, seeds it first.
 * Seeding loads three string resources in turn and splits each on ";". It inserts one record every
 * 5 ms on the main thread. Only after the third batch does init() build the banner, start the
 * music service, show HomeFragment and create the NsdHelper. Leaving the dashboard page needs a
 * confirm dialog, and onPause/onResume stop and restart the music service.
 */
package com.taldador.relaxarea;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.smaato.soma.BannerView;
import com.taldador.relaxarea.socketNSD.NsdHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends AppCompatActivity
{
    /**
     * Public static, so it holds the bar of the most recently created activity; the listener and
     * returnBoolean read its current selection.
     */
    public static BottomNavigationView navigation;
    private FrameLayout adV;
    BannerView mBanner;
    private ProgressBar progressBar;
    private Intent itt;
    /**
     * Set in getDataFormDB_init before any seeding or init() runs; the seeding runnable and init()
     * read it.
     */
    public static sqlite_db dbHelper;
    public static SQLiteDatabase db;
    public static final String DBname="relaxArea.db";
    public static ArrayList<String> gameStepPos=new ArrayList<>();
    public static ArrayList<String> gameStepToPos=new ArrayList<>();
    public static int gameWhich=1;
    public static int gameMode=1;

    /*nsd server*/
    public static NsdHelper mNsdHelper;
    private static SoundPool soundPool;
    private static HashMap soundPoolMap;
    /*for readFromHardData*/
    private Handler handlerData = new Handler();
    /**
     * Index in rData of the next record to insert; set back to 0 before each new batch.
     */
    private int runD =0;
    private String[] rData;
    private Runnable RUNaddToDB;
    /**
     * Set when the third batch starts; tells the runnable to call init() when that batch ends,
     * instead of loading another.
     */
    private boolean addToDB_process=false;
    /**
     * Batch number, 1 to 3, choosing which string resource readFromHardData loads.
     */
    private int addToDB_Times=1;
    /*AdView*/
    private boolean AdViewEnable= false;
    int tryAdv=0;
    private AdView mAdView;
    private AdRequest adRequest;
    private Runnable RUNmAdview;
    private Handler handler = new Handler();
    private AdView mAdView2;
    private AdView mAdView3;
    private boolean advSmaatoEnable = true;
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    // During this callback the selected id is still the old page, so this detects
                    // leaving the dashboard. Returning false keeps dashboard checked while the
                    // dialog asks.
                    if(R.id.navigation_dashboard==navigation.getSelectedItemId())
                    {
                        alertF(R.id.navigation_home);
                        return false;
                    }
                    else
                    {
                        changeFragment(new HomeFragment());
                        return true;
                    }
                case R.id.navigation_dashboard:
                    // Reselecting the dashboard leaves the current fragment in place but still
                    // returns true.
                    if(R.id.navigation_dashboard==navigation.getSelectedItemId())
                    {

                    }
                    else
                    {
                        changeFragment(new ContentFragment());

                    }
                    return true;
                case R.id.navigation_notifications:
                    if(R.id.navigation_dashboard==navigation.getSelectedItemId())
                    {
                        alertF(R.id.navigation_notifications);
                        return false;
                    }
                    else
                    {
                        changeFragment(new NotificationFragment());
                        return true;
                    }
            }
            return false;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        navigation = findViewById(R.id.navigation);
        adV=findViewById(R.id.adV);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        progressBar = findViewById(R.id.progressBar);
        /*check db*/
        if (savedInstanceState == null)
            getDataFormDB_init();
    }
    /**
     * Runs once the "list" data exists, either at once from getDataFormDB_init or at the end of
     * the third seeding batch.
     */
    private void init()
    {
        List<String> list = dbHelper.getListDataFormDB("list");
        Log.d("step"," list record : "+list.size());
        Log.d("debug","Init.");
        // AdViewEnable is false and never changed here, so this branch is skipped.
        if(AdViewEnable )
        {
            mAdViewView();
            //將廣告實體加入到廣告容器
            adV.addView(mAdView);
        }
        if(advSmaatoEnable)
        {
            advSmaatoView();

        }
        /*main*/
        playBgSound();/*service*/
        // HomeFragment is shown only after the database is ready.
        changeFragment(new HomeFragment());
        mNsdHelper=new NsdHelper(getApplication());
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_privacy_policy)
        {
            this.changeFragment(new PrivacyPolicyFragment());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    public void onDestroy() {
        Log.d("debug","destroy.");
        super.onDestroy();
        // Seeding that has not finished stops here, so init() never runs on this dead activity.
        handlerData.removeCallbacks(RUNaddToDB);
        // Stop the player when the Activity (screen) is destroyed
        if(itt!=null)
        stopService(itt);
    }

    protected void onStop() {
        Log.d("debug","Being stopped.");
        super.onStop();
    }
    protected void onPause() {
        Log.d("debug","Pausing.");
        //Stop the service
        if(itt!=null) {
            stopService(itt);
            itt=null;
        }
        super.onPause();
    }
    protected void onResume() {
        Log.d("debug","Resuming.");
        super.onResume();
        if(itt == null)
            playBgSound();
    }
    /**
     * Opens or creates the database file and builds the helper on it. An empty "list" result
     * starts seeding; otherwise init() runs at once.
     */
    public void getDataFormDB_init()
    {
        /*check db*/
        db = this.openOrCreateDatabase(DBname, MODE_PRIVATE, null);
        dbHelper=new sqlite_db(getApplication(),DBname);
        List<String> list = dbHelper.getListDataFormDB("list");
        Log.d("step"," list record : "+list.size());
        if(list.size()<1)
            this.readFromHardData();
        else
            init();


    }
    public void readFromHardData()
    {
        this.readFromHardData("");
    }
    /**
     * The argument is replaced by the resource for the current batch. With addToDB_Times at 3,
     * addToDB_process is set first, so input_data3 is the last batch.
     */
    public void readFromHardData(String data)
    {
        if(this.addToDB_Times==1)
            data=getString(R.string.input_data);
        else if(this.addToDB_Times==2)
            data=getString(R.string.input_data2);
        else if(this.addToDB_Times==3)
        {
            this.addToDB_process=true;
            data=getString(R.string.input_data3);
        }

        // Batch text with no ";" still gives one record, since split returns the whole string.
        if(!data.equals(""))
        {
            rData = data.split(";");
            if(rData.length>0)
            {
            /*取data*/
                RUNaddToDB = new Runnable()
                {
                    public void run() {
                        // For a batch "a;b;c", runs 1 to 3 insert a, b and c. Run 4 finds runD
                        // equal to 3 and either calls init() or moves on to the next batch.
                        if (runD < rData.length)
                        {
                            dbHelper.addRecordStringToDB(rData[runD]);
                            // Each insert posts the next run 5 ms later, so the inserts are spread
                            // across main-loop turns.
                            handlerData.postDelayed(RUNaddToDB, 5);
                            runD++;
                        }
                        else
                        {
                            if(addToDB_process)
                            {
                                init();
                            }
                            else
                            {
                                runD=0;
                                // Moving to the next batch calls the no-argument overload, which
                                // reads addToDB_Times to pick the resource.
                                addToDB_Times++;
                                readFromHardData();
                            }
                        }
                    }
                };
                handlerData.postDelayed(RUNaddToDB, 5);
                //end fo data
            }
        }

    }
    /**
     * Every fragment gets the argument "page" = "list" and replaces whatever is in frameLt.
     */
    public void changeFragment(Fragment fragment)
    {
        Bundle bundle=new Bundle();
        bundle.putString("page", "list");
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameLt, fragment);
        fragmentTransaction.commit();
    }
    private void mAdViewView()
    {
        // Initialises the Mobile Ads SDK with the app id from resources before any banner is used.
        MobileAds.initialize(this, getResources().getString(R.string.banner_ad_app_id));
        final int mAdView_ResourceID = getResources().getIdentifier("adView", "id", getPackageName());

        // the listener is built but never attached to an AdView
        new AdListener()
        {
            public void onAdLoaded()
            {
                // Code to be executed when an ad finishes loading.
            }
            public void onAdFailedToLoad(int errorCode)
            {
                // Code to be executed when an ad request fails.

                super.onAdFailedToLoad(errorCode);
                // Only the first no-fill error hides the banner; tryAdv stays 1 afterwards, so
                // later no-fills do nothing.
                if (errorCode==AdRequest.ERROR_CODE_NO_FILL && tryAdv ==0)
                {
                    tryAdv =1;
                    mAdView.setVisibility(View.GONE);
                }

            }
            public void onAdOpened()
            {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            public void onAdLeftApplication()
            {
                // Code to be executed when the user has left the app.
            }

            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        };




    }
    private void advSmaatoView()
    {
        // Both ids are parsed from string resources; a non-numeric value throws
        // NumberFormatException here.
        int publisherId = Integer.valueOf(getString(R.string.banner_ad_smaato_publisherId_id)).intValue();
        int adspaceId = Integer.valueOf(getString(R.string.banner_ad_smaato_adspaceId_id)).intValue();
        mBanner = new BannerView(this);

        mBanner.getAdSettings().setPublisherId(0);
        mBanner.getAdSettings().setAdspaceId(0);

        // Auto reload lets the banner fetch new ads on its own after this first load.
        mBanner.setAutoReloadEnabled(true);
        mBanner.setAutoReloadFrequency(60);
        mBanner.asyncLoadNewBanner();
        adV.addView(mBanner);
        Log.d("debug","show");


    }
    /**
     * Only the Yes button acts; No leaves the dashboard fragment and its checked item in place.
     * Because the listener returned false, the target item is checked by hand here.
     */
    private void returnBoolean(int result,int goto_page)
    {
        if(result == DialogInterface.BUTTON_POSITIVE)
        {
            if(goto_page!=R.id.navigation_dashboard)
            {
                if(goto_page==R.id.navigation_home)
                {
                    changeFragment(new HomeFragment());
                    navigation.getMenu().findItem(R.id.navigation_home).setChecked(true);
                }
                else if(goto_page==R.id.navigation_notifications)
                {
                    changeFragment(new NotificationFragment());
                    navigation.getMenu().findItem(R.id.navigation_notifications).setChecked(true);
                }

            }
        }
    }
    /**
     * Both buttons route through returnBoolean with the page the user tapped; closing the dialog
     * any other way calls neither listener and changes nothing.
     */
    public void alertF(int goto_page)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(this.getResources().getString(R.string.leave_game_question));
        builder.setPositiveButton(this.getResources().getString(R.string.Yes), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                returnBoolean(which,goto_page);
            }
        });
        builder.setNegativeButton(this.getResources().getString(R.string.No), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                returnBoolean(which,goto_page);
            }
        });
        Dialog dialog=builder.create();
        dialog.show();
    }

    /*play sound bg*/
    private void playBgSound()
    {
        // The SET_REPEAT action makes the service loop the track. The intent is kept so onPause
        // and onDestroy can stop the same service.
        itt = new Intent(MainActivity.this, MediaPlayerService.class);
        itt.setAction(MediaPlayerService.ACTION_SET_REPEAT);
        startService(itt);

    }
}
