package com.galterel.kalturaplayer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.kaltura.dtg.ContentManager;
import com.kaltura.netkit.connect.response.ResultElement;
import com.kaltura.playkit.LocalAssetsManager;
import com.kaltura.playkit.PKEvent;
import com.kaltura.playkit.PKMediaConfig;
import com.kaltura.playkit.PKMediaEntry;
import com.kaltura.playkit.PKMediaFormat;
import com.kaltura.playkit.PKMediaSource;
import com.kaltura.playkit.PKPluginConfigs;
import com.kaltura.playkit.PlayKitManager;
import com.kaltura.playkit.Player;
import com.kaltura.playkit.PlayerEvent;
import com.kaltura.playkit.PlayerState;
import com.kaltura.playkit.player.AudioTrack;
import com.kaltura.playkit.player.PKPlayerErrorType;
import com.kaltura.playkit.player.TextTrack;
import com.kaltura.playkit.plugins.googlecast.caf.CAFCastBuilder;
import com.kaltura.playkit.plugins.googlecast.caf.KalturaCastBuilder;
import com.kaltura.playkit.plugins.kava.KavaAnalyticsConfig;
import com.kaltura.playkit.plugins.kava.KavaAnalyticsPlugin;
import com.kaltura.playkit.providers.api.SimpleSessionProvider;
import com.kaltura.playkit.providers.base.OnMediaLoadCompletion;
import com.kaltura.playkit.providers.ovp.KalturaOvpMediaProvider;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity playing Kaltura media.
 *
 * KalturaPlayerActivty supports:
 *           1) HLS streams
 *           2) audio tracks, if exist in stream
 *           3) text tracks, if exist in stream
 *           4) audio and text tracks selection
 *           5) pause / resume
 *           6) fast forward and rewind
 *           7) casting on Google Cast devices
 *           8) downloaded VOD streams
 *           9) live streams
 *
 */
public class KalturaPlayerActivity extends ReactActivity {

    private static final String TAG = "KalturaPlayerActivity";
    private static final String TAG_CAST = "KalturaPlayerCast";


    /** this value will be used for start position of player */
    private static final Long START_POSITION = 0L ;

    public static final String KEY_SOURCE_URL           = "KEY_SOURCE_URL";
    public static final String KEY_ENTRY_ID             = "KEY_ENTRY_ID";
    public static final String KEY_PARTNER_ID           = "KEY_PARTNER_ID";
    public static final String KEY_LOAD_OFFLINE         = "KEY_LOAD_OFFLINE";
    public static final String KEY_KS                   = "KEY_KS";
    public static final String KEY_CAST_APP_ID          = "KEY_CAST_APP_ID";
    public static final String KEY_THUMBNAIL_URL        = "KEY_THUMBNAIL_URL";
    public static final String KEY_LIVE_ENDED_MESSAGE   = "KEY_LIVE_ENDED_MESSAGE";
    public static final String KEY_GOOGLE_CAST          = "KEY_GOOGLE_CAST";


    /** thease values will be read from lauching intent */
    private String VALUE_SOURCE_URL         = null;         // url to obtain entry
    private String VALUE_ENTRY_ID           = null;         // entry id
    private Integer VALUE_PARTNER_ID        = null;         // partner id
    private Boolean VALUE_LOAD_OFFLINE      = null;         // if some item should be taken from storage
    private String VALUE_KS                 = null;         // value of kaltura session (KS)
    private String VALUE_CAST_APP_ID        = null;         // value of cast application ID
    private String VALUE_THUMBNAIL_URL      = null;         // thumbnail viewed when live stream will be ended
    private String VALUE_LIVE_ENDED_MESSAGE = null;         // message viewed when live stream will be ended
    private Boolean GOOGLE_CAST             = null;         // if this version allows to use google cast services


    /** other parts of code related */
    private static final Long ANIMATION_DURATION_MILLIS = 300L;

    /**
     * This is measured in media position, not wall-clock time. handleAutoHideControls compares
     * playingProgress with a stored position, so time spent paused or buffering never counts
     * toward hiding the controls.
     */
    public static final int PLAYER_CONTROLS_AUTOHIDE_INTERVAL_MILLIS        = 5000;
    public static final int PLAYER_REWIND_DEFAULT_INTERVAL_MILLIS          = 10000;
    public static final int PLAYER_FAST_FORWARD_DEFAULT_INTERVAL_MILLIS    = 10000;

    public static final int MSEC_IN_SEC         = 1000;                             // msec per sec
    /**
     * One seek bar step stands for 200 ms of media. A 10 minute stream (600000 ms) gives a max of
     * 3000, and dragging to step 150 seeks to 30000 ms. Every conversion between seek bar progress
     * and milliseconds uses this factor, for local and cast playback alike.
     */
    public static final int SEEKBAR_MSEC_FACTOR = 200;                              // speed of seekbar


    /** survey part */
    private ImageView imageGoBack;                                                  // 'go back' image
    private TextView textViewLiveIndicator;                                         // live indicator TextView
    private LinearLayout layoutPlayerProgress;                                       // layout of player progress (feed and replay mode) containing TextViews, IMageViews and SeekBar
    private String appVersion;                                                      // version name of this application
    private String packageName;                                                     // package name used in kava analytics
    private RelativeLayout layoutContainer;                                         // holder of Player's View
    private String selectedTextTrackCode;                                           // current selected text track (if exists)
    private String selectedAudioTrackCode;                                          // current selected audio track (if exists)
    private RelativeLayout layoutLiveStreamEnded;                                   // layout connected with ended Live streaming, contains ImageView and textView
    private ImageView imageLiveStreamEndedThumbnail;                                // ImageView containing a thumbnail viewed when Live streaming ended
    private TextView textLiveStreamEndedMessage;                                    // TextView viewd when Live stream ended and containing advice message


    /** seekBar part */
    private TextView textViewPlayerCurrentTime;                                     // TextView viewing seconds from beginning of stream
    private SeekBar seekBarPlayerProgress;                                          // info about playing progress (Seek bar)


    /** player part */
    private Player player;
    private View playerView;
    private RelativeLayout layoutProgressBar;
    private boolean playing = false;
    /**
     * ended switches the play button to replay. It is set by the local ended event and by the cast
     * status IDLE with reason FINISHED.
     */
    private boolean ended   = false;
    private boolean isLive  = false;                                                // indicator of live stream when used proper


    /** buttons part */
    private ImageView imagePlayerPlayPause;                                         // 'pause/play' image
    private ImageView imagePlayerFastForward;                                       // 'fast forward' image
    private ImageView imagePlayerRewind;                                            // 'rewind' image


    /** tracks part */
    private boolean tracksDisplayed = false;                                        // indicator of tracks view visibility
    private ImageView imageOpenTracksView;                                          // view opening 'selecting tracks' view
    private ImageView imageCloseTracksSelectionView;                                // view closing 'selecting tracks' window
    private MyRecyclerView recyclerViewTextTracks;                                  // list of text tracks available to choose
    private MyRecyclerView recyclerViewAudioTracks;                                 // list of audio tracks available to choose
    private FrameLayout layoutTracksContainer;                                      // layout with tracks views
    private LinearLayout layoutTracksEmptySpace;                                    // layout containing empty space (that can be clicked to close tracks view)
    private LinearLayout layoutTracksContent;                                       // layout with tracks layout included in layoutTracksContainer (child)
    private TracksAdapter audioTracksAdapter;                                       // object holding all data about audio tracks
    private TracksAdapter textTracksAdapter;                                        // object holding all data about text tracks


