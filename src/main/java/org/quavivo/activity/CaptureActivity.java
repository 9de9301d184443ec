/*
 * Shows a model page in a WebView after making sure that the model archive, an optional cartoon
 * archive and a narration mp3 are on local storage. onCreate compares the intent's version with
 * the version stored for the model id and checks which files and directories exist. From that it
 * picks the page to load at once and the downloads to queue on the shared executor. The download
 * callbacks unpack archives and then load or start the page; flags they set let onStop store the
 * version only after every needed download has succeeded. The page drives the rest through the
 * AndroidTool JavaScript bridge: the loading overlay, narration playback with a seek bar and
 * timer, going back, and opening CameraActivity.
 */
package org.quavivo.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevo.arhudongbaike.Application.App;
import com.dorlevo.arhudongbaike.Model.Contents;
import com.dorlevo.arhudongbaike.R;
import com.dorlevo.arhudongbaike.Tools.DownloadUtil;
import com.dorlevo.arhudongbaike.Tools.FileUtils;
import com.dorlevo.arhudongbaike.Tools.SharedPreferencesTool;
import com.dorlevo.arhudongbaike.Tools.ZipUtils;
import com.bumptech.glide.Glide;
import com.github.ybq.android.spinkit.SpinKitView;
import com.orhanobut.logger.Logger;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

/**
 * Listens for DownloadUtil callbacks for up to three requested files, and tells them apart by
 * comparing the reported URL with zipUri, cartoonZipUri and introdAdoUri.
 */
public class CaptureActivity extends FragmentActivity implements DownloadUtil.OnDownloadListener {


    /**
     * The intent's jsonUri extra, returned to the page by getPathJson and passed on to
     * CameraActivity under the same key.
     */
    private String pathJson;
    @BindView(R.id.audioButton)
    ImageButton audioBut;

    /**
     * The seek-bar refresh timer, shared by playBakMusic, pauseBakMusic and onDestroy; the timer
     * task checks it for null, so a cancelled timer stops updating the view.
     */
    Timer timer = null;
    @BindView(R.id.audioGroup)
    Group audioGroup;
    @BindView(R.id.animBak)
    FrameLayout animBak;

    @BindView(R.id.audioBar)
    SeekBar seekBar;

    @BindView(R.id.showTime)
    TextView showTime;
    private WebView webView;


    @BindView(R.id.gifTex)
    TextView gifTexTip;

    /**
     * True when files must be fetched again; set by the version check and then forced true when
     * any required local file or directory is missing.
     */
    private boolean update;
    private String mUrl;
    private String zipUri;
    private String unZipFileName;
    /**
     * Points first at the public directory named by ModelUri, used only in the version check. It
     * is then replaced by the common model directory that main archives unpack into.
     */
    private File unZipFileDir;
    /**
     * The cartoon directory plus the cartoon archive name up to its first dot; it is deleted again
     * if unpacking throws.
     */
    private File unZipCartoonFileDir;
    /**
     * The application's shared executor; each download call runs on it rather than on the UI
     * thread.
     */
    private ExecutorService executor;

    @BindView(R.id.gifGroup)
    Group gifGroup;
    @BindView(R.id.showGif)
    ImageView imageView;
    private String mainName;
    private String cartoonZipUri;
    private String unZipCartoonFileName;
    private File zipCartoonFile;
    private String introdAdoUri;
    /**
     * Where the narration is expected. It is tried in the butterfly directory first and then in
     * the directory chosen by mainName.
     */
    private File mp3File;
    private String mp3FileName;

    //加载进度条
    private SpinKitView spinKitView;
    /**
     * Created by playBakMusic only, so it stays null until the page asks for music; onDestroy
     * releases it and sets it back to null.
     */
    MediaPlayer mediaPlayer;
    private String audioUrl;
    /**
     * True only when no update is needed and every required file and directory exists; it selects
     * the page that initView loads.
     */
    private Boolean fromLocal = false;
    private String subName;

