/*
 * Hosts the game's UnityPlayer view in a portrait activity and acts as the native side for it. The
 * game calls onEvent with a command name. onEvent turns each command into a numbered Message for
 * myHandler, and the handler runs the matching action on the thread that created it: ads,
 * leaderboard, toasts, store and social links, or save data. Two Timers feed the same flow.
 * adTimer counts unpaused time to cap how often interstitials appear, and timer triggers one
 * Google sign-in attempt shortly after start. onCreate must run its setup in order, because the
 * leaderboard flags, layouts and store paths it sets are read by almost every later call. Save
 * strings are shifted character by character with KeyStr and written to files whose names come
 * from a hash, and the launch count is kept in SharedPreferences.
 */
package com.pelveRo.Starpop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class StarPop extends AppCompatActivity{

    public static String    Facebook_url 	= "http://www.facebook.com/examplestudio";//facebook主页链接
    public static String    FeedBack_url 	= "http://www.studio.example/contact.html";//反馈链接
    /**
     * initPath only compares this against "Amazon"; any other value selects the Google store paths
     * for showAll_url and detail_url.
     */
    public static String    ChannelName   =   "GooglePlay";                             //注意渠道名称  例如 Amazon GooglePlay
    public static  String   amazonStorePath  =   "http://www.amazon.com/gp/mas/dl/android";
    public static  String   googleStorePath  =  "https://play.google.com/store";

    /**
     * Key for jiaMi and jieMi. Changing it means files already written no longer decode to the
     * text that was saved.
     */
    public static String    KeyStr = "YOUR_SAVE_KEY";            //存档密码
    public static String    twitter_url     =   "https://twitter.com/examplestudio";  //Twitter主页链接
    /**
     * Empty until initPath runs in onCreate, so ShowMore and shareHandle depend on onCreate having
     * run first.
     */
    public static String    showAll_url     =   "";                            //根据渠道初始化
    public static String    detail_url      =   "";                            //根据渠道初始化
    //组件
    private UnityPlayer         mUnityPlayer;
    /**
     * Static and overwritten with "StarPop" by the constructor. Besides log tags, it is part of
     * the input hashed into the save file names, so changing it changes which files
     * SaveStarStringHandle writes and ReadGameData reads.
     */
    private static String       TAG                     =  "PipeConnect";
    private LinearLayout        topAdLayout;
    private LinearLayout        bottomAdLayout;
    private LinearLayout        gameLayout;
    /**
     * Set in onCreate. The sign-in client, the silent sign-in listener and the leaderboard
     * callbacks use it as their Activity.
     */
    private static StarPop      instance        =   null;
    /**
     * Only gates logging; no behaviour depends on it.
     */
    private boolean             isDebug                 =   true;
    private Context             mcontext;
    /**
     * onActivityResult only handles results carrying RC_SIGN_IN. RC_UNUSED is given to the
     * leaderboard screen, whose result is never examined.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_UNUSED = 5001;
    /**
     * Set by checkGoogleSeviceAvailability. The handler checks it before submitting scores or
     * opening the leaderboard.
     */
    private boolean     googleServiceAvailable  = false;        //标记 Google play 服务 是否可用
    private boolean     enableLeaderBoard   =   false;      //是否启用数据榜
    /**
     * Becomes true after the first successful leaderboard load, so later silent sign-ins in
     * onResume do not fetch the score again.
     */
    private boolean     loadScoreSuccess       = false;
    private GoogleSignInClient mGoogleSignInClient;
    private LeaderboardsClient mLeaderboardsClient;

    /**
     * Holds the best score known on this device. It starts at -1, meaning none yet, and
     * pushAccomplishments submits nothing while it stays at -1.
     */
    private final AccomplishmentsOutbox mOutbox = new AccomplishmentsOutbox();
    //Timer
    private final Timer timer   =   new Timer();
    private TimerTask   task;
    /**
     * Scheduled in the constructor, so adTask ticks before onCreate. GamePaused starts true, so
     * those early ticks change nothing until onResume.
     */
    private final Timer adTimer   =   new Timer();


    /**
     * This is the percentage threshold for the exit interstitial. showExitWindows compares a
     * 1..100 roll with "<", so 30 gives 29 winning values.
     */
    private static final int exitAdPercent    =   30;     //退出显示插页概率

    /**
     * Volatile because adTask reads it on the timer's thread while the lifecycle methods write it
     * on the main thread.
     */
    private volatile boolean GamePaused      =   true;
    //ads
    private AdView adsView;
    /**
     * Limits the random exit-ad roll to the first Back press of this activity instance.
     */
    private boolean     exitAdTried          =       false;
    /**
     * Remembers the game's last HideAds or ShowAds request, so a focus change or a fresh banner
     * load does not reveal a banner the game hid.
     */
    private boolean     adCanShow           =   true;

    /**
     * Set only just before the exit interstitial is shown. onAdClosed uses it to continue to the
     * quit dialog instead of reloading the ad.
     */
    private boolean showExit        =   false;
    /*
    插页广告开始
     */
    private InterstitialAd mInterstitial;       //插页广告
    boolean mInterstitialLoad   =   false;
    /**
     * 2 means the bottom layout; resetAdView treats every other value as the top layout.
     */
    private int     adPosition = 1;                         //广告位置

    /**
     * With InterWaitSpeed 1, adTask re-enables ads once InterWaitNum passes 20, which takes 21
     * ticks of 2 s, about 42 s of unpaused play. InterWaitSpeed then becomes 2, so the next wait
     * is 41 ticks, about 82 s, and each cycle is longer than the last.
     */
    private volatile boolean canShowInterstitial     =   true;       //控制插页广告显示频率
    private int          InterWaitNum        =   0;             //插页广告显示频率计数器
    private int          InterWaitSpeed      =   1;          //插页广告显示频率速度
    /*
   插页广告结束
    */

    Handler myHandler   =   new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Cancelling the timer stops the 1.5 s repeat, so the sign-in setup runs once
                    // per launch.
                    timer.cancel();
                    createGoogleServiceHandle();
                    break;
                case 2:
                    // googleServiceAvailable can only be true when enableLeaderBoard is true, so
                    // this also skips submission when no app id is configured.
                    if (googleServiceAvailable){
                        int score = msg.getData().getInt("Score");
                        SubmitScore(score);
                    }

                    break;
                case 3:
                    if (googleServiceAvailable){
                        showLeaderboard(getString(R.string.leaderboard_easy));
                    } else {
                        ShowToastMessage(getString(R.string.account_noexist));
                    }
                    break;
                case 4:{
                    String m = msg.getData().getString("Message");
                    ShowToastMessage(m);
                    break;
                }
                case 5:
                    ShowMore();
                    break;
                case 6:
                    FeedBack();
                    break;
                case 7:
                    faceBookHandle();
                    break;
                case 8:
                    twitterHandle();
                    break;
                case 9:
                    shareHandle();
                    break;
                case 10:
                    showInterstitial();
                    break;
                case 11:
                    adCanShow = false;
                    HideAds();
                    break;
                case 12:
                    adCanShow = true;
                    ShowAds();
                    break;
                case 13:{
                    // Bundle.getInt returns 0 when "position" is absent, and showAdPosition then
                    // takes its non-1 branch.
                    int position = msg.getData().getInt("position");
                    showAdPosition(position);
                }

                break;
                case 14:
                    if (googleServiceAvailable){
                        int score = msg.getData().getInt("Score");
                        SubmitScore(score);
                    }
                    break;
                case 15:{
                    String s = msg.getData().getString("StarString");
                    SaveStarStringHandle(s);
                    break;
                }
                case 18:{
                    String s = msg.getData().getString("ScoreString");
                    SaveScoreStringHandle(s);
                    break;
                }
                case 20:
                    ReadGameData();
                    break;
                case 22:
                    showExitWindows();
                    break;
                case 24: {
                    String packID = msg.getData().getString("PackID");
                    OpenGooglePlay(packID);
                    break;
                }
                case 25: {
                    String userInfo = msg.getData().getString("UserInfo");
                    ShowToastMessage(userInfo);
                    break;
                }
                default:
                    break;
            }

        }
    };

    /**
     * Builds the "more games" and app-detail links from the channel. Both need getPackageName, so
     * this runs in onCreate and not in the constructor. The Google branch searches by the
     * developer_id resource, and the other branch uses the package name with a showAll flag.
     */
    private void initPath(){
        if (ChannelName.equals("Amazon")){
            showAll_url     = amazonStorePath+"?p="+getPackageName()+"&showAll=1";
            detail_url      = amazonStorePath+"?p="+getPackageName();
        } else {
            showAll_url     = googleStorePath+"/search?q=pub:"+getString(R.string.developer_id);
            detail_url      = googleStorePath+"/apps/details?id="+getPackageName();
        }
    }
    /**
     * Runs before onCreate, so it only touches fields. The first adTask tick comes 1 s later and
     * then one every 2 s for the activity's life.
     */
    public StarPop(){
        TAG = "StarPop";
        adsView     =   null;
        adTimer.schedule(adTask,1000,2000);
    }

    /**
     * Adds to InterWaitNum only while the game is unpaused. run is synchronized on this task
     * object, the same lock showInterstitial takes, so a tick and a reset never interleave.
     */
    private TimerTask adTask = new TimerTask() {
        @Override
        public synchronized void run() {
            if (!GamePaused){ // 如果不在暂停模式

                InterWaitNum++;
                if (InterWaitNum > InterWaitSpeed * 20){
                    InterWaitSpeed++;
                    canShowInterstitial     =   true;
                    InterWaitNum            =   0;
                }
            }
        }
    };
    /**
     * Order matters. setContentView must come before the findViewById calls, and CheackGoogleAppId
     * must run before checkGoogleSeviceAvailability and delayCheckGoogleService, because both read
     * enableLeaderBoard. saveLogTime adds one launch each time the activity is created, so the
     * first launch stores 1 and the exit-ad roll waits until the count reaches 2.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mcontext    =   this;
        instance    =   this;
        initPath();
        //获取屏幕尺寸
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The screen size in pixels is stored in TApplication's static fields for code outside
        // this class.
        TApplication.stageWidth     =   metrics.widthPixels;
        TApplication.stageHeight    =   metrics.heightPixels;
        setContentView(R.layout.mainlayout);
        gameLayout      =   findViewById(R.id.gamelayout);
        topAdLayout     =   findViewById(R.id.topadlayout);
        bottomAdLayout  =   findViewById(R.id.butttonadlayout);
        mUnityPlayer    =   new UnityPlayer(this);
        // Implement Set Fullscreen here
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View playerView = mUnityPlayer.getView();
        gameLayout.addView(playerView);
        mUnityPlayer.requestFocus();
        CheackGoogleAppId();
        // The ad views are created after setContentView and the findViewById calls, because
        // CreatAdsView adds the banner to bottomAdLayout.
        CreatAdsView();
        CreateInterstitialAd();
        saveLogTime();
        checkGoogleSeviceAvailability();
        delayCheckGoogleService();

    }

    /**
     * Clearing GamePaused lets adTask count again. signInSilently does nothing until
     * createGoogleServiceHandle has built mGoogleSignInClient, so the first resume after launch
     * skips it. Resuming after the sign-in screen reaches it and creates the leaderboard client.
     */
    @Override protected void onResume()
    {
        super.onResume();
        if(adsView!=null){
            adsView.resume();
        }
        if (mUnityPlayer!=null){
            mUnityPlayer.resume();
        }
        GamePaused = false;
        signInSilently();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (mUnityPlayer!=null){
            mUnityPlayer.configurationChanged(newConfig);
        }
    }

    /**
     * The banner is hidden when the window loses focus, for example behind the quit dialog or an
     * interstitial. It comes back with focus only if the game has not asked for it to be hidden.
     */
    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (mUnityPlayer!=null){
            mUnityPlayer.windowFocusChanged(hasFocus);
        }
        if (hasFocus){
            if (adCanShow){
                ShowAds();
            }
        } else {
            HideAds();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(adsView!=null){
            adsView.destroy();
        }
        RemoveAds();
        if (mUnityPlayer!=null){
            mUnityPlayer.quit();
        }
        GamePaused = true;
        // Both timers stop here, so neither posts to myHandler after the activity is gone.
        timer.cancel();
        adTimer.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(adsView!=null){
            adsView.pause();
        }
        if (mUnityPlayer!=null){
            mUnityPlayer.pause();
        }
        GamePaused = true;
        // When the activity is finishing, the banner is destroyed here, because RemoveAds then
        // detaches it and drops the reference, so onDestroy no longer finds it.
        if(isFinishing()) {
            if (adsView != null) {
                adsView.destroy();
                RemoveAds();
            }
        }
    }

    /**
     * Only ACTION_MULTIPLE key events go straight to the player. Every other key event goes
     * through normal dispatch and reaches onKeyDown or onKeyUp.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE && mUnityPlayer!=null)
            return mUnityPlayer.injectEvent(event);

        return super.dispatchKeyEvent(event);
    }
    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)   {
        if (mUnityPlayer!=null){
            return mUnityPlayer.onKeyUp(keyCode, event);
        } else {
            return false;
        }

    }

    /**
     * Back opens the exit flow instead of finishing at once, and Menu is consumed so it never
     * reaches the player. All other keys are handed to the player.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)    {

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {

            showExitWindows();
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return false;
        }
        else {
            if (mUnityPlayer!=null){
                return mUnityPlayer.onKeyDown(keyCode, event);
            } else {
                return false;
            }

        }

    }

    /**
     * Touches and generic motion events that no view handled go to the player, and false is
     * returned once the player is gone.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mUnityPlayer != null) return mUnityPlayer.injectEvent(event);else {
            return false;
        }
    }


    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {

        if (mUnityPlayer != null)
            return mUnityPlayer.injectEvent(event);
        else {
            return false;
        }
    }

    /**
     * Example: on the first launch readLogTime returns 1, so Back goes straight to NormalExit.
     * From the second launch on, the first Back press shows the interstitial only if the roll wins
     * and the ad is loaded. Every other case, and every later press, shows the quit dialog.
     */
    void showExitWindows(){
        if (!exitAdTried){
            int launchTimes   =   readLogTime();          //获取登陆次数
            if (launchTimes >= 2){
                exitAdTried  =   true;
                // The value is 1..100, so "< 30" is true for 1..29, roughly a 29% chance.
                // exitAdTried limits the attempt to once per activity instance.
                int exitAdRoll = (int) ((Math.random() * 100) + 1);
                if (exitAdRoll < exitAdPercent){
                    if (mInterstitial!=null){
                        if (mInterstitial.isLoaded()){
                            showExit    =   true;
                            // showExit makes onAdClosed post message 22. That calls this method
                            // again, and because exitAdTried is now set it goes straight to the
                            // confirm dialog.
                            mInterstitial.show();
                        } else {
                                NormalExit();
                        }
                    } else {
                           NormalExit();
                    }
                } else {
                    NormalExit();
                }
            } else {
                NormalExit();
            }
        } else {
            NormalExit();
        }
    }

    /**
     * Confirm calls finish and Cancel only dismisses the dialog, so the game keeps running.
     */
    void NormalExit(){
        AlertDialog ad = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage("Are you sure Quit Program?")
                .setNeutralButton("Confirm", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)   {
                        finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();// 创建
        ad.show();
    }

    /**
     * Opens the store's list of the developer's apps via whatever app handles ACTION_VIEW for
     * showAll_url.
     */
    void showMoreNor(){
        Uri uri = Uri.parse(showAll_url);
        Intent intent=new Intent(Intent.ACTION_VIEW,uri);
        startActivity(intent);
    }

    void ShowMore(){
        showMoreNor();
    }

    void FeedBack(){
        Uri uri = Uri.parse(FeedBack_url);
        Intent intent=new Intent(Intent.ACTION_VIEW,uri);
        startActivity(intent);
    }

    /**
     * localeUnpublished is true when the default locale's country is CN, and then the social page
     * is not opened.
     */
    void faceBookHandle(){
        if (!localeUnpublished()){
            Uri uri = Uri.parse(Facebook_url);
            Intent intent=new Intent(Intent.ACTION_VIEW,uri);
            startActivity(intent);
        }
    }

    void twitterHandle(){
        if (!localeUnpublished()){
            Uri uri = Uri.parse(twitter_url);
            Intent intent=new Intent(Intent.ACTION_VIEW,uri);
            startActivity(intent);
        }
    }

    /**
     * The shared text is the app name between "#" marks followed by detail_url. The chooser is
     * titled with the activity title.
     */
    void shareHandle(){
        Intent intent=new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Share - "+getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT,"Game #"+getString(R.string.app_name)+"#"+detail_url);
        startActivity(Intent.createChooser(intent, getTitle()));
    }


    /**
     * The channel is first reduced to ASCII letters and digits, so "Submit Score" matches
     * "SubmitScore". For SubmitScore, showAdPostion and SubmitScoreAuto the message must be an
     * integer, or Integer.valueOf throws NumberFormatException here before anything is posted.
     * VerifyPackageId calls SendPackInfo directly on the caller's thread instead of going through
     * the handler.
     */
    protected void onEvent(String channel, String message) {
        String s      =   StarPop.stringFilter(channel);
        if (isDebug){
            Log.w(TAG, "unity===" + s + "==" + message);
        }
        if(s.equals("SubmitScore")){
            int score = Integer.valueOf(message);
            Message msg = new Message();
            msg.what = 2;
            Bundle b = new Bundle();
            b.putInt("Score", score);
            msg.setData(b);
            myHandler.sendMessage(msg);
        } else if(s.equals("ShowLeaderBoard")){
            Message msg = new Message();
            msg.what = 3;
            myHandler.sendMessage(msg);
        }else if(s.equals("TostMessage")){
            Message msg = new Message();
            msg.what = 4;
            Bundle b = new Bundle();
            b.putString("Message", message);
            msg.setData(b);
            myHandler.sendMessage(msg);
        }else if(s.equals("MoreGame")){
            Message msg = new Message();
            msg.what = 5;
            myHandler.sendMessage(msg);
        }else if(s.equals("FeedBack")){
            Message msg = new Message();
            msg.what = 6;
            myHandler.sendMessage(msg);
        }else if(s.equals("FaceBook")){
            Message msg = new Message();
            msg.what = 7;
            myHandler.sendMessage(msg);
        }else if(s.equals("Twitter")){
            Message msg = new Message();
            msg.what = 8;
            myHandler.sendMessage(msg);
        }else if(s.equals("Share")){
            Message msg = new Message();
            msg.what = 9;
            myHandler.sendMessage(msg);
        }else if(s.equals("Interstitial")){
            // readLogTime parses only digit strings, so its result is never negative.
            if (readLogTime() >= 0){
                Message msg = new Message();
                msg.what = 10;
                myHandler.sendMessage(msg);
            }
        }else if(s.equals("HideAds")){
            Message msg = new Message();
            msg.what = 11;
            myHandler.sendMessage(msg);
        }else if(s.equals("ShowAds")){
            Message msg = new Message();
            msg.what = 12;
            myHandler.sendMessage(msg);
        } else if (s.equals("showAdPostion")){
            int p = Integer.valueOf(message);
            Message msg = new Message();
            msg.what    =   13;
            Bundle b = new Bundle();
            b.putInt("position",p);
            msg.setData(b);
            myHandler.sendMessage(msg);
        } else if (s.equals("SubmitScoreAuto")){
            int score = Integer.valueOf(message);
            Message msg = new Message();
            msg.what    = 14;
            Bundle b    = new Bundle();
            b.putInt("Score", score);
            msg.setData(b);
            myHandler.sendMessage(msg);
        } else if (s.equals("SaveStarString")){
            Message msg = new Message();
            msg.what = 15;
            Bundle b = new Bundle();
            b.putString("StarString", message);
            msg.setData(b);
            myHandler.sendMessage(msg);
        } else if (s.equals("SaveScoreString")){
            Message msg = new Message();
            msg.what = 18;
            Bundle b = new Bundle();
            b.putString("ScoreString", message);
            msg.setData(b);
            myHandler.sendMessage(msg);
        } else if (s.equals("RequestGameData")){
            Message msg     =   new Message();
            msg.what        =   20;
            myHandler.sendMessage(msg);
        } else if (s.equals("MyInterstitial")){
            Message msg     =   new Message();
            msg.what        =   23;
            myHandler.sendMessage(msg);
        } else if (s.equals("VerifyPackageId")) {
            SendPackInfo();
        } else if (s.equals("OpenGooglePlay")){
            Message msg = new Message();
            msg.what    =   24;
            Bundle b    =   new Bundle();
            b.putString("PackID", message);
            msg.setData(b);
            myHandler.sendMessage(msg);
        }
    }
/*** 广告开始 ***/
    private void resetAdView(){
        if (adPosition == 2){
            bottomAdLayout.setVisibility(LinearLayout.VISIBLE);
            topAdLayout.setVisibility(LinearLayout.INVISIBLE);
        } else {
            topAdLayout.setVisibility(LinearLayout.VISIBLE);
            bottomAdLayout.setVisibility(LinearLayout.INVISIBLE);
        }
    }
    /**
     * A resource value of "empty" turns the banner off. adsView then stays null, and every other
     * banner method becomes a no-op.
     */
    public void CreatAdsView(){
        if(adsView==null){
            String adUnitId = this.getResources().getString(R.string.ad_unit_id);

            if (adUnitId.equals("empty")){
                if (isDebug){
                    Log.w("ad_unit_id=","empty");
                }
                return;
            }
            adsView     =   new AdView(this);
            adsView.setAdUnitId(adUnitId);

            adsView.setAdSize(AdSize.BANNER);

            // The banner is made visible on load only if the game has not hidden ads meanwhile.
            adsView.setAdListener(new AdEventListener(this){
                @Override
                public void onAdLoaded() {
                    if (isDebug){
                        Log.w("message", "onAdLoaded()======2222");
                    }

                    if (adCanShow){
                        ShowAds();
                    }
                }
            });

            bottomAdLayout.addView(adsView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adsView.loadAd(adRequest);
            // The banner starts in the bottom layout, so adPosition is set to 2 to match before
            // resetAdView.
            adPosition = 2;
            resetAdView();
        }
    }

    /**
     * Builds the interstitial once and starts the first load. An "empty" unit id leaves
     * mInterstitial null, and showInterstitial and the exit flow then skip it.
     */
    public void CreateInterstitialAd(){
        if(mInterstitial==null){
            String adUnitId = this.getResources().getString(R.string.ad_Interstitial_id);

            if (adUnitId.equals("empty")){
                if (isDebug){
                    Log.w("ad_unit_id=","empty");
                }
                return;
            }
            mInterstitial   =   new InterstitialAd(this);
            mInterstitial.setAdUnitId(adUnitId);
            mInterstitial.setAdListener(new AdEventListener(this){
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    mInterstitialLoad = true;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    if (isDebug){
                        Log.w("message", "onAdLeftApplication()");
                    }
                }

                @Override
                public void onAdClosed() {
                    if (isDebug){
                        Log.w("message","onAdClosed()");
                    }
                    // After the exit ad, message 22 re-enters showExitWindows, and because
                    // exitAdTried is already set it shows the quit dialog. After any other close
                    // the ad is reloaded so isLoaded can be true for the next request.
                    if (showExit){
                        showExit    =   false;
                        Message msg  =   new Message();
                        msg.what     =   22;
                        myHandler.sendMessage(msg);
                    } else {
                        mInterstitial.loadAd(new AdRequest.Builder().build());
                    }
                }
            });
            mInterstitial.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Does nothing when the frequency cap is active, the ad is absent or it has not loaded. The
     * cap is only reset when an ad is actually shown.
     */
    void showInterstitial(){
        if (canShowInterstitial){
            if(mInterstitial!=null){
                if(mInterstitial.isLoaded()){
                    // Showing an interstitial blocks further ones until adTask re-enables them.
                    // The counter restarts from zero so the full wait applies. The lock keeps a
                    // tick of adTask, on the timer's thread, from undoing the reset.
                    synchronized (adTask) {
                        canShowInterstitial  =   false;
                        InterWaitNum         =   0;
                    }
                    mInterstitial.show();
                } else {
                    if (isDebug){
                        Log.d("message", "Interstitial ad was not ready to be shown.");
                    }
                }
            }
        }
    }

    void ShowAds(){
        if (adsView!=null){
            adsView.setVisibility(LinearLayout.VISIBLE);
        }
    }
    void HideAds(){
        if (adsView!=null){
            adsView.setVisibility(LinearLayout.INVISIBLE);
        }
    }

    /**
     * Detaches the banner from both layouts and drops the reference. Later show, hide and move
     * calls do nothing until CreatAdsView builds a new banner.
     */
    void RemoveAds(){
        if(adsView!=null){
            topAdLayout.removeAllViews();
            bottomAdLayout.removeAllViews();
            adsView     =   null;
        }
    }

    /**
     * adCanShow is set even when no banner exists, so a later load still reveals it. Example: with
     * the banner at the bottom (adPosition 2), p = 1 makes the top layout visible, empties both
     * layouts and adds the banner to the top. Asking for the current position only shows it.
     */
    void showAdPosition(int p){
        adCanShow = true;
        if (adsView==null){
            return;
        }

        if(p==adPosition){
            ShowAds();
            return;
        }
        adPosition  =   p;
        ShowAds();
        if (p==1){
            resetAdView();
            bottomAdLayout.removeAllViews();
            topAdLayout.removeAllViews();
            topAdLayout.addView(adsView);
        }else {
            resetAdView();
            bottomAdLayout.removeAllViews();
            topAdLayout.removeAllViews();
            bottomAdLayout.addView(adsView);
        }
    }

/** Google Play **/


    public void createGoogleServiceHandle() {
        if (enableLeaderBoard){
            mGoogleSignInClient = GoogleSignIn.getClient(instance, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
            if (!isSignedIn()){
                startSignInIntent();
            }
        }

    }

    /**
     * Start a sign in activity; the result arrives in onActivityResult.
     */
    private void startSignInIntent() {
        if(mGoogleSignInClient != null)
            startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * Only the sign-in result is handled. The leaderboard screen's RC_UNUSED result passes through
     * super and nothing else.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == RC_SIGN_IN) {

            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(intent);

            handleSignInResult(task);
        }
    }
    /**
     * Only logs a failure. Success does nothing here, because mLeaderboardsClient is created by
     * signInSilently when onResume runs after the sign-in screen closes.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            completedTask.getResult(ApiException.class);
        } catch (ApiException apiException) {
            if(isDebug)
                Log.w(TAG, "signInResult:failed code=" + apiException.getStatusCode());
        }
    }

    /**
     * On success it creates the leaderboard client and, until one load has succeeded, fetches the
     * player's stored score. On failure it clears the client, so later submits and leaderboard
     * requests are skipped or answered with the wait message.
     */
    private void signInSilently() {
        if(mGoogleSignInClient == null)
            return;

        mGoogleSignInClient.silentSignIn().addOnCompleteListener(
                instance,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            // The signed in account is stored in the task's result.
                            if (isDebug)
                                Log.d(TAG, "signInSilently(): success");
                            GoogleSignInAccount signedInAccount = task.getResult();
                            onConnected(signedInAccount);
                            if (!loadScoreSuccess){
                                getScoreFromLeaderboard(getString(R.string.leaderboard_easy));
                            }
                        } else {
                            if (isDebug) {
                                Log.d(TAG, "signInSilently(): failure" + task.toString(), task.getException());
                            }

                            onDisconnected();
                        }
                    }
                });
    }

    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        if (isDebug)
            Log.d(TAG, "onConnected(): connected to Google APIs");

        mLeaderboardsClient = Games.getLeaderboardsClient(this, googleSignInAccount);
    }

    private void onDisconnected() {
        if (isDebug)
            Log.d(TAG, "onDisconnected()");

        mLeaderboardsClient = null;
    }


    /**
     * Uses the account the sign-in library last remembered, which can be present before
     * mLeaderboardsClient exists. That is why callers check both.
     */
    private boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    /**
     * Only raises the kept score. Example: with 120 stored, submitting 90 keeps 120 and submits
     * 120 again.
     */
    public void SubmitScore(int score){
        if (mOutbox.mEasyModeScore < score ){
            mOutbox.mEasyModeScore = score;
        }
        pushAccomplishments();
    }


    public void showLeaderboard(String id) {
        if(isSignedIn() && mLeaderboardsClient != null) {
            mLeaderboardsClient.getLeaderboardIntent(id)
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            instance.startActivityForResult(intent, RC_UNUSED);
                        }
                    });
        }  else  {
            Message msg = new Message();
            msg.what = 4;
            Bundle b = new Bundle();
            b.putString("Message", getString(R.string.wait1_msg));
            msg.setData(b);
            myHandler.sendMessage(msg);
        }
    }
    /**
     * Nothing is sent when signed out, when no score exists yet (-1), or before silent sign-in has
     * created the client.
     */
    private void pushAccomplishments() {
        if (!isSignedIn()) {
            return;
        }

        if (mOutbox.mEasyModeScore >= 0 && mLeaderboardsClient != null){
            mLeaderboardsClient.submitScore(getString(R.string.leaderboard_easy),  mOutbox.mEasyModeScore);
        }

    }

    /**
     * The player's stored score is merged into the outbox by taking the larger value and then sent
     * to the game's "AndroidManager" object. The raw score is a long cast to int, so values beyond
     * int range would not survive the cast.
     */
    public void getScoreFromLeaderboard(String id) {
        if(mLeaderboardsClient == null)
            return;

        mLeaderboardsClient.loadCurrentPlayerLeaderboardScore(id, 2,0)
                .addOnSuccessListener(instance, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if(leaderboardScoreAnnotatedData != null && leaderboardScoreAnnotatedData.get() != null) {
                            loadScoreSuccess = true;
                            int score_tmp  = (int) leaderboardScoreAnnotatedData.get().getRawScore();
                            if (mOutbox.mEasyModeScore < score_tmp ){
                                mOutbox.mEasyModeScore = score_tmp;
                            }
                            if (isDebug){
                                Log.d(TAG, "score_tmp" + String.valueOf(score_tmp));
                            }
                            UnityPlayer.UnitySendMessage("AndroidManager", "LeaderBoardScoreCallback", String.valueOf(score_tmp));
                        }

                    }
                });
    }

    //每次访问
    public int readLogTime(){
        int Times   =   0;
        SharedPreferences userInfo = getSharedPreferences("logTime",MODE_PRIVATE);
        String ts = userInfo.getString("Times","");
        if(ts==null || ts.equals("")){
            Times   =   0;
        } else {
            if (StarPop.isNumeric(ts)){
                Times   =   Integer.valueOf(ts);
            } else {
                Times   =   0;
            }
        }
        return  Times;
    }

    /**
     * Read, add one, write back. commit writes synchronously, so a readLogTime right after sees
     * the new count.
     */
    public void saveLogTime(){
        int ct  =   readLogTime();
        ct++;
        SharedPreferences userInfo = getSharedPreferences("logTime",MODE_PRIVATE);
        SharedPreferences.Editor e = userInfo.edit();
        e.putString("Times",String.valueOf(ct));
        e.commit();
    }





    /**
     * Returns false for null, empty and any string with a sign, space or point, so "-1" and "1.5"
     * are rejected. Character.isDigit also accepts non-ASCII digits.
     */
    public static boolean isNumeric(String str) {
        if (str == null || str.equals("")){
            return false;
        }
        int i = str.length();
        while (--i >= 0) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    boolean localeUnpublished(){
        return "CN".equals(Locale.getDefault().getCountry());
    }

    /**
     * null and empty messages are ignored, so a missing Bundle entry never shows a blank toast.
     */
    void ShowToastMessage(String message){
        if (message != null && !message.equals("")){
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Holds the best score between the game's submissions and the leaderboard load. -1 means no
     * score yet.
     */
    private class AccomplishmentsOutbox {
        int mEasyModeScore = -1;
        AccomplishmentsOutbox() {
        }

    }

    /**
     * Opens the detail page for the package id the game passed, which need not be this app.
     */
    public void OpenGooglePlay(String pack){
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="+pack);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * The file name is MD5.getMD5 of the trimmed developer_id resource plus TAG plus "Star", under
     * TApplication.FilePath. Each call replaces the previous content, and an empty or null string
     * leaves the old file alone.
     */
    public void SaveStarStringHandle(String starStr){
        if (isDebug){
            Log.w(TAG,"SaveStarStringHandle: "+starStr);
        }

        if (starStr == null || starStr.equals("")){
            return;
        }
        saveFile(jiaMi(starStr,KeyStr), TApplication.FilePath+"/"+MD5.getMD5(getString(R.string.developer_id).trim()+TAG+"Star"));
    }
    /**
     * Same as SaveStarStringHandle but with the "Score" suffix, so the two strings are kept in
     * separate files.
     */
    public void SaveScoreStringHandle(String scoreStr){
        if (isDebug){
            Log.w(TAG, "SaveScoreStringHandle=====================" + scoreStr);
        }

        if (scoreStr == null || scoreStr.equals("")){
            return;
        }
        saveFile(jiaMi(scoreStr,KeyStr), TApplication.FilePath+"/"+MD5.getMD5(getString(R.string.developer_id).trim()+TAG+"Score"));
    }
    //加密
    public String jiaMi(String str, String miStr){
        String newstr="";
        if(miStr.length()==0){
            return str;
        }
        if(!str.equals(null)){
            int j = 0;
            for(int i=0;i<str.length();i++){
                if(j>miStr.length()-1){
                    j=j%miStr.length();
                }
                int n = str.codePointAt(i)+miStr.codePointAt(j);
                if(n>65535){
                    n = n%65535;
                }
                newstr+=(char)(n);
                j++;
            }
        }
        return  newstr;
    }

    //解密
    public String jieMi(String str, String miStr){
        String newstr="";
        if(miStr.length()==0){
            return str;
        }
        if(!str.equals(miStr)){
            int j = 0;
            for(int i=0;i<str.length();i++){
                if(j>miStr.length()-1){
                    j=j%miStr.length();
                }
                int n = 65535+str.codePointAt(i)-miStr.codePointAt(j);
                if(n>65535){
                    n = n%65535;
                }
                newstr+=(char)(n);
                j++;
            }
        }
        return  newstr;
    }

    /**
     * Truncates and rewrites the file. The text is encoded with the platform default charset, the
     * same one readFile decodes with. Failures are only printed, so callers never learn the save
     * was lost.
     */
    private void saveFile(String cont,String path) {
        try {
            FileOutputStream outStream = new FileOutputStream(path, false);
            outStream.write(cont.getBytes());
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing or unreadable file comes back from readFile as "" and is skipped. Decoded data is
     * passed to the game only if it contains "|", so text decoded with the wrong key is usually
     * dropped.
     */
    public void ReadGameData(){
        //得到Star数据
        String starStr  =   readFile(TApplication.FilePath+"/"+MD5.getMD5(getString(R.string.developer_id).trim()+TAG+"Star"));
        if (starStr!=null && !starStr.equals("")){
            String jiema    = jieMi(starStr,KeyStr);
            if(jiema.indexOf("|") != -1){
                UnityPlayer.UnitySendMessage("AndroidManager", "LoadStarDataCallBack", jiema);
            }
        }
        //得到分数数据
        String scoreStr  =   readFile(TApplication.FilePath+"/"+MD5.getMD5(getString(R.string.developer_id).trim()+TAG+"Score"));
        if (scoreStr!=null && !scoreStr.equals("")){
            String jiema = jieMi(scoreStr, KeyStr);
            if(jiema.indexOf("|") != -1){
                UnityPlayer.UnitySendMessage("AndroidManager", "LoadScoreDataCallBack", jiema);
            }
        }

    }

    /**
     * Reads the whole file in 1 KB chunks. It returns "" instead of null on any exception,
     * including a missing file.
     */
    private String readFile(String path) {
        try {
            //读取文件
            FileInputStream inStream = new FileInputStream(path);
            byte[] buffer = new byte[1024];
            int len = 0;
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            byte[] data = outStream.toByteArray();
            outStream.close();
            inStream.close();
            return new String(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends this app's package name to the game's "AndroidManager" object.
     */
    public void SendPackInfo(){
        UnityPlayer.UnitySendMessage("AndroidManager", "LoadVerifyInfo", this.getPackageName());
    }

    //检察Google play服务 是否可用
    public void checkGoogleSeviceAvailability() {
        // Play services are treated as unavailable whenever leaderboards are disabled.
        // googleServiceAvailable therefore implies enableLeaderBoard.
        if (enableLeaderBoard) {
            int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mcontext);
            if (resultCode == ConnectionResult.SUCCESS) {
                googleServiceAvailable =true;
            }
            else {
                googleServiceAvailable = false;
            }
        } else {
            googleServiceAvailable = false;
        }
    }

    /**
     * A resource value of "empty" disables every leaderboard and sign-in path for the session;
     * anything else enables them.
     */
    public void CheackGoogleAppId(){
        String app_id = this.getResources().getString(R.string.app_id);
        if (app_id.equals("empty")){
            enableLeaderBoard   =   false;
        } else {
            enableLeaderBoard   =   true;
        }
    }

    /**
     * The sign-in task is scheduled only if leaderboards are enabled, Play services are usable and
     * a network is connected at onCreate. Otherwise sign-in is never started in this session. The
     * first post comes after 1 s, with repeats every 1.5 s until case 1 cancels the timer.
     */
    private void delayCheckGoogleService(){
        if (enableLeaderBoard){
            if (googleServiceAvailable && isNetworkAvailable(mcontext)){
                task = new TimerTask(){
                    public void run(){
                        Message msg = new Message();
                        msg.what = 1;
                        myHandler.sendMessage(msg);
                    }
                };
                timer.schedule(task,1000,1500);
            }
        }

    }

    /**
     * True only when an active network exists, reports itself connected and is in the CONNECTED
     * state.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()){
                if(netInfo.getState() == NetworkInfo.State.CONNECTED ) { return true; }
            }
        }
        return false;
    }


    /** 过滤非法字符  **/
    public static String stringFilter(String str){
        String regEx="[^a-zA-Z0-9]";
        Pattern p = Pattern.compile(regEx);
        try{
            Matcher m = p.matcher(str);
            return m.replaceAll("").trim();
        }catch(PatternSyntaxException e){
        }
        return "";
    }
}