    /** google cast part */
    private SessionManagerListener <CastSession> mSessionManagerListener;
    private CastSession mCastSession;
    private CastContext castContext;
    private RemoteMediaClient.ProgressListener remoteProgressListener;             // receiver's progress listener of the last load
    private RemoteMediaClient.Listener remoteListener;                              // receiver's status listener of the last load


    private RelativeLayout layoutVideoPlayerControls;                               // layout containing all previous video player controls
    private boolean isControlsViewVisible = false;                                  // indicator of 'visible state' of previous player's controls
    private RelativeLayout layoutPlayerControlsShower;                              // view getting touches and firing events to show/hide player's controls


    /** notifications part */
    private Long playingProgress = null;                                            // current playing position, expressed in millisec
    private Long playingDuration  = null;                                           // current playing duration, expressed in millisec
    private long playingProgressWhenAutoHideListenerStarted = 0L;                   // holds playing progress when auto-hider of player's controls turned on


    /** casting part */
    private LinearLayout layoutCastContent;                                         // layout with cast layout included in layoutCastContainer (child)
    private LinearLayout layoutCastEmptySpace;                                      // layout containing empty space (that can be clicked to close cast view)
    private FrameLayout layoutCastContainer;                                        // layout with cast view
    private ImageView imageCloseCastSelectionView;                                  // view closing 'selecting cast' window
    private boolean castDisplayed                               = false;            // indicator of cast view visibility
    private MediaRouteButton buttonMediaRouteCast;                                  // button to open casting dialog to pick cast device
    private ImageView imageOpenCastView;                                            // view opening dialog to open additional cast window if enabled
    private PlaybackLocation playbackLocation                   = PlaybackLocation.LOCAL; // current mode of playing (http plain / cast)
    private TextView textViewChromecastCasting;                                     // text viewd during casting on chromecast device
    private TextView textViewVideoDuration;                                         // TextView viewing summary duration of stream


    /** local store part */
    private ContentManager contentManager;
    private LocalAssetsManager localAssetsManager;


    /**
     * Activity method caled when created
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order of the calls below matters. The tracks and cast layouts are inflated before
        // setupListeners uses imageCloseTracksSelectionView from the tracks layout. Plugins are
        // registered before readIntentData may create the player. prepareLiveStreamEndedViews
        // needs the thumbnail URL and message read from the intent. castContext from
        // initCastFramework must exist before onResume uses it.
        setContentView(R.layout.activity_kaltura_player);

        // getting current application info
        setAppInfo(this);

        // get all children views from XML layout
        layoutContainer             = findViewById(R.id.relativelayout_container);
        seekBarPlayerProgress       = findViewById(R.id.seekbar_player_progress);
        textViewPlayerCurrentTime   = findViewById(R.id.textview_player_current_time);
        textViewPlayerCurrentTime.setText(formatSeconds(0));
        textViewVideoDuration       = findViewById(R.id.textview_player_video_duration);
        textViewVideoDuration.setText(formatSeconds(0));
        imagePlayerPlayPause        = findViewById(R.id.imagebutton_play_pause);
        imageOpenTracksView         = findViewById(R.id.imageview_open_tracks_window);

        layoutVideoPlayerControls   = findViewById(R.id.relativelayout_video_player_controls);
        imageGoBack                 = findViewById(R.id.imageview_go_back);
        layoutPlayerControlsShower  = findViewById(R.id.relativelayout_player_controls_shower);
        imagePlayerRewind           = findViewById(R.id.imageview_rewind);
        imagePlayerFastForward      = findViewById(R.id.imageview_fast_forward);
        layoutProgressBar           = findViewById(R.id.relativelayout_progressbar_player_loading);
        layoutTracksContainer       = findViewById(R.id.framelayout_tracks_container);
        buttonMediaRouteCast        = findViewById(R.id.mediaroutebutton_cast);
        layoutCastContainer         = findViewById(R.id.framelayout_cast_container);
        imageCloseCastSelectionView = findViewById(R.id.imageview_close_cast);
        layoutCastContent           = findViewById(R.id.linearlayout_cast_content);
        imageOpenCastView           = findViewById(R.id.imageview_open_cast_window);
        textViewLiveIndicator       = findViewById(R.id.textview_live_indicator);
        layoutPlayerProgress        = findViewById(R.id.linearlayout_player_progress);
        layoutLiveStreamEnded       = findViewById(R.id.relativelayout_live_stream_ended);
        imageLiveStreamEndedThumbnail = findViewById(R.id.imageview_live_stream_ended_image);
        textLiveStreamEndedMessage  = findViewById(R.id.textview_live_stream_ended_message);

        // init layouts logic, related with tracks
        initTracksLayouts();

        // init layouts logic, related with casting
        initCastLayout();

        // check visibility of previous player's controls
        isControlsViewVisible = layoutVideoPlayerControls.getVisibility() == View.VISIBLE;

        // setup all listeners
        setupListeners();

        // register all plugins
        registerPlugins();

        // intent reading
        readIntentData();

        // init google cast framework
        initCastFramework();

        //prepare views for live stream ended
        prepareLiveStreamEndedViews();
    }

    /**
     * Activity method callend when resumed
     */
    @Override
    protected void onResume() {
        super.onResume();
        // castContext is set in onCreate, which always runs before onResume. The session listener
        // is attached only while the activity is in the foreground.
        castContext.getSessionManager().addSessionManagerListener(
                mSessionManagerListener, CastSession.class);
    }

    /**
     * Activity method callend when paused
     */
    @Override
    protected void onPause() {
        super.onPause();
        castContext.getSessionManager().removeSessionManagerListener(
                mSessionManagerListener, CastSession.class);
    }


    /**
     * Activity method called when configuration changes
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (layoutTracksContainer != null){
            // Old contents are removed before re-inflating, otherwise findViewById in
            // initTracksLayouts could return views from the previous copy. The adapters held in
            // the fields are reattached, so the track lists survive the change.
            layoutTracksContainer.removeAllViews();
        }
        initTracksLayouts();

        // Same as for the tracks container: remove the old cast layout so lookups find the new
        // copy.
        if (layoutCastContainer != null){
            layoutCastContainer.removeAllViews();
        }
        initCastLayout();
    }


    /**
     * Activity method called when is navigating back
     */
    @Override
    public void onBackPressed() {
        // The cast session is ended first. The React event is emitted even when no player was ever
        // created.
        closeCastSession();

        // notificate React that Kaltura player was closed
        sentKalturaVideoClosedEventToReact();

        if(player != null){
            player.stop();
            player.destroy();
            player.updatePluginConfig(KavaAnalyticsPlugin.factory.getName(), null);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        closeCastSession();
        super.onDestroy();
    }

    /**
     * Method allowing to notificate ReactNative about closing Kaltura Player
     */
    private void sentKalturaVideoClosedEventToReact(){
        WritableMap params = Arguments.createMap();
        ReactContext reactContext = this.getReactInstanceManager().getCurrentReactContext();
        // No React context may be running; the close event is then not delivered.
        if (reactContext != null) {
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("kalturaPlayerClosed", params);
        }
    }


    /**
     * Method stopping and clearing chromecast mediamanager
     */
    private void closeCastSession(){

        if (mCastSession == null) {
            return;
        }

        // Without a media client the method returns and the session is left open.
        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }

        remoteMediaClient.stop();
        // Passing true also stops casting on the receiver, not only the local session.
        castContext.getSessionManager().endCurrentSession(true);
    }


