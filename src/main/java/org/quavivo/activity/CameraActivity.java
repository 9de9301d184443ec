/*
 * Runs a camera preview with a transparent WebView overlay in one of two modes, chosen by the
 * "type" intent extra. In "capture" mode a tap on the preview grabs one frame. The frame is sent
 * for recognition, the result's id drives a model-detail search, and a match opens
 * CaptureActivity. In "take_photo" mode a local HTML page is loaded over the camera. The shutter
 * asks that page for its rendered image and also grabs a preview frame, and the two are merged
 * into a photo that can be saved or shared. The flags capture_tag and is_take_photo are set on the
 * UI thread and consumed by the next onPreviewFrame call, webImageQueue hands the page image from
 * the JavaScript bridge to a worker thread, and shut_tag records that a photo is on screen.
 */
package org.quavivo.activity;

import android.Manifest.permission;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlevo.arhudongbaike.Application.App;
import com.dorlevo.arhudongbaike.Model.Contents;
import com.dorlevo.arhudongbaike.Model.JsonBean.BookListBean.BookBean;
import com.dorlevo.arhudongbaike.Model.JsonBean.RecognizeBean.RecognizeResultBean;
import com.dorlevo.arhudongbaike.Model.JsonBean.SearchData.SearchResult;
import com.dorlevo.arhudongbaike.Model.RecognizeImage;
import com.dorlevo.arhudongbaike.Model.SearchModelDetail;
import com.dorlevo.arhudongbaike.R;
import com.dorlevo.arhudongbaike.Tools.DeviceUtil;
import com.dorlevo.arhudongbaike.Tools.SharedPreferencesTool;
import com.github.ybq.android.spinkit.SpinKitView;
import com.orhanobut.logger.Logger;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.quavivo.camera.CameraInterface;
import org.quavivo.camera.preview.CameraGLSurfaceView;
import org.quavivo.util.FileUtil;
import org.quavivo.util.ImageUtil;

public class CameraActivity extends FragmentActivity implements Camera.PreviewCallback{

    /**
     * Shown with the spinner in take_photo mode, hidden in capture mode, and hidden again when the
     * page calls stopAnimation.
     */
    @BindView(R.id.preBak)
    FrameLayout frameLayout;

    @BindView(R.id.showTips)
    TextView showTips;

    /**
     * Read from the intent in initWebView, where it picks which local page is loaded.
     */
    private String subName;

    private RxPermissions rxPermissions;

    /**
     * Not bound by ButterKnife but looked up in initUI, so initUI has to run before initCameraUI
     * touches it.
     */
    ImageButton shutterBtn;

    private WebView webView;

    @BindView(R.id.preview_btn)ImageButton preview_btn;

    @BindView(R.id.switch_camera)  ImageButton switch_camera;

    @BindView(R.id.btn_shareCapture)  ImageButton btn_shareCapture;

    @BindView(R.id.btn_saveCapture)   ImageButton btn_saveCapture;

    @BindView(R.id.take_photo_view)   RelativeLayout take_photo_view;

    @BindView(R.id.showCameraPhoto)   ImageView showCameraPhoto;

    @BindView(R.id.catch_image_tips)  ImageView catch_image_tip;

    /**
     * A tap on this surface starts recognition; the surface is disabled until a recognition
     * attempt ends, so a second tap cannot queue another request meanwhile.
     */
    CameraGLSurfaceView glSurfaceView = null;

    /**
     * One-shot request: true means the next preview frame goes to recognition, and onPreviewFrame
     * clears it before doing so, so each set handles exactly one frame.
     */
    private boolean capture_tag = false;

    /**
     * Sent with the recognition and search requests and placed in the model URL passed to
     * CaptureActivity; it is masked before that URL is logged.
     */
    private String token =  "";

    /**
     * Shared executor taken from App; all image encoding, network calls and file writes in this
     * class run on it.
     */
    private ExecutorService threadPool;

    private Animation appearAnimation;    //tip消息动画

    private Animation disappearAnimation;  //tip消息消失动画

    /**
     * One-shot flag set by the shutter; the next preview frame becomes the photo and the flag is
     * cleared there.
     */
    private boolean is_take_photo = false;  //是否截图