    private RxPermissions rxPermissions;
    private String modelId;
    private int version;
    /**
     * Set to true by onDownloadSuccess and to false by onDownloadFailed for the matching URL;
     * onStop stores the new version only when every flag that applies is true.
     */
    private boolean cartoonZipUpdate = false;
    private boolean modelUpdate = false;
    private boolean introdAdoUpdate = false;
    /**
     * The saved main archive; it is deleted when its download fails.
     */
    private File downloadFile;
    /**
     * Also the download target for the narration, so a fetched mp3 lands exactly where mp3File
     * points.
     */
    private String mp3FilePathDir = "";
    private String coverUri;
    private String newModelName;
    /**
     * True when the stored version is current or the ModelUri directory already exists. It decides
     * the firstLoad query value in initView and whether unZipFile injects the js script.
     */
    private boolean firstLoad = false;
    /**
     * JSON array text of sub names. Membership is tested with String.contains, which is a
     * substring test on this text, not a parse of the array. Listed names use the web-hangtian
     * page and the loadModel script.
     */
    private String newModel =
            "[\n" +
            "    \"tiangong1\",\n" +
            "    \"shenzhou5\",\n" +
            "    \"beidouweixing3\",\n" +
            "    \"change3\",\n" +
            "    \"yutu\",\n" +
            "    \"changzheng2F\",\n" +
            "    \"sanlunqiche\",\n" +
            "    \"silunche\",\n" +
            "    \"futeT\",\n" +
            "    \"laosilaisihuanying\",\n" +
            "    \"binliuluGT\",\n" +
            "    \"maibahe62\",\n" +
            "    \"fengyun\",\n" +
            "    \"dongfanghong1\",\n" +
            "    \"yinhexi\",\n" +
            "    \"taiyangxi\",\n" +
            "    \"guojikongjianzhan\",\n" +
            "    \"faxianhao\",\n" +
            "    \"aliyadang\",\n" +
            "    \"ENZO\",\n" +
            "    \"zongcai\",\n" +
            "    \"pajiani\",\n" +
            "    \"lanbojini\",\n" +
            "    \"bujiadiweilong\",\n" +
            "    \"db9\",\n" +
            "    \"hongqi\",\n" +
            "    \"tuxingwuhao\",\n" +
            "    \"zhizihao\",\n" +
            "    \"dalishen\",\n" +
            "    \"putenike1\",\n" +
            "    \"dongfang1hao\",\n" +
            "    \"taiyang\",\n" +
            "    \"pake\",\n" +
            "    \"leikesasiG350\",\n" +
            "    \"jiebao\",\n" +
            "    \"tesila\",\n" +
            "    \"hanmah3\",\n" +
            "    \"aodiA6\",\n" +
            "    \"adq7\",\n" +
            "    \"benchiG500\",\n" +
            "    \"shuixing\",\n" +
            "    \"xinshihao\",\n" +
            "    \"jinxing\",\n" +
            "    \"jinxingkuaiche\",\n" +
            "    \"diqiu\",\n" +
            "    \"tongxunweixing\",\n" +
            "    \"kaipule\",\n" +
            "    \"daoqikuishe\",\n" +
            "    \"luhulanshengjiguang\",\n" +
            "    \"baomai8\",\n" +
            "    \"bmz8\",\n" +
            "    \"bmx1\",\n" +
            "    \"mumaren\",\n" +
            "    \"jiakechong\",\n" +
            "    \"CloudSat\",\n" +
            "    \"habo\",\n" +
            "    \"hongwaixuntian\",\n" +
            "    \"yueqiu\",\n" +
            "    \"yueqiu3\",\n" +
            "    \"abolo\",\n" +
            "    \"amusitelang\",\n" +
            "    \"camaro\",\n" +
            "    \"dazongjieda\",\n" +
            "    \"jili\",\n" +
            "    \"ELAN\",\n" +
            "    \"dongfengSX2150\",\n" +
            "    \"RG_33\",\n" +
            "    \"dongfengmengshi\",\n" +
            "    \"huoxing\",\n" +
            "    \"dongchahao\",\n" +
            "    \"yongqihao\",\n" +
            "    \"muxing\",\n" +
            "    \"jialilue\",\n" +
            "    \"tuxing\",\n" +
            "    \"hgs\",\n" +
            "    \"xuefulanpika\",\n" +
            "    \"xiaofangche\",\n" +
            "    \"sibinte\",\n" +
            "    \"benchiACTRORS\",\n" +
            "    \"jiuhuche\",\n" +
            "    \"junyongkache\",\n" +
            "    \"gongjiaoche\",\n" +
            "    \"tianwangxing\",\n" +
            "    \"tianwei3\",\n" +
            "    \"haiwangxing\",\n" +
            "    \"haiwei1\",\n" +
            "    \"mingwangxing\",\n" +
            "    \"dipinghao\",\n" +
            "    \"lvxingzhe1\",\n" +
            "    \"SUV\",\n" +
            "    \"laoyepaoche\",\n" +
            "    \"laojiefangkache\",\n" +
            "    \"xiaoche\",\n" +
            "    \"daba\",\n" +
            "    \"yiweikekailunbinwei\",\n" +
            "    \"richanpika\",\n" +
            "    \"lvxingzhe2\",\n" +
            "    \"chongdong\",\n" +
            "    \"jingche\",\n" +
            "    \"youguanche\"\n" +
            "]";