    /**
     * Method inits tracks layouts (view and layout) logic and row tracks Recycler View
     */
    private void initTracksLayouts(){

        layoutTracksContent = (LinearLayout)LayoutInflater.from(this).
                inflate(R.layout.layout_tracks, null);
        // The inflated children can be found with findViewById only after they are added to the
        // container.
        layoutTracksContainer.addView(layoutTracksContent);

        recyclerViewTextTracks      = findViewById(R.id.recyclerview_text_tracks);
        recyclerViewAudioTracks     = findViewById(R.id.recyclerview_sound_tracks);
        imageCloseTracksSelectionView       = findViewById(R.id.imageview_close_tracks);
        layoutTracksEmptySpace      = findViewById(R.id.linearLayout_tracks_empty_space);

        imageCloseTracksSelectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideTracksView();
            }
        });

        layoutTracksEmptySpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideTracksView();
            }
        });

        recyclerViewAudioTracks.setLayoutManager(new LinearLayoutManager(this));
        // On the call from onCreate both adapters are still null. They are set once tracks become
        // available and reattached here after a configuration change.
        recyclerViewAudioTracks.setAdapter(audioTracksAdapter);

        recyclerViewTextTracks.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewTextTracks.setAdapter(textTracksAdapter);
    }

    /**
     * Method inits cast layout
     */
    private void initCastLayout(){
        layoutCastContent = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_cast, null);
        layoutCastContainer.addView(layoutCastContent);

        textViewChromecastCasting   = findViewById(R.id.textview_chromecast_header);
        imageCloseCastSelectionView = findViewById(R.id.imageview_close_cast);
        layoutCastEmptySpace        = findViewById(R.id.linearLayout_cast_empty_space);

        imageCloseCastSelectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCastView();
            }
        });

        layoutCastEmptySpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCastView();
            }
        });

        textViewChromecastCasting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header text opens the same device picker as the media route button.
                buttonMediaRouteCast.performClick();
            }
        });

    }

    /**
     * reads all data from extra fiels of java Intent as local variables
     */
    private void readIntentData(){
        // read all intent extra fields
        VALUE_SOURCE_URL            = getIntent().getStringExtra(KEY_SOURCE_URL);
        VALUE_ENTRY_ID              = getIntent().getStringExtra(KEY_ENTRY_ID);
        // Missing extras fall back to partner id -1, and to false for offline loading and for
        // casting.
        VALUE_PARTNER_ID            = getIntent().getIntExtra(KEY_PARTNER_ID, -1);
        VALUE_LOAD_OFFLINE          = getIntent().getBooleanExtra(KEY_LOAD_OFFLINE, false);
        VALUE_KS                    = getIntent().getStringExtra(KEY_KS);
        VALUE_CAST_APP_ID           = getIntent().getStringExtra(KEY_CAST_APP_ID);
        VALUE_THUMBNAIL_URL         = getIntent().getStringExtra(KEY_THUMBNAIL_URL);
        VALUE_LIVE_ENDED_MESSAGE    = getIntent().getStringExtra(KEY_LIVE_ENDED_MESSAGE);
        GOOGLE_CAST                 = getIntent().getBooleanExtra(KEY_GOOGLE_CAST, false);

        //if casting is turned off, just forgot about possibility of using it
        if(!GOOGLE_CAST) {
            imageOpenCastView.setVisibility(View.GONE);
        }

        // if 'load offline' set as true, the offline source of data will be used
        if(VALUE_LOAD_OFFLINE){
            // An offline entry is looked up by its entry id alone; the source URL is used only on
            // the online path.
            loadDownloadedItem(VALUE_ENTRY_ID);
        }
        else{
            runPlayer();
        }
    }

    /**
     * Method allowing to read basic info about this application
     * @param context
     */
    private void setAppInfo(Context context){
        try {
            appVersion = context.getPackageManager()
                                .getPackageInfo(context.getPackageName(),0).versionName;
            packageName = context.getPackageName();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Main run point to obtain entry to show
     */
    private void runPlayer(){
        loadEntry(registerToLoadedMediaCallback());
    }

    /**
     * Method loading media entry through Kaltura OVP media provider
     * @param callback
     */
    private void loadEntry(OnMediaLoadCompletion callback) {

        new KalturaOvpMediaProvider()
                .setSessionProvider(new SimpleSessionProvider(VALUE_SOURCE_URL, VALUE_PARTNER_ID, VALUE_KS))
                .setEntryId(VALUE_ENTRY_ID)
                .setReferrer(packageName)
                .load(callback);
    }

    /**
     * Method loads saved HLS stream, with passed id, from user phone. Stream will be played offline.
     * This also generate a local asset that can be used in player as media source.
     * @param entryId
     */
    private void loadDownloadedItem(String entryId){
        contentManager          = ContentManager.getInstance(this);
        localAssetsManager      = new LocalAssetsManager(this);
        File downloadedItemDirectory = contentManager.getLocalFile(entryId);

        // When there is no downloaded copy, only a toast is shown and no player is created.
        if (downloadedItemDirectory == null) {
            Toast.makeText(this, R.string.error_file_not_existing, Toast.LENGTH_LONG).show();
        }
        else{
            PKMediaSource localMediaSource = localAssetsManager.getLocalMediaSource(entryId, downloadedItemDirectory.getAbsolutePath());
            playDownloadedItem(entryId, localMediaSource, PKMediaEntry.MediaEntryType.Vod);
        }
    }


    /**
     * Method playing downloaded item from local media source
     * @param entryId
     * @param primarySource
     * @param mediaEntryType
     */
    private void playDownloadedItem(String entryId, PKMediaSource primarySource, PKMediaEntry.MediaEntryType mediaEntryType) {

        PKMediaEntry item = new PKMediaEntry().setId(entryId).setMediaType(mediaEntryType)
                .setSources(Collections.singletonList(primarySource));
        // This passes null, so a player first created here has no analytics plugin config. The
        // offline entry also gets no start position and no preferred format.
        setupPlayer(null);
        PKMediaConfig mediaConfig = new PKMediaConfig().setMediaEntry(item);
        player.prepare(mediaConfig);
        player.play();
    }


    /**
     * Method creating callback handling loaded media entry
     * @return callback
     */
    private OnMediaLoadCompletion registerToLoadedMediaCallback(){

        return new OnMediaLoadCompletion() {
            @Override
            public void onComplete(final ResultElement<PKMediaEntry> response) {

                // This switches to the UI thread because onMediaLoaded and the toast touch views
                // and the player.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccess()) {
                            onMediaLoaded(response.getResponse());
                        }
                        else {
                            Toast.makeText(KalturaPlayerActivity.this, "failed to load media, try again", Toast.LENGTH_LONG).show();
                            // A failed response may carry no error object; the log line then ends
                            // with an empty message.
                            Log.d(TAG, "failed to fetch media data: " + (response.getError() != null ? response.getError().getMessage() : ""));
                        }
                    }
                });
            }
        };
    }

    /**
     * Method given the player configuration through implemented plugins
     * @param mediaEntry
     */
    private void onMediaLoaded(final PKMediaEntry mediaEntry) {
        PKMediaConfig mediaConfig = new PKMediaConfig().setMediaEntry(mediaEntry).setStartPosition(START_POSITION);

        KavaAnalyticsConfig kavaConfig = getKavaAnalyticsConfig(VALUE_PARTNER_ID, VALUE_ENTRY_ID);//your kaltura Partner Id
        PKPluginConfigs pluginConfig = new PKPluginConfigs();

        // The plugin config is passed at creation only for the first player. updatePluginConfig
        // below also runs on that first load, so an existing player always gets the current
        // partner and entry.
        if (player == null) {
            pluginConfig.setPluginConfig(KavaAnalyticsPlugin.factory.getName(), kavaConfig);
            setupPlayer(pluginConfig);
        }

        player.updatePluginConfig(KavaAnalyticsPlugin.factory.getName(), kavaConfig);
        // This is set before prepare so the HLS preference applies to the entry being prepared.
        player.getSettings().setPreferredMediaFormat(PKMediaFormat.hls);
        player.prepare(mediaConfig);
        player.play();
    }


    /**
     * Setups the Player for the application usage.
     * 1) loads the Player instance (local variable for future use)
     * 2) add all listeners to intercept each related event and handle it
     * 3) obtain PlayerView from Player, in case of early usage
     * 4) Add PlayerView view to other layout, just to have possibility to change layout margins (when devices orientation will change)
     * @param pluginConfig
     */
    private void setupPlayer(PKPluginConfigs pluginConfig) {

        // The player and its view are created only once. Later calls only stop the current
        // playback so the same instance can prepare new media, and the view is never added twice.
        if (player == null) {
            // Create the Player
            player = PlayKitManager.loadPlayer(KalturaPlayerActivity.this, pluginConfig);

            // add listeners to player
            addPlayerListeners();

            // get view from player
            playerView = player.getView();

            // add view from player to custom layout (make possibility to change layout margins)
            layoutContainer.addView(playerView);

            //just to be sure that all views will be presented in best position
            bringAllToFront();
        } else {
            player.stop();
        }
    }


    /**
     * Method calls 'bringToFront' for all zones of activity
     */
    private void bringAllToFront(){
        // Each call moves its view to the top of its parent, so the order sets the stacking and
        // the loading overlay, called last, ends topmost. The player view is added at runtime,
        // after the layout was inflated, so without these calls it could cover the controls and
        // panels.
        textViewLiveIndicator.bringToFront();
        layoutLiveStreamEnded.bringToFront();
        layoutPlayerControlsShower.bringToFront();
        layoutVideoPlayerControls.bringToFront();
        layoutTracksContainer.bringToFront();
        layoutCastContainer.bringToFront();
        layoutProgressBar.bringToFront();
    }


    /**
     * Activity method setting up all listeners
     */
    private void setupListeners() {

        // progress bar listener
        seekBarPlayerProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The setProgress calls from playhead and cast progress
                // updates arrive with fromUser false, so they never feed back into another seek.
                // player must exist here even while casting.
                if(fromUser && player != null){
                    if (playbackLocation == PlaybackLocation.LOCAL) {
                        player.seekTo(progress * SEEKBAR_MSEC_FACTOR);
                    } else if(playbackLocation == PlaybackLocation.REMOTE){
                        // REMOTE is set only in onApplicationConnected, right after mCastSession
                        // is assigned, so the session is non-null in this branch.
                        RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
                        if (remoteMediaClient == null) {
                            return;
                        }
                        remoteMediaClient.seek(progress*SEEKBAR_MSEC_FACTOR);
                    }

                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });



        // player's view click opening tracks view
        imageOpenTracksView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTracksView();
            }
        });

        // player's image view opening cast view
        imageOpenCastView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCastView();
            }
        });

        // player's view starting / pausing player
        imagePlayerPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(playbackLocation == PlaybackLocation.REMOTE){
                    changeRemotePlayerState();
                } else {
                    if(player != null){
                        if(player.isPlaying()){
                            player.pause();
                        }
                        else if(ended){
                            player.replay();
                            ended = false;
                        }
                        else{
                            player.play();
                        }
                    }
                }
            }
        });

        // tracks closing window listener
        imageCloseTracksSelectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTracksView();
            }
        });

        // closing player ing activity listener
        imageGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // fast forward listener
        imagePlayerFastForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFastForwardOnPlayer(PLAYER_FAST_FORWARD_DEFAULT_INTERVAL_MILLIS);
            }
        });


        // rewind listener
        imagePlayerRewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRewindOnPlayer(PLAYER_REWIND_DEFAULT_INTERVAL_MILLIS);
            }
        });


        // player controls hider listeners
        layoutPlayerControlsShower.setOnTouchListener(new View.OnTouchListener() {
            private float startX            = 0;
            private float startY            = 0;
            private boolean shouldBeConsumed= false;
            private long simpleTapRange     = 10;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (playerView != null){
                    switch (event.getAction()) {
                        case android.view.MotionEvent.ACTION_DOWN:
                            shouldBeConsumed = true;
                            startX = event.getX();
                            startY = event.getY();
                            break;
                        case android.view.MotionEvent.ACTION_UP:
                            // check if tap was appropriate (not if it was a scrolling)
                            if(shouldBeConsumed){
                                handleShowingControls();
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // check tap beyond range
                            float moveX = Math.abs(startX-event.getX());
                            float moveY = Math.abs(startY-event.getY());
                            // Both axes must move more than 10 px before the gesture stops
                            // counting as a tap. A purely horizontal or purely vertical drag still
                            // toggles the controls on release.
                            if( shouldBeConsumed && ( moveX > simpleTapRange && moveY > simpleTapRange) ){
                                shouldBeConsumed = false;
                            }
                            break;
                    }

                    // always pass event to player
                    playerView.dispatchTouchEvent(event);
                }

                // Returning true for ACTION_DOWN keeps the rest of the gesture coming to this
                // listener. While playerView is null this returns the initial false, so no tap
                // reaches handleShowingControls before the player exists.
                return shouldBeConsumed;
            }
        });

    }

    /**
     * Method for setting up all listeners on Player
     */

    private void addPlayerListeners(){

        // add listener for playing info
        player.addListener(this, PlayerEvent.playing, new PKEvent.Listener() {
            @Override
            public void onEvent(PKEvent event) {
                Log.d(TAG, "Player playing");
                imagePlayerPlayPause.setImageResource(R.drawable.ic_pause);
                playingProgressWhenAutoHideListenerStarted = player.getCurrentPosition();
                playing = true;
                // isLive is only ever set to true, so once a stream reports live the activity
                // treats it as live from then on.
                if(player.isLive()){
                    isLive = true;
                    showViewsForLiveStream();
                }

            }
        });

        // add listener for playing info
        player.addListener(this, PlayerEvent.pause, new PKEvent.Listener() {
            @Override
            public void onEvent(PKEvent event) {
                Log.d(TAG, "Player pause");
                imagePlayerPlayPause.setImageResource(R.drawable.ic_play);
                playingProgressWhenAutoHideListenerStarted = player.getCurrentPosition();
                // The marker always ends up as -1 here, so the controls never auto-hide while
                // paused. The next playing event stores a fresh position.
                playingProgressWhenAutoHideListenerStarted= -1;
                playing = false;
            }
        });

        // add listener for resuming playing after seek
        player.addListener(this, PlayerEvent.seeked, new PKEvent.Listener() {
            @Override
            public void onEvent(PKEvent event) {
                Log.d(TAG, "Player seeked ");
                playingProgressWhenAutoHideListenerStarted= -1;
            }
        });


        // add listener for seeking
        player.addListener(this, PlayerEvent.seeking, new PKEvent.Listener<PlayerEvent.Seeking>() {
            @Override
            public void onEvent(PlayerEvent.Seeking event) {
                Log.d(TAG, "Player seeking " + event.targetPosition);
                playingProgress = event.targetPosition;
                playingProgressWhenAutoHideListenerStarted= -1;
                textViewPlayerCurrentTime.setText(formatSeconds(event.targetPosition/MSEC_IN_SEC));
            }
        });

        // add listener for tracks:
        // 1) set default values
        // 2) prepare player's views related with tracks
        player.addListener(this, PlayerEvent.tracksAvailable, new PKEvent.Listener<PlayerEvent.TracksAvailable>() {
            @Override
            public void onEvent(PlayerEvent.TracksAvailable event) {
                // The default index is used only when the list is non-empty. The chosen languages
                // are what buildMediaInfo sends to a cast receiver.
                if(event.tracksInfo.getTextTracks().size() > 0){
                    TextTrack track = event.tracksInfo.getTextTracks()
                                                      .get(event.tracksInfo.getDefaultTextTrackIndex());
                    selectedTextTrackCode = track.getLanguage();
                }

                if(event.tracksInfo.getAudioTracks().size() > 0){
                    AudioTrack track = event.tracksInfo.getAudioTracks()
                                                       .get(event.tracksInfo.getDefaultAudioTrackIndex());
                    selectedAudioTrackCode = track.getLanguage();
                }

                // Lists and adapters are rebuilt on every tracksAvailable event, replacing the
                // previous ones.
                createTextTracksViews(
                        event.tracksInfo.getTextTracks(),
                        event.tracksInfo.getDefaultTextTrackIndex()
                );

                createAudioTracksViews(
                        event.tracksInfo.getAudioTracks(),
                        event.tracksInfo.getDefaultAudioTrackIndex()
                );
            }
        });

        // add listener for end of stream
        player.addListener(this, PlayerEvent.ended, new PKEvent.Listener() {
            @Override
            public void onEvent(PKEvent event) {
                Log.d(TAG, "Player eneded");
                imagePlayerPlayPause.setImageResource(R.drawable.ic_replay);
                // The position is zeroed so rewind and fast forward after the end count from the
                // start. ended makes the next play tap call replay instead of play.
                playingProgress = 0L;
                ended = true;
                playing = false;
                layoutProgressBar.setVisibility(View.INVISIBLE);
                showPlayerControls();
            }
        });

        // add listener for updating current playing position
        player.addListener(this, PlayerEvent.playheadUpdated, new PKEvent.Listener<PlayerEvent.PlayheadUpdated>() {
            @Override
            public void onEvent(PlayerEvent.PlayheadUpdated event) {
                Log.d(TAG, "Player playheadUpdated " + event.position);
                long curPosition = event.position;
                playingProgress = curPosition;
                // Example: position 30000 ms shows seek bar step 150 and the label 00:30.
                seekBarPlayerProgress.setProgress((int)(curPosition/SEEKBAR_MSEC_FACTOR));
                textViewPlayerCurrentTime.setText(formatSeconds(curPosition/MSEC_IN_SEC));

                handleAutoHideControls();
            }
        });


        // add listener for receiving duration of video playlay
        player.addListener(this, PlayerEvent.durationChanged, new PKEvent.Listener <PlayerEvent.DurationChanged>() {
            @Override
            public void onEvent(PlayerEvent.DurationChanged event) {
                Log.d(TAG, "Player durationChanged");
                long duration = event.duration;
                playingDuration = duration;
                // The seek bar range follows the reported duration: 600000 ms gives a max of 3000
                // steps.
                seekBarPlayerProgress.setMax((int)(duration/SEEKBAR_MSEC_FACTOR));
                textViewVideoDuration.setText(formatSeconds(duration/MSEC_IN_SEC));
            }
        });

        // add listener for checking state changes
        player.addListener(this, PlayerEvent.stateChanged, new PKEvent.Listener<PlayerEvent.StateChanged>() {
            @Override
            public void onEvent(PlayerEvent.StateChanged event) {
                Log.d(TAG, "Player state changed from " + event.oldState + " to " + event.newState);

                // stream is loading, ensures that progressBar icon will be visible
                if(event.newState == PlayerState.BUFFERING){
                    layoutProgressBar.setVisibility(View.VISIBLE);
                }

                // stream has been loaded, ensure that progressBar icon is not visible
                if(	(event.oldState == PlayerState.LOADING
                        ||
                        event.oldState == PlayerState.BUFFERING)
                        &&
                        event.newState == PlayerState.READY) {
                    // Only a move into READY from LOADING or BUFFERING clears the spinner.
                    layoutProgressBar.setVisibility(View.INVISIBLE);
                }

                // if live stream is unavailable, check if 'is live' indicator is turned on
                if(event.newState == PlayerState.IDLE){
                    layoutProgressBar.setVisibility(View.INVISIBLE);
                    if(isLive){
                        hideViewsForLiveStream();
                        showInformationAboutEndOfLiveStream();
                    }
                }

            }
        });

        // add listener for checking errors
        player.addListener(null, PlayerEvent.error, new PKEvent.Listener<PlayerEvent.Error>(){
            @Override
            public void onEvent(PlayerEvent.Error event) {
                Log.d(TAG, "Kaltura Error " + event.error.errorType.name() + "  " + event.error.message);
                // Only SOURCE_ERROR during a live stream changes the UI; every other error is only
                // logged.
                if(event.error.errorType instanceof PKPlayerErrorType) {
                    if(event.error.errorType == PKPlayerErrorType.SOURCE_ERROR){
                        // source error during live stream is treated as end of live stream
                        if(isLive){
                            showInformationAboutEndOfLiveStream();
                            layoutProgressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });

    }

    /**
     * method making  LIVE logo visible and the same other player's views for VOD experience, invisible
     */
    private void showViewsForLiveStream(){
        textViewLiveIndicator.setVisibility(View.VISIBLE);
        imagePlayerFastForward.setVisibility(View.GONE);
        imagePlayerRewind.setVisibility(View.GONE);
        layoutPlayerProgress.setVisibility(View.GONE);
    }

    /**
     * method showing layout containing information about end of live stream
     */
    private void showInformationAboutEndOfLiveStream(){
        layoutLiveStreamEnded.setVisibility(View.VISIBLE);
    }


    /**
     * prepare all views connected with live stream ended
     */
    private void prepareLiveStreamEndedViews(){
        // The thumbnail download starts at once, even for VOD, so the image is ready if a live
        // stream ends.
        new DownloadImageTask(imageLiveStreamEndedThumbnail).execute(VALUE_THUMBNAIL_URL);
        textLiveStreamEndedMessage.setText(VALUE_LIVE_ENDED_MESSAGE);
    }


    /**
     * method hiding LIVE logo
     */
    private void hideViewsForLiveStream(){
        textViewLiveIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * method checking value of current playingProgress value
     * if video is being played and it's position is higher than interval to hide activity,
     * method will be hide the controls
     */
    private void handleAutoHideControls(){
        // -1 means auto-hide is off. It is set on pause, on seeking and seeked, and when the
        // tracks or cast panel opens. A real position comes back only from a playing event,
        // showPlayerControls, or closing a panel.
        if(playingProgressWhenAutoHideListenerStarted == -1) return;
        // The controls hide once more than 5000 ms of media has played since the marker. Example:
        // with the marker at 12000 and the position at 17001 the difference is 5001, so they hide;
        // at 17000 they stay.
        if( playingProgress - playingProgressWhenAutoHideListenerStarted > PLAYER_CONTROLS_AUTOHIDE_INTERVAL_MILLIS ) {
            hidePlayerControls();
        }
    }


    /**
     * method creating tracks views related with audio tracks
     * - create list of all tracks as TrackItem just to handle all data related with list
     * @param trackList list of all audio tracks available in current playing video
     * @param defaultTrackIndex default track index
     */
    private void createAudioTracksViews(List<AudioTrack> trackList, int defaultTrackIndex) {
        TracksAdapter adapter = createAudioTracksAdapter(trackList, defaultTrackIndex);
        recyclerViewAudioTracks.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewAudioTracks.setAdapter(adapter);
    }

    /**
     * method creating tracks views related with text tracks
     * - create list of all tracks as TrackItem just to handle all data related with list
     * @param trackList list of all text tracks available in current playing video
     * @param defaultTrackIndex default track index
     */
    private void createTextTracksViews(List<TextTrack> trackList, int defaultTrackIndex) {
        TracksAdapter adapter = createTextTracksAdapter(trackList, defaultTrackIndex);
        recyclerViewTextTracks.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewTextTracks.setAdapter(adapter);
    }

    /**
     * method creating tracks adapter related with text tracks
     * - create list of all tracks as TrackItem just to handle all data related with list
     * @param trackList list of all text tracks available in current playing video
     * @param defaultTrackIndex default track index
     * @return TracksAdapter
     */
    private TracksAdapter createTextTracksAdapter(List<TextTrack> trackList, int defaultTrackIndex){

        int trackCount = trackList.size();

        textTracksAdapter = null;
        ArrayList<TrackItem> allTracks = new ArrayList<TrackItem>();
        for(int i=0 ; i < trackCount ; i++){
            TextTrack track = trackList.get(i);
            TrackItem item = new TrackItem(track.getLabel(), track.getUniqueId(), track.getLanguage());
            allTracks.add(item);
        }

        // just to have possibility to display something, even available tracks are not existing
        if(allTracks.size() == 0){
            // A placeholder row with an empty unique id keeps the list from being empty.
            // onTrackItemClick ignores it by checking that id.
            allTracks.add(new TrackItem("", "", ""));
        }

        textTracksAdapter = new TracksAdapter(
                KalturaPlayerActivity.this,
                allTracks, new TracksAdapter.OnTrackItemClickListener() {
            @Override
            public void onTrackItemClick(TrackItem item) {
                if(!item.getUniqueId().isEmpty()){
                    selectedTextTrackCode = item.getLanguage();
                    changeTextTrack(item.getUniqueId());
                    updateAdapters();
                }
            }
        }, TracksAdapter.TracksAdaterType.TEXT_ADAPTER, defaultTrackIndex
        );

        return textTracksAdapter;
    }

    /**
     * method updating all adapters to keep list clear
     */
    private void updateAdapters(){
        recyclerViewAudioTracks.updateData();
        recyclerViewTextTracks.updateData();
    }

    /**
     * method creating tracks adapter related with audio tracks
     * - create list of all tracks as TrackItem just to handle all data related with list
     * @param trackList list of all audio tracks available in current playing video
     * @param defaultTrackIndex default track index
     * @return TracksAdapter
     */
    private TracksAdapter createAudioTracksAdapter(List<AudioTrack> trackList, int defaultTrackIndex){

        int trackCount = trackList.size();

        audioTracksAdapter = null;
        ArrayList<TrackItem> allTracks = new ArrayList<TrackItem>();
        for(int i=0 ; i < trackCount ; i++){
            AudioTrack track = trackList.get(i);
            TrackItem item = new TrackItem(track.getLabel(), track.getUniqueId(), track.getLanguage());
            allTracks.add(item);
        }

        // just to have possibility to display something, even available tracks are not existing
        if(allTracks.size() == 0){
            // Same placeholder as for text tracks; clicks on it are ignored by the empty-id check.
            allTracks.add(new TrackItem("", "", ""));
        }

        audioTracksAdapter = new TracksAdapter(KalturaPlayerActivity.this, allTracks, new TracksAdapter.OnTrackItemClickListener() {
            @Override
            public void onTrackItemClick(TrackItem item) {
                if(!item.getUniqueId().isEmpty()){
                    selectedAudioTrackCode = item.getLanguage();
                    changeAudioTrack(item.getUniqueId());
                    updateAdapters();
                }
            }
        }, TracksAdapter.TracksAdaterType.AUDIO_ADAPTER, defaultTrackIndex
        );

        return audioTracksAdapter;
    }


    /**
     * method allowing to rewind stream to
     * (current ongoing position - <passed parameter>)
     *
     * @param startPositionValueOfRewindInMillis - value of backward to rewind player position
     */
    private void doRewindOnPlayer(long startPositionValueOfRewindInMillis){
        long finalResult;
        RemoteMediaClient remoteMediaClient = null;

        if (mCastSession != null) {
             remoteMediaClient = mCastSession.getRemoteMediaClient();
        }

        // Nothing happens before a playhead, seek or cast progress event sets playingProgress.
        // player must exist even while casting.
        if(playingProgress != null  && player != null){
            // Example: position 25000 minus 10000 gives 15000 and seek bar step 75. Position 7000
            // gives -3000, which goes to the else branch and seeks to 0.
            finalResult = (int)(playingProgress - startPositionValueOfRewindInMillis);
            // only if no interruption will be caused, allow to rewind
            if( finalResult > 0 ){
                if (playbackLocation == PlaybackLocation.LOCAL) {
                    player.seekTo((int)finalResult);
                } else if(remoteMediaClient != null){
                    remoteMediaClient.seek(finalResult);
                }
                seekBarPlayerProgress.setProgress((int)finalResult/SEEKBAR_MSEC_FACTOR);
            }
            else {
                if (playbackLocation == PlaybackLocation.LOCAL) {
                    player.seekTo(0);
                } else if(remoteMediaClient != null){
                    remoteMediaClient.seek(0);
                }
                seekBarPlayerProgress.setProgress(0);
            }

        }
    }

    /**
     * method allowing to fast forward stream to
     * (current ongoing position + <passed parameter>)
     *
     * @param startPositionValueOfFastForwardInMillis - value of forward to fast forward player position
     */
    private void doFastForwardOnPlayer(long startPositionValueOfFastForwardInMillis){
        long finalResult;
        RemoteMediaClient remoteMediaClient = null;
        if (mCastSession != null) {
            remoteMediaClient = mCastSession.getRemoteMediaClient();
        }

        // playingDuration is set by the durationChanged event.
        if(playingProgress != null && player != null){
            // Example with a duration of 60000: position 45000 plus 10000 gives 55000, which is
            // sought. At 55000 the sum of 65000 is not below the duration, so the local seek and
            // the seek bar go to the duration instead.
            finalResult = (int)(playingProgress + startPositionValueOfFastForwardInMillis);
            // only if no interruption will be caused, allow to fast forward
            if( finalResult < playingDuration ){
                if (playbackLocation == PlaybackLocation.LOCAL) {
                    player.seekTo((int) finalResult);
                } else if(remoteMediaClient != null){
                    remoteMediaClient.seek(finalResult);
                }
                seekBarPlayerProgress.setProgress((int) finalResult / SEEKBAR_MSEC_FACTOR);
            }
            else{
                if (playbackLocation == PlaybackLocation.LOCAL) {
                    player.seekTo(playingDuration);
                } else if(remoteMediaClient != null){
                    remoteMediaClient.seek(finalResult);
                }
                seekBarPlayerProgress.setProgress((int) (playingDuration / SEEKBAR_MSEC_FACTOR));
            }
        }
    }


    /**
     * Method changing Text Track depending on uniqueId
     * @param uniqueId unique identifier of text track
     */
    private void changeTextTrack(String uniqueId){
        player.changeTrack(uniqueId);
    }


    /**
     *
     * Method changing Audio Track depending on uniqueId
     * @param uniqueId unique identifier of audio track
     */
    private void changeAudioTrack(String uniqueId){
        // Text and audio tracks are both switched by unique id through the same player call.
        player.changeTrack(uniqueId);
    }


    /**
     * Method being called when player's controller shower has been triggered
     */
    private void handleShowingControls(){
        if(isControlsViewVisible){
            hidePlayerControls();
        }
        else{
            showPlayerControls();
        }
    }



    /**
     * Method hiding imgae and text views related with player controls
     */
    private void hidePlayerControls() {
        // The flag flips before the fade starts, so repeated calls during the 300 ms animation
        // return at once. The view is set GONE only when the fade ends.
        if(!isControlsViewVisible) return;

        isControlsViewVisible = false;

        layoutVideoPlayerControls.setAlpha(1.0f);
        layoutVideoPlayerControls.animate()
                .alpha(0.0f)
                .setDuration(ANIMATION_DURATION_MILLIS)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        layoutVideoPlayerControls.setVisibility(View.GONE);
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
    }


    /**
     * Method showing views related with player controls
     */
    private void showPlayerControls(){
        if(isControlsViewVisible) return;

        // This restarts the auto-hide countdown from the current position. player is non-null at
        // every caller: the ended listener, and taps that are forwarded only once playerView
        // exists.
        playingProgressWhenAutoHideListenerStarted = player.getCurrentPosition();
        isControlsViewVisible = true;

        // The starting alpha is set so the fade always runs from fully transparent, even if an
        // earlier fade left the view partly visible.
        layoutVideoPlayerControls.setAlpha(0.0f);
        layoutVideoPlayerControls.animate()
                .alpha(1.0f)
                .setDuration(ANIMATION_DURATION_MILLIS)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        layoutVideoPlayerControls.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
    }


    /**
     * Method showing TextViews with text and audio tracks
     */
    private void showTracksView() {
        if (tracksDisplayed) return;

        // ensure that progress of playing will not be considered to hide player's controls
        playingProgressWhenAutoHideListenerStarted = -1;

        // The panel slides up from one screen height below to its place. tracksDisplayed turns
        // true only when the slide ends.
        ValueAnimator animator = ValueAnimator.ofInt(getScreenHeight(), 0);
        animator.setDuration(ANIMATION_DURATION_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutTracksContainer.setTranslationY((int)animation.getAnimatedValue());
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                layoutTracksContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tracksDisplayed = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animator.start();
    }


    /**
     * Method hiding TextViews with text and audio tracks
     */
    private void hideTracksView() {

        // notify, that player's controls show / hide counter can start current position as the starting point
        playingProgressWhenAutoHideListenerStarted = playingProgress == null ? -1 : playingProgress;

        // The marker is reset above, before this guard. Closing therefore restarts the auto-hide
        // countdown even when the panel is already hidden.
        if (!tracksDisplayed) return;

        // The panel slides down by one screen height; it becomes GONE and tracksDisplayed turns
        // false only when the slide ends.
        ValueAnimator animator = ValueAnimator.ofInt(0, getScreenHeight());
        animator.setDuration(ANIMATION_DURATION_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutTracksContainer.setTranslationY((int)animation.getAnimatedValue());
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                layoutTracksContainer.setVisibility(View.GONE);
                tracksDisplayed= false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });

        animator.start();
    }


    /**
     * Method showing layout with cast options
     */
    private void showCastView() {
        if (castDisplayed) return;

        // ensure that progress of playing will not be considered to hide player's controls
        playingProgressWhenAutoHideListenerStarted = -1;

        // The cast panel slides up from one screen height below; castDisplayed turns true only
        // when the slide ends.
        ValueAnimator animator = ValueAnimator.ofInt(getScreenHeight(), 0);
        animator.setDuration(ANIMATION_DURATION_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutCastContainer.setTranslationY((int)animation.getAnimatedValue());
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                layoutCastContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                castDisplayed = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animator.start();
    }

    /**
     * Method hiding layout with cast options
     */
    private void hideCastView() {

        // notify, that player's controls show / hide counter can start current position as the starting point
        playingProgressWhenAutoHideListenerStarted = playingProgress == null ? -1 : playingProgress;

        // The marker is reset above, before this guard. Closing therefore restarts the auto-hide
        // countdown even when the cast panel is already hidden.
        if (!castDisplayed) return;

        ValueAnimator animator = ValueAnimator.ofInt(0, getScreenHeight());
        animator.setDuration(ANIMATION_DURATION_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutCastContainer.setTranslationY((int)animation.getAnimatedValue());
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                layoutCastContainer.setVisibility(View.GONE);
                castDisplayed= false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });

        animator.start();
    }

    /**
     * Method to obtain current screen height in pixels size
     * @return screen height (in pixels)
     */
    private int getScreenHeight(){
        // This is the height in pixels of the default display, used as the offscreen start and end
        // offset of the sliding panels.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    /**
     * inits cast framework
     * 1) added cast listener
     * 2) init cast state to be ready for handling cast capability
     * 3) set up Google id
     * 4) obtain current cast session or set to null if not available
     */
    private void initCastFramework(){
        setupCastListener();
        CastButtonFactory.setUpMediaRouteButton(this, buttonMediaRouteCast);
        castContext = CastContext.getSharedInstance(this);
        // Without an app id from the intent, the receiver application id of the CastContext is
        // left unchanged.
        if (VALUE_CAST_APP_ID != null) {
            castContext.setReceiverApplicationId(VALUE_CAST_APP_ID);
        }
        // This picks up a session that is already running when the activity opens, so
        // closeCastSession can end it. playbackLocation stays LOCAL until the listener reports a
        // start or a resume.
        mCastSession = castContext.getSessionManager().getCurrentCastSession();
    }


    /**
     * Define a listener that responds to the events of a session-start or session-ending.
     */
    private void setupCastListener() {
        mSessionManagerListener = new SessionManagerListener<CastSession>() {

            @Override
            public void onSessionEnded(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarting(CastSession session) {
            }

            @Override
            public void onSessionEnding(CastSession session) {
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
            }

            private void onApplicationConnected(CastSession castSession) {

                mCastSession = castSession;
                if (null != player) {
                    // Playback is handed over at the last known local position and autoplays only
                    // if local playback was running. Local playback is then paused so only the
                    // receiver plays.
                    loadRemoteMedia((playingProgress == null ? 0 : playingProgress), player.isPlaying());
                    player.pause();
                }

                playbackLocation = PlaybackLocation.REMOTE;
            }

            private void onApplicationDisconnected() {
                playbackLocation = PlaybackLocation.LOCAL;
                if (player != null) {
                    if (!ended) {
                        // The remote progress listener kept playingProgress current, so local
                        // playback resumes where the receiver stopped. After the end no seek is
                        // done.
                        player.seekTo(playingProgress == null ? 0 : playingProgress);
                    }
                    // Local playback resumes only if the last known state, from local events or
                    // cast status, was playing.
                    if (playing) {
                        player.play();
                    }
                }
            }
        };
    }

    /**
     * Method loads remote cast media
     * @param position original position of first remote frame to start
     * @param autoPlay indicator
     */
    private void loadRemoteMedia(long position, boolean autoPlay) {
        if (mCastSession == null) {
            return;
        }

        final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }

        // The listeners of an earlier load (a resumed session, a replay) are removed first, so
        // they don't pile up on the client.
        if (remoteListener != null) {
            remoteMediaClient.removeProgressListener(remoteProgressListener);
            remoteMediaClient.removeListener(remoteListener);
        }

        // Progress callbacks every 100 ms keep the seek bar, the time label and playingProgress in
        // step with the receiver. Rewind, fast forward and the return to local playback all read
        // playingProgress.
        remoteMediaClient.addProgressListener(remoteProgressListener = new RemoteMediaClient.ProgressListener() {
            @Override
            public void onProgressUpdated(long progressMsec, long durationMsec) {

                seekBarPlayerProgress.setProgress( (int) progressMsec / SEEKBAR_MSEC_FACTOR);
                textViewPlayerCurrentTime.setText(formatSeconds(progressMsec/MSEC_IN_SEC));
                playingProgress = progressMsec;
            }
        }, 100);

        remoteMediaClient.addListener(remoteListener = new RemoteMediaClient.Listener() {

            @Override
            public void onStatusUpdated() {

                MediaStatus mediaStatus = remoteMediaClient.getMediaStatus();

                if (null != mediaStatus) {

                    int playerState  = mediaStatus.getPlayerState();

                    // Receiver states are mapped onto the same ended and playing flags and icons
                    // that local events use.
                    if (playerState == MediaStatus.PLAYER_STATE_PLAYING ) {
                        ended = false;
                        playing = true;
                        imagePlayerPlayPause.setImageResource(R.drawable.ic_pause);
                    }
                    else if (  playerState == MediaStatus.PLAYER_STATE_BUFFERING )
                    {
                        ended = false;
                    }
                    else if (  playerState == MediaStatus.PLAYER_STATE_PAUSED )
                    {
                        playing = false;
                        imagePlayerPlayPause.setImageResource(R.drawable.ic_play);
                    }
                    else if  ( playerState == MediaStatus.PLAYER_STATE_IDLE &&
                                mediaStatus.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED )
                    {
                        // Only an idle state with reason FINISHED counts as the end; idle for any
                        // other reason leaves the flags unchanged.
                        ended = true;
                        playing = false;
                        imagePlayerPlayPause.setImageResource(R.drawable.ic_replay);
                    }
                }
            }

            @Override
            public void onMetadataUpdated() {
            }

            @Override
            public void onQueueStatusUpdated() {
            }

            @Override
            public void onPreloadStatusUpdated() {
            }

            @Override
            public void onSendingRemoteMediaRequest() {
            }
            @Override
            public void onAdBreakStatusUpdated() {
            }
        });

        // Both listeners are attached before the load request is sent.
        remoteMediaClient.load(buildMediaInfo(), new MediaLoadOptions.Builder()
                .setAutoplay(autoPlay)
                .setPlayPosition(position)
                .build());
    }


    /**
     * Method changes state of playing (play / pause)
     */
    private void changeRemotePlayerState() {

        // mCastSession is non-null here for the same reason: this method is reached only when
        // playbackLocation is REMOTE, which is set right after the session is assigned.
        final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }

        // After the end the media is loaded again from position 0 with autoplay.
        if(ended){
            loadRemoteMedia(0, true);
        }
        else if(remoteMediaClient.isPlaying()){
            remoteMediaClient.pause();
            imagePlayerPlayPause.setImageResource(R.drawable.ic_play);
        }
        else{
            remoteMediaClient.play();
            imagePlayerPlayPause.setImageResource(R.drawable.ic_pause);
        }
    }

    /**
     * Method builds mediaInfo data
     * @return cast build for Kaltura purpose
     */
    private MediaInfo buildMediaInfo() {

        KalturaCastBuilder castBuilder = (KalturaCastBuilder) new KalturaCastBuilder()
                .setKs(VALUE_KS)
                .setMediaEntryId(VALUE_ENTRY_ID)
                .setDefaultTextLangaugeCode(selectedTextTrackCode)
                .setDefaultAudioLangaugeCode(selectedAudioTrackCode)
        ;
        // The stream type is always VOD, whatever isLive says. The selected text and audio
        // languages above are passed as the default languages.
        return castBuilder.setStreamType(CAFCastBuilder.StreamType.VOD).build();
    }


    /**
     * Method registers on Kaltura player, all plugins used by this player
     * When adding new one, please add here and register
     */
    private void registerPlugins(){
        //register possibility to use Kaltura analytics
        PlayKitManager.registerPlugins(this, KavaAnalyticsPlugin.factory);
    }


    /**
     * Method allow to obtain config of KavaAnalytics
     * @param partnerId
     * @param entryId
     * @return
     */
    private KavaAnalyticsConfig getKavaAnalyticsConfig(int partnerId, String entryId) {
        // The DVR threshold of 120000 ms is two minutes. partnerId comes unboxed from
        // VALUE_PARTNER_ID.
        return new KavaAnalyticsConfig()
                .setApplicationVersion(appVersion)
                .setPartnerId(partnerId)
                .setReferrer(packageName)
                .setKs(VALUE_KS)
                .setEntryId(entryId)
                .setDvrThreshold(120000);//set Dvr threshold in milli seconds
    }

    /**
     * method designed to format second time to more human readable string
     * @param time time in seconds
     * @return string with time formatted (00:00), or (00:00:00) for value >= 1 hour
     */
    private String formatSeconds(long time){

        // Example: 3725 gives 01:02:05, and 125 gives 02:05. Callers pass milliseconds divided by
        // 1000, which truncates: 59999 ms shows 00:59.
        long seconds = time % 60;
        long minutes = time % 3600 / 60;
        long hours = time / 3600;

        String secondsStr;
        String minutesStr;
        String hoursStr;

        if (hours < 10)
            hoursStr = "0" + hours;
        else
            hoursStr = "" + hours;

        if (minutes < 10)
            minutesStr = "0" + minutes;
        else
            minutesStr = "" + minutes;

        if (seconds < 10)
            secondsStr = "0" + seconds;
        else
            secondsStr = "" + seconds;

        // Hours appear only from 3600 s on; below that the format is minutes and seconds.
        if(time >= 3600 ) {
            return hoursStr + ":" + minutesStr + ":" +secondsStr;
        }
        else {
            return minutesStr + ":" + secondsStr;
        }

    }


    /**
     * private class to download the image
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            // Only the first URL is used.
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try (InputStream in = new java.net.URL(urldisplay).openStream()) {
                // The stream is closed whether decoding succeeds or not. On any failure the task
                // returns null, and onPostExecute then clears the image.
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            // This runs on the UI thread, so the ImageView can be set here.
            bmImage.setImageBitmap(result);
        }
    }



    /**
     * LOCAL plays on the device and REMOTE on a cast receiver. Seeking, rewind, fast forward and
     * play/pause all branch on this value.
     */
    public enum PlaybackLocation {
        LOCAL, REMOTE
    }

}