    /**
     * Written by the worker in onPreviewFrame and read by the share and save buttons, which do
     * nothing while it is still null.
     */
    private Bitmap take_photo_bitmap = null;  //截图图片

    private SpinKitView spinKitView;

    private String url;
    private String jsonUri;

    private Boolean fromLocal = false;

    private String newModelName;
    /**
     * Checked with String.contains against subName, so the test is a substring match over this
     * whole text, not a parse of the list; any subName that appears anywhere in it, even as part
     * of one entry, selects the web-hangtian page.
     */
    private String newModel = "[\n" +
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
     * True from a shutter press until back, the preview button, save or the page's goBack; while
     * true those actions resume the live preview instead of closing the activity.
     */
    private boolean shut_tag = false;

    /**
     * Capacity one: savehtml clears before offering, so the queue only ever holds the newest page
     * image, and the photo worker waits up to three seconds for it.
     */
    public ArrayBlockingQueue<Bitmap> webImageQueue = new ArrayBlockingQueue<>(1);

    int i = 0;

    private static final String TAG = "samplevendor";
    /**
     * Order matters: views are bound before initUI uses them, and initUI assigns shutterBtn,
     * spinKitView and appearAnimation before initCameraUI reads them. The permission request is
     * asynchronous, so setup continues while the dialog is shown; a denial later ends the
     * activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        ButterKnife.bind(this);

        rxPermissions = new RxPermissions(this);

        initPermission();

        // Camera 0 is selected before any preview starts; switchCamera toggles between 0 and 1
        // afterwards.
        CameraInterface.getInstance().setCameraID(0);

        threadPool =  ((App)getApplication()).getExecutor();

        initUI();

        initCameraUI(getIntent());

        token = SharedPreferencesTool.getToken(this,"0000000");
        Logger.i("----->onCreate","CameraActivity onCreate");
    }

    /**
     * RxPermissions emits a single boolean for the two permissions, true only when both are
     * granted; anything less shows a toast and closes the activity.
     */
    public void initPermission(){

        rxPermissions.request(
                permission.WRITE_EXTERNAL_STORAGE, permission.CAMERA)
                .subscribe(granted -> {
                    if(!granted)
                    {
                        Toast.makeText(CameraActivity.this, "没有相机和访问Sdcard权限,请授权！", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }

    /**
     * "capture" hides the photo controls, starts the tip animation and sets capture_tag, so the
     * very next preview frame is sent for recognition without a tap. "take_photo" shows the
     * controls and builds the WebView. Any other or missing type runs neither branch and leaves
     * the layout as inflated.
     */
    public void initCameraUI(Intent intent){
        switch_camera.bringToFront();
        String tag = intent.getStringExtra("type");

        if(tag != null && tag.equals("capture"))
        {
            //识别动画
            frameLayout.setVisibility(View.GONE);
            spinKitView.setVisibility(View.GONE);
            shutterBtn.setVisibility(View.GONE);
            switch_camera.setVisibility(View.GONE);
            catch_image_tip.setVisibility(View.VISIBLE);
            catch_image_tip.setImageResource(R.mipmap.catch_tip_image);
            catch_image_tip.setAnimation(appearAnimation);

            Logger.i("----->goCatch","goCatch");
            capture_tag = true;
        }

        if(tag != null && tag.equals("take_photo"))
        {
            frameLayout.setVisibility(View.VISIBLE);
            spinKitView.setVisibility(View.VISIBLE);
            shutterBtn.setVisibility(View.VISIBLE);
            catch_image_tip.clearAnimation();
            catch_image_tip.setVisibility(View.GONE);
            capture_tag = false;
            // These extras are only read in take_photo mode; jsonUri is what the page later
            // receives from getPathJson.
            fromLocal = getIntent().getBooleanExtra("fromLocal",false);
            jsonUri = getIntent().getStringExtra("jsonUri");
            url = getIntent().getStringExtra("web_url");
            Logger.i("----->goCapture","url:"+url);
            initWebView();
        }
    }

    public void initWebView(){
        webView = findViewById(R.id.webView);
        webView.setVisibility(View.VISIBLE);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);//允许访问本地文件
        //允许js与Android交互,并设置交互接口命名
        webView.addJavascriptInterface(this,"AndroidTool");
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(true);
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setBackgroundColor(Color.TRANSPARENT);//使webView背景透明，这样就不会影响到Surfaceview了

        subName = getIntent().getStringExtra("subName");
        // Two local pages are possible: the web-hangtian page gets the subName as its name
        // parameter, and every other case gets the general page with fixed online and screen-mode
        // parameters.
        if(newModel.contains(subName)) {
            url = "file:///mnt/sdcard/alva/var/web-hangtian/index.html?isphoto=1&name=" + subName;
            webView.loadUrl(url);
        }else {
            url = "file:///mnt/sdcard/alva/var/web/index.html?online=1&open=1&screenmode=none&isphoto=1";
            webView.loadUrl(url);
            Logger.i("------> from local");
        }

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.i("----->OverrideUrlLoad",url);
                // 只在当前WebView打开应用自己的页面，其他链接不打开（AndroidTool 只给自己的页面）
                if (Contents.isLocalPage(url)) {
                    view.loadUrl(url);
                }
                return true;//true表示此事件在此处被处理，不需要再广播
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.i("----->onPageFinished",url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.i("----->onPageStarted",url);
            }

        });

        // Each override only logs and then defers to the default handling, so alerts, confirms and
        // prompts behave as WebChromeClient's defaults.
        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Logger.i("----->process", ""+newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {
                Logger.i("----->onConsoleMessage:camera ",message.message());
                return super.onConsoleMessage(message);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Logger.i("----->onJsAlert","onJsAlert");
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Logger.i("----->onJsConfirm","onJsConfirm");
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                Logger.i("----->onJsPrompt","onJsPrompt");
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event.getPointerCount() == 3){
                    shutterBtn.setVisibility(View.GONE);
                    preview_btn.setVisibility(View.GONE);
                    switch_camera.setVisibility(View.GONE);
                    webView.loadUrl("javascript:sceneInit.rmRocker()");
                    webView.loadUrl("javascript:hideRocker()");
                    return false;
                }
                else if(event.getAction() == MotionEvent.ACTION_DOWN){
                    shutterBtn.setVisibility(View.VISIBLE);
                    preview_btn.setVisibility(View.VISIBLE);
                    switch_camera.setVisibility(View.VISIBLE);
                    webView.loadUrl("javascript:sceneInit.addRocker()");
                    webView.loadUrl("javascript:showRocker()");
                    return false;
                }
                else
                    return false;
            }
        });
    }


    /**
     * Calls the page's savehtml() function; its return value is only logged. The image the photo
     * worker waits for arrives through webImageQueue, which only the savehtml bridge method fills.
     * Below API 19 nothing is requested, so the worker's poll times out after three seconds and
     * the photo is the camera frame alone.
     */
    private void getWebViewBitmap(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("javascript:savehtml()", value -> {
                // the index.html's return value
                Logger.i("----->", ""+value);
            });
        }

    }

    /**
     * One listener object serves every button, dispatching on view id. The two tip animations hand
     * over to each other on repeat: a repeat of the appear animation swaps in the disappear
     * animation and the reverse, so the tip alternates as long as the animations repeat.
     */
    private void initUI(){
        glSurfaceView = findViewById(R.id.camera_textureview);
        shutterBtn = findViewById(R.id.btn_shutter);
        BtnListeners btnListeners = new BtnListeners();
        glSurfaceView.setOnClickListener(btnListeners);
        spinKitView = findViewById(R.id.spin_kit);
        spinKitView.setVisibility(View.GONE);
        shutterBtn.setOnClickListener(btnListeners);
        btn_shareCapture.setOnClickListener(btnListeners);
        btn_saveCapture.setOnClickListener(btnListeners);
        preview_btn.setOnClickListener(btnListeners);
        switch_camera.setOnClickListener(btnListeners);

        preview_btn.bringToFront();

        appearAnimation = AnimationUtils.loadAnimation(CameraActivity.this, R.anim.catch_appear_tip_anim);

        appearAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                catch_image_tip.clearAnimation();
                catch_image_tip.setAnimation(disappearAnimation);
            }
        });

        // Created after the appear listener is attached; this is fine because that listener reads
        // the field only when a repeat happens, not when it is registered.
        disappearAnimation = AnimationUtils.loadAnimation(CameraActivity.this, R.anim.catch_disappear_tip_anim);

        disappearAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                catch_image_tip.clearAnimation();
                catch_image_tip.setAnimation(appearAnimation);
            }
        });

    }

    /**
     * Brings the camera surface to the front and re-enables taps. It also hides any photo still on
     * screen, so returning to the activity always shows the live view. pauseTimers and
     * resumeTimers act on all WebViews in the process, not just this one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("----->onResume","CameraActivity onResume");

        glSurfaceView.onResume();
        glSurfaceView.bringToFront();
        glSurfaceView.setEnabled(true);

        if(webView!=null)
            webView.resumeTimers();

        take_photo_view.setVisibility(View.GONE);
    }

    /**
     * Restarts the tip animation so it is already running when the activity comes back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        glSurfaceView.onPause();
        catch_image_tip.setVisibility(View.VISIBLE);
        catch_image_tip.setAnimation(appearAnimation);

        if(webView!=null)
            webView.pauseTimers();
    }

    /**
     * Releases the camera whenever the activity is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        CameraInterface.getInstance().doStopCamera();
    }


    /**
     * Detaches the clients and turns off JavaScript before destroying the WebView, so no page
     * script or callback runs during teardown; the reference is then dropped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        threadPool = null;

        if (webView != null) {
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Mirrors the preview button: while a photo is shown, back returns to the live preview instead
     * of leaving.
     */
    @Override
    public void onBackPressed() {
        Logger.i("----->take photo:"+shut_tag);
        if(shut_tag){
            shut_tag = false;
            resumeCamera();
        }else {
            super.onBackPressed();
        }
    }


    /**
     * Expects a data URL of the form "data:image/...;base64,PAYLOAD" and decodes the part after
     * the first comma. A string with no comma throws ArrayIndexOutOfBoundsException, and bytes
     * that don't decode make decodeByteArray return null, which offer rejects with
     * NullPointerException. Both are caught, so nothing is queued and the photo falls back to the
     * camera frame.
     */
    @JavascriptInterface
    public void savehtml(String result) {

            try {
                String base64 = result.split(",")[1];//截取base64 字符串
                byte[] bitmapArray = Base64.decode(base64, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                        bitmapArray.length);
                // Clear then offer keeps only the latest page image, so a stale image from an
                // earlier shutter press cannot be merged into a new photo.
                webImageQueue.clear();
                webImageQueue.offer(bitmap);
                Logger.i("----->savehtml","save end!");
            }catch (Exception e){
                e.printStackTrace();
            }

    }

    /**
     * Called from the page's bridge thread, so the state check and finish run on the UI thread. It
     * behaves the same way as the back key.
     */
    @JavascriptInterface
    public void goBack(){
        Logger.i("----->AndroidTool","goBack");
        runOnUiThread(()-> {

            if (shut_tag) {
                shut_tag = false;
                resumeCamera();
            } else {
                finish();
            }
        });
    }

    @JavascriptInterface
    public void goCapture() {
    }

    @JavascriptInterface
    public void stopAnimation(){
        runOnUiThread(()->{
            frameLayout.setVisibility(View.GONE);
            spinKitView.setVisibility(View.GONE);
            Logger.i("----->AndroidTool","Camera stopAnimation");
        });

    }

    @JavascriptInterface
    public String getPathJson(){
        return jsonUri;
    }

    private class BtnListeners implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){

                // Passes this activity as the preview callback so the next frame reaches
                // onPreviewFrame, where capture_tag routes it to recognition. Every end of that
                // attempt re-enables the surface.
                case R.id.camera_textureview:{
                    CameraInterface.getInstance().doGetPreView(CameraActivity.this);
                    glSurfaceView.setEnabled(false);
                    capture_tag = true;
                    Logger.i("----->","onClick");
                    break;
                }

                // The page image is requested first so it has the most time to reach webImageQueue
                // before the worker polls for it. Camera switching is hidden until the photo is
                // dismissed.
                case R.id.btn_shutter:{
                    //截图
                    getWebViewBitmap();
                    CameraInterface.getInstance().doGetPreView(CameraActivity.this);
                    is_take_photo = true;
                    shut_tag = true;
                    Logger.i("----->","start take photo");
                    switch_camera.setVisibility(View.GONE);
                    break;
                }

                case R.id.preview_btn:{
                    Logger.i("----->take photo:"+shut_tag);
                    // While a photo is on screen this returns to the live preview and restores the
                    // page joystick; otherwise it closes the activity.
                    if(shut_tag) {
                        shut_tag = false;
                        resumeCamera();
                        webView.loadUrl("javascript:showRocker()");
                    }else {
                        //返回
                        finish();
                    }
                    break;
                }

                case R.id.switch_camera:{
                    switchCamera();
                    break;
                }

                case R.id.btn_shareCapture:{
                    //分享
                    if(take_photo_bitmap != null)
                    threadPool.execute(()->{
                        String path = FileUtil.saveCatchBitmap(CameraActivity.this.take_photo_bitmap,getExternalCacheDir()+"");
                        if(!path.equals("")){
                            Log.e("imageFilePath",path);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//android 7.0 以上
                                Uri imageUri = FileProvider.getUriForFile(
                                        getApplicationContext(),
                                        "com.dorlevo.arhudongbaike.fileprovider",
                                        new File(path));
                                Log.e("imageUri",imageUri+"");
                                Intent shareIntent = new Intent(Intent.ACTION_VIEW);
                                shareIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                //设置分享列表的标题，并且每次都显示分享列表
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                shareIntent.setType("image/jpeg");
                                startActivity(Intent.createChooser(shareIntent, "将图片分享到"));
                            } else {
                                Uri uri = Uri.fromFile(new File(path));
                                Intent share = new Intent();
                                share.setAction(Intent.ACTION_SEND);
                                share.putExtra(Intent.EXTRA_STREAM, uri);
                                share.setType("image/jpeg");
                                startActivity(Intent.createChooser(share,"将图片分享到"));
                                Logger.i("----->","start share");
                            }
                        }
                    });
                    break;
                }

                // shut_tag is cleared and the preview resumed at once, while the write runs on the
                // worker. The task reads take_photo_bitmap when it runs, not when it is queued. A
                // non-empty path is then passed to updatePhotoMedia.
                case R.id.btn_saveCapture:{
                    shut_tag = false;
                    //保存
                    if (CameraActivity.this.take_photo_bitmap != null)
                        threadPool.execute(()->{
                                String path = FileUtil.saveBitmap(CameraActivity.this.take_photo_bitmap);
                                if(!path.equals(""))
                                FileUtil.updatePhotoMedia(new File(path),CameraActivity.this);
                        });

                    take_photo_view.setVisibility(View.GONE);
                    switch_camera.setVisibility(View.VISIBLE);
                    //开启预览-Camera
                    CameraInterface.getInstance().doResumePreview();
                    Logger.i("----->","save photo");
                    break;
                }

                default:{
                    break;
                }
            }
        }

    }

    /**
     * Runs on the camera callback thread. The frame is cloned before being handed to a worker,
     * because the byte array belongs to the camera callback and the worker reads it later. The two
     * flags are checked independently, so one frame can serve both a photo and a recognition
     * request.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        /**
         *  截图
         */
        if (is_take_photo) {
            is_take_photo = false;
            Logger.i("----->","take photo");
            byte[] data1 = data.clone();
            // Preview stays paused while the photo is shown; resumeCamera or the save button
            // resumes it.
            CameraInterface.getInstance().doPausePreview();
            threadPool.execute(()->{
                // The frame is NV21 at the current preview size. It is compressed to a JPEG at
                // quality 100 over the whole frame and decoded back into a Bitmap at full preview
                // size.
                int imageWidth = camera.getParameters().getPreviewSize().width;
                int imageHeight = camera.getParameters().getPreviewSize().height;
                YuvImage yuvImage = new YuvImage(data1, ImageFormat.NV21,
                        imageWidth, imageHeight, null);

                ByteArrayOutputStream os = new ByteArrayOutputStream();
                yuvImage.compressToJpeg(new Rect(0, 0,
                        imageWidth,
                        imageHeight), 100, os);

                byte[] tmp = os.toByteArray();
                Bitmap zoomBitmap =  BitmapFactory.decodeByteArray(tmp, 0, tmp.length);

                Bitmap webBitmap = null;

                try {
                    // the page may never answer savehtml: then the photo is the camera frame alone
                    webBitmap = webImageQueue.poll(3, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // For camera 1 the frame is mirrored: a 180-degree Y rotation from graphics.Camera
                // becomes a matrix that flips the bitmap horizontally, so a pixel at x = 0 ends up
                // at the right edge.
                if(CameraInterface.getInstance().getCameraID() == 1){
                    Matrix matrix = new Matrix();
                    android.graphics.Camera camera1 = new android.graphics.Camera();
                    camera1.rotateY(180);
                    camera1.getMatrix(matrix);
                    zoomBitmap = Bitmap.createBitmap(zoomBitmap,0,0,zoomBitmap.getWidth(),zoomBitmap.getHeight(),matrix,false);
                }

                // The page image is stretched to exactly the frame size, ignoring its aspect
                // ratio, before merging. A 1080×1920 page image over a 1920×1080 frame is scaled
                // to 1920×1080. With no page image the photo is the camera frame alone.
                take_photo_bitmap = webBitmap == null ? zoomBitmap : ImageUtil.mergeBitmap(zoomBitmap,Bitmap.createScaledBitmap(webBitmap,zoomBitmap.getWidth(),zoomBitmap.getHeight(),false));
                // The result is shown from the UI thread because views cannot be touched from the
                // worker.
                this.runOnUiThread(()->{
                    CameraActivity.this.take_photo_view.setVisibility(View.VISIBLE);
                    CameraActivity.this.showCameraPhoto.setImageBitmap(take_photo_bitmap);
                });

            });

        }

        /**
         *  AR识别
         */

        if(capture_tag){
            // The spinner replaces the tip while the request is in flight, and the UI update is
            // posted because this runs on the camera thread.
            capture_tag = false;
            byte[] data2 = data.clone();
            this.runOnUiThread(()->{
              this.spinKitView.setVisibility(View.VISIBLE);
              this.catch_image_tip.clearAnimation();
              this.catch_image_tip.setVisibility(View.GONE);
            });

        Logger.i("----->onPreviewFrame","onPreviewFrame");
        try {
            threadPool.execute(() -> {

                int imageWidth = camera.getParameters().getPreviewSize().width;
                int imageHeight = camera.getParameters().getPreviewSize().height;
                YuvImage yuvImage = new YuvImage(data2, ImageFormat.NV21,
                        imageWidth, imageHeight, null);

                ByteArrayOutputStream os = new ByteArrayOutputStream();
                yuvImage.compressToJpeg(new Rect(0, 0,
                        imageWidth,
                        imageHeight), 100, os);

                byte[] tmp = os.toByteArray();
                // The frame is forced to 1280×720 whatever the preview size, so a 640×480 frame is
                // stretched to 16:9, and then re-encoded as JPEG at quality 99 for upload.
                Bitmap zoomBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(tmp, 0, tmp.length),1280,720,false);
                ByteArrayOutputStream s = new ByteArrayOutputStream();
                zoomBitmap.compress(Bitmap.CompressFormat.JPEG, 99, s);

                byte[] bArray = s.toByteArray();
                Logger.i("dsn: " + DeviceUtil.getUniquePsuedoID());
                RecognizeResultBean result = RecognizeImage.startRecognize(bArray, Contents.getInstance().getRecognizeUrl(getApplicationContext()), token, DeviceUtil.getUniquePsuedoID());
                // A null result or code -1 ends the attempt, and dismissAnimation restores the tip
                // and re-enables taps.
                if (result == null) {
                    dismissAnimation();
                    return;
                }

                if(result.getCode() == -1){
                    dismissAnimation();
                    return;

                }

                // The recognition id selects the model; searchResult is passed on only when its
                // message is exactly "successful".
                SearchResult searchResult = SearchModelDetail.startSearch(result.getData().getId(), Contents.getInstance().getModuleInfoUrl(getApplicationContext()), token, this);
                if (searchResult == null) {
                    dismissAnimation();
                    return;
                }

                if (searchResult != null && searchResult.getMessage() != null && searchResult.getMessage().equals("successful")) {
                    Log.i("-----> recognize", "success!" + searchResult.toString());
                    BookBean bean = searchResult.getData();
                    int id = bean.getId();
                    String name = bean.getMainName();

                    // Builds the model URL from the server's model URL plus the id and token, then
                    // forwards the bean's paths prefixed with the server URL to CaptureActivity.
                    // cartoonZip is only added when present. CLEAR_TOP plus finish leaves this
                    // activity off the back stack.
                    this.runOnUiThread(() -> {
                        glSurfaceView.setEnabled(true);
                        String serverUrl = Contents.getInstance().getServerUrl(getApplicationContext());
                        spinKitView.setVisibility(View.GONE);
                        String url1 = Contents.getInstance().getModelUrl(this.getApplicationContext()) + "?open=0&id=" + id + "&token=" + token + "&screenmode=none";

                        Log.i("----->url",url1.replace("&token=" + token, "&token=***"));
                        Intent intent = new Intent(CameraActivity.this, CaptureActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("mainName",name);
                        intent.putExtra("url", url1);
                            intent.putExtra("jsonUri", bean.getLocalPath(serverUrl));
                            Log.i("----->recognizeDataBe3", bean.getLocalPath(serverUrl));
                            intent.putExtra("introdAdo", serverUrl + bean.getIntrodAdo());
                            intent.putExtra("zipUri", serverUrl + bean.getZipUri());
                            if (bean.getCartoonZip() != null) {
                                intent.putExtra("cartoonZip", serverUrl + bean.getCartoonZip());
                            }
                            intent.putExtra("version", bean.getVersion());
                            intent.putExtra("modelId", bean.getId());
                            intent.putExtra("subName", bean.getSubName());

                            intent.putExtra("coverUri", serverUrl + bean.getCoverUri());
                            intent.putExtra("ModelUri", bean.getModelUri());

                        startActivity(intent);
                        finish();
                    });
                } else {
                    // A search that returns without the "successful" message restores the same UI
                    // state as dismissAnimation.
                    this.runOnUiThread(() -> {
                        glSurfaceView.setEnabled(true);
                        catch_image_tip.setVisibility(View.VISIBLE);
                        catch_image_tip.setAnimation(appearAnimation);
                        spinKitView.setVisibility(View.GONE);
                    });
                    Logger.i("-----> recognize", "recognize failure");
                }
            });

          }catch (Exception e){
            e.printStackTrace();
            }

        }
    }

    /**
     * Shared failure path. It re-enables taps, hides the spinner and restarts the tip, all posted
     * to the UI thread because callers run on the worker.
     */
    private void dismissAnimation(){
        this.runOnUiThread(() -> {
            glSurfaceView.setEnabled(true);
            spinKitView.setVisibility(View.GONE);
            catch_image_tip.setVisibility(View.VISIBLE);
            catch_image_tip.setAnimation(appearAnimation);
        });
    }

    /**
     * Toggles the camera id between 0 and 1, and any other id is left unchanged. The camera is
     * then fully stopped and reopened, because preview cannot move between cameras. The preview
     * ratio is width over height, so a 1080×1920 surface gives 0.5625. Re-registering the callback
     * keeps onPreviewFrame receiving frames from the new camera.
     */
    private void switchCamera(){

        //切换前后摄像头
        if(CameraInterface.getInstance().getCameraID() == 0){
            CameraInterface.getInstance().setCameraID(1);
        }else if(CameraInterface.getInstance().getCameraID() == 1){
            CameraInterface.getInstance().setCameraID(0);
        }



        CameraInterface.getInstance().doStopCamera();
        CameraInterface.getInstance().doOpenCamera(CameraInterface.getInstance().getCameraID());

        CameraInterface.getInstance().doStartPreview(glSurfaceView.getSurfaceTexture(), (float) glSurfaceView.getWidth() / glSurfaceView.getHeight());

        CameraInterface.getInstance().doGetPreView(this);
    }

    /**
     * Undoes the shutter state: hides the photo, shows the camera switch again and restarts the
     * preview paused in onPreviewFrame.
     */
    private void resumeCamera(){
        take_photo_view.setVisibility(View.GONE);
        switch_camera.setVisibility(View.VISIBLE);
        CameraInterface.getInstance().doResumePreview();
    }

}