    /**
     * Reads the intent, resolves every local path and decides between update and local loading. It
     * loads the first page, then queues only the downloads that are needed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ButterKnife.bind(this);
        rxPermissions = new RxPermissions(this);
        initPermission();
        // The int extra is turned into a string and used as the SharedPreferences key; a missing
        // extra gives "0".
        modelId = getIntent().getIntExtra("modelId", 0) + "";
        executor = ((App) getApplication()).getExecutor();
        mUrl = this.getIntent().getStringExtra("url");
        zipUri = this.getIntent().getStringExtra("zipUri");
        mainName = this.getIntent().getStringExtra("mainName");
        cartoonZipUri = this.getIntent().getStringExtra("cartoonZip");
        introdAdoUri = this.getIntent().getStringExtra("introdAdo");
        pathJson = this.getIntent().getStringExtra("jsonUri");
        version = this.getIntent().getIntExtra("version", 0);
        coverUri = this.getIntent().getStringExtra("coverUri");
        Logger.e("version-----",version+"");
        Logger.e("zipUri-----",zipUri+"");
        String ModelUri = this.getIntent().getStringExtra("ModelUri");
        unZipFileDir = new File(Contents.pulicDirPath + ModelUri);
        Logger.e("unZipFileDir",unZipFileDir+"");
        // The stored value defaults to 0. Example: intent version 3 with stored 3 or 4 means no
        // update and firstLoad; with stored 2, or nothing stored, the ModelUri directory decides.
        if (version <= SharedPreferencesTool.getShare(this, modelId, 0)) {
            update = false;
            firstLoad = true;
        } else {
            // An existing ModelUri directory counts as already present, even when the intent's
            // version is newer.
            if (unZipFileDir.exists()) {
                update = false;
                firstLoad = true;
            } else {
                update = true;
                firstLoad = false;
            }
        }
        Logger.e("123456","v:"+version+"sv:"+ SharedPreferencesTool.getShare(this, modelId, 0));

        Logger.i("----->url",mUrl);
        // Example: a zipUri ending in "/a/foo.zip" gives "foo.zip", saved under modelZipFilePath
        // and unpacked into modelFilePath/foo.
        unZipFileName = zipUri.substring(zipUri.lastIndexOf("/") + 1);
        downloadFile = new File(Contents.modelZipFilePath + unZipFileName);
        // Reassigned here, so the remaining checks and the unpacking use the common model
        // directory, not the ModelUri one.
        unZipFileDir = new File(Contents.modelFilePath);
        // Keeps the text before the first dot. A name without a dot makes indexOf return -1 and
        // substring throw.
        String afterUnZipFileName = unZipFileName.substring(0, unZipFileName.indexOf("."));
        //主模型目录
        afterUnZipFileDir = new File(unZipFileDir.getAbsolutePath() + File.separator + afterUnZipFileName);
        mp3FileName = introdAdoUri.substring(introdAdoUri.lastIndexOf("/") + 1);
        mp3FilePathDir = Contents.butterflyMp3FilePathDir;
        // The butterfly narration directory is checked first. Only if the file is missing there
        // does mainName choose another directory.
        mp3File = new File(mp3FilePathDir + mp3FileName);
        if (!mp3File.exists()) {
            switch (mainName) {
                case "Dinosaur":
                    mp3FilePathDir = Contents.dinosaurMp3FilePathDir;

                    break;
                case "Fish":
                    mp3FilePathDir = Contents.fishMp3FilePathDir;
                    break;
                case "Butterfly":
                    mp3FilePathDir = Contents.butterflyMp3FilePathDir;
                    break;
                case "HT":
                    mp3FilePathDir = Contents.htMp3FilePathDir;
                    break;
                case "CHE":
                    mp3FilePathDir = Contents.cheMp3FilePathDir;
                    break;
                // An unknown mainName keeps the butterfly directory, which is also where the
                // download is saved.
                default:
                    break;
            }
            mp3File = new File(mp3FilePathDir + mp3FileName);
        }
        // The cartoon archive is optional; with no cartoonZip extra, its fields stay null and
        // every later cartoon step is skipped.
        if (cartoonZipUri != null) {
            unZipCartoonFileName = cartoonZipUri.substring(cartoonZipUri.lastIndexOf("/") + 1);
            zipCartoonFile = new File(Contents.modelZipFilePath + unZipCartoonFileName);
            unZipCartoonFileDir = new File(Contents.modelCartoonFilePath + unZipCartoonFileName.substring(0, unZipCartoonFileName.indexOf(".")));

            Log.e("-->unZipFileDir", unZipFileDir.exists() + "");
            Log.e("-->mp3File", mp3File.exists() + "");
            Log.e("-->afterUnZipFileDir", afterUnZipFileDir.exists() + "");
            Log.e("-->unZipCartoonFileDir",unZipCartoonFileDir.exists()+"    "+unZipCartoonFileDir.getPath());
            // Local loading needs every item: no pending update, the model directory, the
            // narration, this archive's folder and the cartoon folder. Any missing item forces
            // update, and so all downloads.
            if (!update && unZipFileDir.exists() && mp3File.exists() && afterUnZipFileDir.exists() && unZipCartoonFileDir.exists()) {
                update = false;
                fromLocal = true;
                Logger.i("-------> from local-----");
            } else {
                update = true;
                fromLocal = false;
                Logger.i("-------> from web-------");

            }
        } else {
            // The same test without the cartoon folder.
            if (!update && unZipFileDir.exists() && mp3File.exists() && afterUnZipFileDir.exists()) {
                update = false;
                fromLocal = true;
                Logger.i("-------> from local");
            } else {
                update = true;
                fromLocal = false;
                Logger.i("-------> from web");
            }
        }
        Log.i("----->downloadFile-----", update + "");

        // Runs before any download is queued, so webView is already set when an unpack result
        // reaches the UI thread.
        initView(fromLocal);
        // The main archive is fetched on update, and also whenever its unpacked folder is missing.
        if (update || !afterUnZipFileDir.exists()) {
            // URLs on the first host are rewritten to the media path on the second. The field
            // itself is replaced, so the callbacks' equality tests compare against the URL
            // actually requested.
            if (zipUri.contains("https://wiki-app.example")) {
                zipUri = "https://cdn-media.example/medias/resources/wall/var-new/var/" + zipUri.replace("https://wiki-app.example/var/", "");
            }
            executor.execute(() -> DownloadUtil.getInstance().download(zipUri, Contents.modelZipFilePath, CaptureActivity.this));
        }
        if (cartoonZipUri != null) {
            if (update || !unZipCartoonFileDir.exists()) {
                if (cartoonZipUri.contains("https://wiki-app.example")) {
                    cartoonZipUri = "https://cdn-media.example/medias/resources/wall/var-new/var/" + cartoonZipUri.replace("https://wiki-app.example/var/", "");
                }
                executor.execute(() -> DownloadUtil.getInstance().download(cartoonZipUri, Contents.modelZipFilePath, CaptureActivity.this));
            }
        }
        if (update || !mp3File.exists()) {
            if (introdAdoUri.contains("https://wiki-app.example")) {
                introdAdoUri = "https://cdn-media.example/medias/resources/wall/var-new/var/" + introdAdoUri.replace("https://wiki-app.example/var/", "");
            }
            // The narration goes into mp3FilePathDir rather than the model zip directory.
            executor.execute(() -> DownloadUtil.getInstance().download(introdAdoUri, mp3FilePathDir, CaptureActivity.this));
        }
    }

    /**
     * Asks for storage read and write access; on denial it shows a toast and closes the activity.
     */
    public void initPermission() {
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(granted -> {
            if (!granted) {
                Toast.makeText(CaptureActivity.this, "没有访问Sdcard权限,请授权", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Sets up the WebView, its clients and the audio controls, then loads the page that matches
     * fromLocal and subName.
     */
    public void initView(boolean fromLocal) {
        gifGroup.setVisibility(View.INVISIBLE);
        webView = findViewById(R.id.webView);
        //加载指示提
        spinKitView = findViewById(R.id.capture_spin_kit);

        webView.setBackgroundColor(Color.parseColor("#333333"));
        //是否显示滚动条
        webView.setVerticalScrollBarEnabled(false);
        //禁用触觉反馈
        webView.setHapticFeedbackEnabled(false);
        //支持javascript
        webView.getSettings().setJavaScriptEnabled(true);
        //在Activity中添加一个内部接口
        webView.addJavascriptInterface(this, "AndroidTool");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //设置可以访问文件
        webView.getSettings().setAllowFileAccess(true);
        //设置是否允许使用缓存
        webView.getSettings().setAppCacheEnabled(true);
        //设置是否允许使用DomStorage(类似HTML的LocalStorage)
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //设置可以从一个url访问数据文件
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
        }
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A page loaded over HTTPS may not pull in plain HTTP subresources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        if (fromLocal) {
            subName = this.getIntent().getStringExtra("subName");
            // Example: a listed subName with firstLoad true loads the web-hangtian page with
            // firstLoad=false; any other case falls back to the generic web page.
            if (newModel.contains(subName) && firstLoad) {
                webView.loadUrl("file:///mnt/sdcard/alva/var/web-hangtian/index.html?isphoto=0&name=" + subName + "&firstLoad="+false);
            } else {
                webView.loadUrl("file:///mnt/sdcard/alva/var/web/index.html?online=1&open=1&screenmode=none");
            }

            Log.i("----->getPathJson", pathJson);
            Logger.i("------> from local");
        } else {
            // Not local: only listed names get a page now, with firstLoad=true. For other names
            // nothing loads until unZipFile opens the generic page after the main archive unpacks.
            subName = this.getIntent().getStringExtra("subName");
            if (newModel.contains(subName)) {
                webView.loadUrl("file:///mnt/sdcard/alva/var/web-hangtian/index.html?isphoto=0&name=" + subName + "&firstLoad=" + true);
            }
        }
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.i("----->onConsoleMessage ", consoleMessage.message() + "");
                return super.onConsoleMessage(consoleMessage);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // AndroidTool is only for the app's own pages: other links are not opened here
                if (Contents.isLocalPage(url)) {
                    view.loadUrl(url);
                }
                // Returning true for every URL means the WebView never follows a link on its own;
                // only local pages are loaded explicitly.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Logger.i("------> onReceivedError ");
                // Hides the loading overlay, so the spinner does not stay up over a page that
                // failed to load.
                stopAnim();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.i("------> onPageStarted ");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.i("------> onPageFinished ");
            }
        });

        // The seek bar's max is set to the track duration in milliseconds, so its progress is a
        // playback position that seekTo can take as it is.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //播放完毕,拖动它还能播放
                if (mediaPlayer.isPlaying()) {
                    int current = seekBar.getProgress();
                    Log.i("----->", "current:" + current);
                    mediaPlayer.seekTo(current);
                } else if (!mediaPlayer.isPlaying()) {
                    int current = seekBar.getProgress();
                    Log.i("----->", "current:" + current);
                    mediaPlayer.seekTo(current);
                    mediaPlayer.start();
                }
            }
        });


        // Toggles playback. The icon shows the action of the next tap: the play icon while paused,
        // the pause icon while playing.
        audioBut.setOnClickListener((View v) -> {
            if (mediaPlayer.isPlaying()) {
                audioBut.setBackgroundResource(R.mipmap.play);
                mediaPlayer.pause();

            } else {
                audioBut.setBackgroundResource(R.mipmap.pause);
                mediaPlayer.start();
                //下次播放仍然从上次暂停的位置开始
                mediaPlayer.seekTo(seekBar.getProgress());
            }
        });
    }


    /**
     * Matches the finished URL against each requested file. The main archive unpacks into the
     * model directory and the cartoon archive into its own folder; for the narration, only its
     * flag is set.
     */
    @Override
    public void onDownloadSuccess(String url) {


        if (this.zipUri.equals(url)) {
            Logger.i("----->uzipfile: " + this.unZipFileName + " unzipfileDir: " + this.unZipFileDir.getAbsolutePath());
            modelUpdate = true;
            unZipFile(unZipFileName, unZipFileDir);
        }
        if (this.cartoonZipUri != null) {
            if (this.cartoonZipUri.equals(url)) {
                unZipFile(unZipCartoonFileName, unZipCartoonFileDir);
                cartoonZipUpdate = true;
            }
        }
        if (url.equals(introdAdoUri)) {
            introdAdoUpdate = true;
        }
        Logger.i("----->" + url);
    }

    @Override
    public void onDownloading(String url, int progress) {
        if (progress % 20 == 0) {
            if (this.zipUri.equals(url)) {
            }
            if (null != this.cartoonZipUri) {
                if (this.cartoonZipUri.equals(url)) {
                }
            }
            if (this.introdAdoUri.equals(url)) {
            }
        }
    }

    /**
     * Clears the matching flag so onStop will not record the new version, and deletes the main
     * archive file. Any exception thrown here is ignored.
     */
    @Override
    public void onDownloadFailed(String url) {
        try{
            if (this.zipUri.equals(url)) {
                modelUpdate =false;
                downloadFile.delete();
            }
            if (null != this.cartoonZipUri) {
                if (this.cartoonZipUri.equals(url)) {
                    cartoonZipUpdate =false;
                }
            }
            if (url.equals(introdAdoUri)) {
                introdAdoUpdate = false;
            }
        } catch (Exception e) {}
    }


    private File afterUnZipFileDir;

    /**
     * Unpacks one archive, then reacts on the UI thread: result 0 from ZipUtils.unZip counts as
     * success, and any other result closes the activity.
     */
    private void unZipFile(String zipFileName, File targetDir) {
        try {

            int isUnZip = ZipUtils.unZip(Contents.modelZipFilePath + zipFileName, targetDir.getAbsolutePath());

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // the screen was closed while the package downloaded: its web view is gone
                    if (webView == null) {
                        return;
                    }
                    // Re-read from the intent, because the runnable runs later, on the UI thread.
                    subName = CaptureActivity.this.getIntent().getStringExtra("subName");
                    if (newModel.contains(subName)) {
                        // First-load pages were already told to load in initView. Only pages that
                        // are not first loads get the js script, which calls loadModel once the
                        // page defines it.
                        if (!firstLoad) {
                            if (isUnZip == 0) {
                                // An archive whose name contains "_eat" never triggers a page
                                // action, even after it unpacks successfully.
                                if (!zipFileName.contains("_eat")) {
                                    webView.loadUrl("javascript:" + js);
                                }
                            } else {
                                finish();
                            }
                        }
                    } else {
                        if (isUnZip == 0) {
                            if (!zipFileName.contains("_eat")) {
                                webView.loadUrl("file:///mnt/sdcard/alva/var/web/index.html?online=1&open=1&screenmode=none");
                            }
                        } else {
                            finish();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // On an exception, deletes only the folder for this archive: the cartoon folder for
            // the cartoon archive, otherwise this main archive's own subfolder, never the shared
            // model directory. Then it closes the activity.
            FileUtils.delFolder((targetDir == unZipCartoonFileDir ? unZipCartoonFileDir : this.afterUnZipFileDir).getAbsolutePath());
            finish();

            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * pauseTimers pauses JavaScript timers for every WebView in the process; onResume turns them
     * back on.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.i("----->onPause", "CaptureActivity onPause");
        if (webView != null) {
            webView.pauseTimers();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.i("----->onResume", "CaptureActivity onResume");

        if (webView != null) {
            webView.resumeTimers();
        }
    }

    /**
     * Releases the player, stops the refresh timer, detaches the clients and destroys the WebView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.i("----->onDestroy", "CaptureActivity onDestroy");
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
        if (webView != null) {
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearCache(true);
            webView.destroy();
            // Setting the field to null makes any unpack runnable still queued return early
            // instead of using a destroyed view.
            webView = null;
        }
    }

    /**
     * Records the version only when every download that applies has succeeded. Example: with a
     * cartoon archive, if the model and mp3 finish but the cartoon fails, nothing is saved and the
     * next launch updates again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Logger.i("----->onStop", "CaptureActivity onStop");
        if (null != cartoonZipUri) {
            if (cartoonZipUpdate && introdAdoUpdate && modelUpdate) {
                SharedPreferencesTool.saveShare(this, modelId, version);
            }
        } else {
            if (introdAdoUpdate && modelUpdate) {
                SharedPreferencesTool.saveShare(this, modelId, version);
            }
        }

        // Pausing resets the icon to play, so the next tap on the button resumes playback.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            audioBut.setBackgroundResource(R.mipmap.play);
        }
    }

    /**
     * Does not call super, so the back button never closes the activity here. It asks the page's
     * sceneInit.onReturnClick, which may call goBack; below KitKat nothing happens.
     */
    @Override
    public void onBackPressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("javascript:sceneInit.onReturnClick()", (value) -> {
                Log.i("----->", "" + value);

            });
        }
    }


    /**
     * Loads the GIF and caption for Dinosaur, Fish or Butterfly; other names leave both views
     * unchanged. The typeface is read from assets on each call.
     */
    public void showGif(String name) {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "textstyle.TTF");
        gifTexTip.setTypeface(typeface);
        switch (name) {
            case "Dinosaur":
                Glide.with(this)
                        .load(R.drawable.rex)
                        .into(imageView);
                gifTexTip.setText("抓住个大家伙...");

                break;
            case "Fish":
                Glide.with(this)
                        .load(R.drawable.fish)
                        .into(imageView);
                gifTexTip.setText("好大一条鱼啊");

                break;
            case "Butterfly":
                Glide.with(this)
                        .load(R.drawable.butterfly)
                        .into(imageView);
                gifTexTip.setText("蝴蝶正朝你飞来哦");

                break;
            default:
                break;
        }
    }

    /**
     * For Java callers such as the WebView error handler; the visibility changes are posted to the
     * UI thread.
     */
    public void stopAnim() {
        Logger.i("-----> stopAnim ");
        runOnUiThread(() -> {
            animBak.setVisibility(View.GONE);
            spinKitView.setVisibility(View.GONE);
        });
    }

    /**
     * Called by page JavaScript with four size values; nothing is done with them.
     */
    @JavascriptInterface
    public void getWH(int w, int h, float density, float sw) {

    }

    /**
     * Returns the jsonUri extra to the page; it is null if the intent did not carry one.
     */
    @JavascriptInterface
    public String getPathJson() {
        Logger.json(pathJson);
        return pathJson;
    }

    /**
     * Bridge methods are called on a WebView background thread, not the UI thread, so the overlay
     * change is posted with runOnUiThread.
     */
    @JavascriptInterface
    public void stopAnimation() {
        Logger.i("-----> stopAnim ");
        runOnUiThread(() -> {
            animBak.setVisibility(View.GONE);
            spinKitView.setVisibility(View.GONE);
        });
    }

    /**
     * Shows the loading overlay and spinner again on the UI thread.
     */
    @JavascriptInterface
    public void startAnimation() {
        Logger.i("----->startAnimation", "startAnimation");
        runOnUiThread(() -> {
            Logger.i("----->", "startAnimation");
            animBak.setVisibility(View.VISIBLE);
            spinKitView.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Hides the audio controls, stops the refresh timer, then pauses and stops the player. The
     * player is not released here; the next playBakMusic releases it before creating a new one.
     */
    @JavascriptInterface
    public void pauseBakMusic() {
        runOnUiThread(() -> audioGroup.setVisibility(View.GONE));
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
        Logger.i("------>pause", "pauseBakMusic");
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.stop();

            }
        }
    }

    /**
     * audioUrl is built and only logged: the player always reads the local mp3File. prepare runs
     * synchronously, and start followed by pause leaves the track paused at its start.
     */
    @JavascriptInterface
    public void playBakMusic(String mp3Url) {
        audioUrl = Contents.getInstance().getServerUrl(getApplicationContext()) + mp3Url;
        Logger.i("------>playBakMusic", audioUrl);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(false);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(mp3File.getAbsolutePath());
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.pause();
        } catch (IOException e) {
            // the narration is not on disk (yet): no player and no audio bar
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        runOnUiThread(() -> {
            audioGroup.setVisibility(View.VISIBLE);
            // The max is in milliseconds. Example: a 125000 ms track gives a bar range of 0 to
            // 125000.
            seekBar.setMax(mediaPlayer.getDuration());
            seekBar.setProgress(0);
            audioBut.setBackgroundResource(R.mipmap.play);
            int mMinute = 0;// 分
            int mSecond = 0;// 秒
            int mCurrentTime = 0;
            int mMinute_current = mCurrentTime / 60;
            int mSecond_current = mCurrentTime % 60;
            // The label starts as "00:00/00:00"; the timer fills in real values only while the
            // track plays.
            String totalTime = String.format("%02d:%02d/%02d:%02d", mMinute_current, mSecond_current, mMinute, mSecond);

            showTime.setText(totalTime);
            // Refreshes every 200 ms; the task posts to the UI thread and skips the update when
            // the timer is gone or the player is paused or missing.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> {
                        if (timer == null || mediaPlayer == null || !mediaPlayer.isPlaying()) {
                            return;
                        }
                        seekBar.setProgress(mediaPlayer.getCurrentPosition());
                        // Example: a duration of 125000 ms and a position of 61500 ms give 125 s
                        // and 61 s, shown as "01:01/02:05".
                        int mDuration = mediaPlayer.getDuration() / 1000;
                        int mMinute = mDuration / 60;// 分
                        int mSecond = mDuration % 60;// 秒
                        int mCurrentTime = mediaPlayer.getCurrentPosition() / 1000;
                        int mMinute_current = mCurrentTime / 60;
                        int mSecond_current = mCurrentTime % 60;
                        String totalTime = String.format("%02d:%02d/%02d:%02d", mMinute_current, mSecond_current, mMinute, mSecond);
                        showTime.setText(totalTime);
                    });
                }
            }, 0, 200);
        });


    }

    /**
     * Lets the page close the activity; finish is posted to the UI thread.
     */
    @JavascriptInterface
    public void goBack() {
        Logger.i("----->AndroidTool", "goBack");
        runOnUiThread(() -> finish());
    }

    /**
     * Checks every 100 ms until the page defines a loadModel function, then stops checking and
     * calls it once.
     */
    String js =
            "var timer = setInterval(function(){\n" +
            "if (typeof loadModel != undefined && typeof loadModel == \"function\") {\n" +
            "clearInterval(timer);\n" +
            "loadModel();\n" +
            "}\n" +
            "},100);";
    int i = 0;

    /**
     * On the first back key event, without repeats, it finishes the activity at once, then passes
     * the event on to the default key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            runOnUiThread(() -> finish());
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks for camera and fine location access, then opens CameraActivity in take_photo mode for
     * the sub name given by the page.
     */
    @JavascriptInterface
    @SuppressLint("CheckResult")
    public void goCaptures(String name) {
        Logger.i("&&goCapture()", "调用拍照");
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION).subscribe(granted -> {
            if (granted) {
                runOnUiThread(() -> {
                    Intent intent = new Intent(CaptureActivity.this, CameraActivity.class);
                    // Reports local data to CameraActivity when the model directory and the
                    // narration file both exist.
                    if (unZipFileDir.exists() && mp3File.exists()) {
                        intent.putExtra("fromLocal", true);
                    } else {
                        intent.putExtra("fromLocal", false);
                    }
                    // If a CameraActivity is already in the task, the activities above it are
                    // cleared rather than another one being stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("jsonUri", pathJson);
                    intent.putExtra("type", "take_photo");
                    // The camera screen gets the intent's url extra with "&isphoto=1" appended.
                    String webUrl = mUrl + "&isphoto=1";

                    Logger.i("----->goCapture", webUrl);
                    intent.putExtra("web_url", webUrl);
                    intent.putExtra("subName", name);
                    startActivity(intent);
                });

            } else {
                Toast.makeText(CaptureActivity.this, "没有访问相机权限,请授权", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Same flow as goCaptures, but the sub name comes from this activity's own intent instead of
     * the page.
     */
    @JavascriptInterface
    @SuppressLint("CheckResult")
    public void goCapture() {
        Logger.i("&&goCapture()", "调用拍照");
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION).subscribe(granted -> {
            if (granted) {
                runOnUiThread(() -> {
                    Intent intent = new Intent(CaptureActivity.this, CameraActivity.class);
                    if (unZipFileDir.exists() && mp3File.exists()) {
                        intent.putExtra("fromLocal", true);
                    } else {
                        intent.putExtra("fromLocal", false);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("jsonUri", pathJson);
                    intent.putExtra("type", "take_photo");
                    String webUrl = mUrl + "&isphoto=1";

                    Logger.i("----->goCapture", webUrl);
                    intent.putExtra("web_url", webUrl);
                    intent.putExtra("subName", CaptureActivity.this.getIntent().getStringExtra("subName"));
                    startActivity(intent);
                });

            } else {
                Toast.makeText(CaptureActivity.this, "没有访问相机权限,请授权", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Asks only for camera access and opens CameraActivity in capture mode, with no data extras.
     */
    @JavascriptInterface
    @SuppressLint("CheckResult")
    public void goCatch() {
        rxPermissions.request(Manifest.permission.CAMERA).subscribe(granted -> {
            if (granted) {
                runOnUiThread(() -> {
                    Log.i("----->AndroidTool", "goCatch");
                    Intent intent = new Intent(CaptureActivity.this, CameraActivity.class);
                    intent.putExtra("type", "capture");
                    startActivity(intent);
                });
            } else {
                Toast.makeText(CaptureActivity.this, "没有访问相机权限,请授权", Toast.LENGTH_SHORT).show();
            }
        });

    }


}
