/*
 * Main screen of the app: it shows downloaded models as five horizontal lists, prepares local
 * content folders, and opens the viewing and capture screens. Once storage permission is granted,
 * initPermission runs DeleteOld on the UI thread and initPublicFile on a two-thread executor;
 * initPublicFile unpacks bundled zips to storage and calls refreshView back on the UI thread.
 * refreshView fetches the book list with the saved token and gives each category an adapter whose
 * clicks come back to this activity. The activity field recyclerViewList, filled by
 * initViewAndEvent, maps category positions to list views. Long-pressing a book deletes its local
 * files and refreshes the lists.
 */
package com.dorlevo.arhudongbaike.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorlevo.arhudongbaike.Adapter.ListBookAdapter;
import com.dorlevo.arhudongbaike.Adapter.OnItemClickLister;
import com.dorlevo.arhudongbaike.Model.BookShelf;
import com.dorlevo.arhudongbaike.Model.Contents;
import com.dorlevo.arhudongbaike.Model.JsonBean.BookListBean.BookBean;
import com.dorlevo.arhudongbaike.Model.JsonBean.BookListBean.BookResult;
import com.dorlevo.arhudongbaike.Model.JsonBean.BookListBean.BookTypeList;
import com.dorlevo.arhudongbaike.Model.LoginDevice;
import com.dorlevo.arhudongbaike.R;
import com.dorlevo.arhudongbaike.Tools.DeviceUtil;
import com.dorlevo.arhudongbaike.Tools.DisplayUtil;
import com.dorlevo.arhudongbaike.Tools.FileUtils;
import com.dorlevo.arhudongbaike.Tools.MyDialogTool;
import com.dorlevo.arhudongbaike.Tools.SharedPreferencesTool;
import com.dorlevo.arhudongbaike.Tools.ToastUtil;
import com.dorlevo.arhudongbaike.Tools.ZipUtils;
import com.orhanobut.logger.Logger;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.quavivo.activity.CameraActivity;
import org.quavivo.activity.CaptureActivity;

/**
 * Every ListBookAdapter built in refreshView gets this activity as its click listener, so taps and
 * long presses on any list come back to onItemClick and onItemLongClick.
 */
public class MainActivity extends FragmentActivity implements OnItemClickLister {

    @BindView(R.id.butterflyList)
    RecyclerView butterflyList;
    @BindView(R.id.fishList)
    RecyclerView fishList;
    @BindView(R.id.dinosaurList)
    RecyclerView dinosaurList;
    @BindView(R.id.fourList)
    RecyclerView fourList;
    @BindView(R.id.fovList)
    RecyclerView fovList;
    @BindView(R.id.gotoCatch)
    ImageButton goCapture;

    /**
     * Built in onCreate before initPermission runs; goCatch also uses it, so it must be set before
     * any permission request.
     */
    private RxPermissions rxPermissions;
    private RecyclerView.RecycledViewPool pool;
    /**
     * Category lists in the order initViewAndEvent adds them: dinosaur, fish, butterfly, four,
     * fov. refreshView reads this list by index, so that order decides which view gets the i-th
     * category from the server.
     */
    private List<RecyclerView> recyclerViewList = new LinkedList<>();
    /**
     * Holds the most recent adapter built in refreshView; long-press deletion notifies this one.
     */
    private ListBookAdapter listBookAdapter = null;
    /**
     * Two background threads for file unpacking and device login; shut down in onDestroy, after
     * which submit calls would be rejected.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);
    @BindArray(R.array.data)
    String[] bitmaps;
    private List<BookBean> bookList = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Gates the tiangong and enzo unpacking in initPublicFile, which runs only when this is false;
     * it starts as true.
     */
    private boolean isDelete = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before ButterKnife.bind, or the bound list fields would not
        // be found.
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        rxPermissions = new RxPermissions(this);
        Logger.i("wifi ssid:" + DeviceUtil.getSSID(this));
        //首次安装时清除之前残留的数据
        initDeleteFile();
        //初始化权限
        initPermission();
    }

    boolean tag = false;

    //  权限处理
    @SuppressLint("CheckResult")
    private void initPermission() {
        // Both permissions must be granted for the result to be true; on refusal nothing is
        // unpacked, and the lists only fill from onResume.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET).subscribe(aBoolean -> {
            if (aBoolean) {
                //删除左侧按钮文件夹
                runOnUiThread(MainActivity.this::DeleteOld);
                //初始化文件
                executor.submit(() -> initPublicFile(() ->
                        //主线程更新UI
                        runOnUiThread(MainActivity.this::refreshView)));
            }
        });
    }

    @Override
    protected void onStart() {
        Logger.i("----->MainActivity", "onStart");
        // Called before super.onStart so each list has a layout manager before onResume calls
        // refreshView.
        initViewAndEvent();
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tasks still queued keep running; only new submissions are refused.
        executor.shutdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the book list each time the screen returns, e.g. after a model was downloaded in
        // another screen.
        refreshView();
        Logger.i("----->MainActivity", "onResume");
    }

    public void refreshView() {

        // Login runs on the executor only when the device is not on that access point, so it is
        // not awaited and the book list below uses the token saved before.
        if (!DeviceUtil.isAlvaAp(getApplicationContext())) {
            executor.submit(this::login);
        }

        // The network call runs on the thread that calls refreshView, which is the UI thread from
        // onResume and from the initPublicFile callback.
        BookResult bookResult = BookShelf.getBookList(SharedPreferencesTool.getToken(this, "token"), this);
        // Only a message of exactly "successful" counts; a null result or any other message shows
        // the failure toast.
        if (bookResult != null && bookResult.getMessage() != null && bookResult.getMessage().equals("successful")) {
            List<BookTypeList> list = bookResult.getData();
            for (int i = 0; i < list.size(); i++) {
                String pid = list.get(i).getName();
                List<BookBean> bookBeanList = list.get(i).getModels();
                // bookList ends up holding the last category's models, which the butterfly layout
                // manager uses for its extra layout space.
                bookList = bookBeanList;
                Logger.e("mainName", "" + bookList.size());
                if (pid.equals("Fish")) {
                    // Each category gets its own fixed integer passed to the adapter; a name
                    // matching none of the five builds no new adapter, so the previous iteration's
                    // adapter (or null on the first) is attached below.
                    listBookAdapter = new ListBookAdapter(this, bookList, 39320);
                    fishList.setAdapter(listBookAdapter);
                } else if (pid.equals("Dinosaur")) {
                    listBookAdapter = new ListBookAdapter(this, bookList, 39319);
                    dinosaurList.setAdapter(listBookAdapter);

                } else if (pid.equals("Butterfly")) {
                    listBookAdapter = new ListBookAdapter(this, bookList, 39321);
                    butterflyList.setAdapter(listBookAdapter);
                } else if (pid.equals("HT")) {
                    listBookAdapter = new ListBookAdapter(this, bookList, 39318);
                    fourList.setAdapter(listBookAdapter);
                } else if (pid.equals("CHE")) {
                    listBookAdapter = new ListBookAdapter(this, bookList, 39317);
                    fovList.setAdapter(listBookAdapter);
                }

                // The i-th server category also receives its adapter on the i-th view in
                // recyclerViewList, so the server's category order and the list order from
                // initViewAndEvent together decide what each view shows.
                recyclerView = recyclerViewList.get(i);
                OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);
                recyclerView.setHasFixedSize(true);
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setItemViewCacheSize(20);
                recyclerView.setDrawingCacheEnabled(true);
                recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                // The adapter is null only when the first category matches none of the five names.
                if (listBookAdapter != null) {
                    listBookAdapter.setClickLister(this);
                    recyclerView.setAdapter(listBookAdapter);
                }


            }
        } else {
            // Shown for a null result, a null message, or any message other than "successful".
            Toast.makeText(this, "获取数据失败,请检查网络连接！", Toast.LENGTH_SHORT).show();
        }

        // Re-runs layout setup after each refresh, giving each list a new layout manager and
        // appending the five views to recyclerViewList again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //主线程处理UI
                initViewAndEvent();
            }
        });
    }


    /**
     * 初始化文件夹
     */
    public void initPublicFile(RefreshCallback callback) {
        // Runs on the executor thread; each step first checks whether its marker file or folder
        // exists, so later launches skip work already done.
        File file = new File(Contents.pulicZipDirPath);

        if (!file.exists()) {
            //创建多级文件夹
            file.mkdirs();
        }
        // 按路径创建文件夹
        file = new File(Contents.pulicDirPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        file = new File(Contents.pulicDirPath + "/.pulic");
        if (!file.exists()) {
            file.mkdirs();
        }

        //创建.nomedia(原因为了让图库软件扫描不到图片文件夹)
        try {
            file = new File(Contents.pulicDirPath + "/.nomedia");
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        File file1 = new File(Contents.pulicZipDirPath + Contents.publicZipFileName);
        File file2 = new File(Contents.pulicDirPath);
        // The public zip's presence on storage marks the public folder as extracted; if copying or
        // unzipping fails, the zip is deleted so the next launch tries again.
        if (!file1.exists()) {
            try {
                // 将压缩包复制到本地
                FileUtils.copyBigDataToSD(MainActivity.this, Contents.publicZipFileName, Contents.pulicZipDirPath + Contents.publicZipFileName);
                // 解压到本地文件夹
                ZipUtils.unZip(file1.getAbsolutePath(), file2.getAbsolutePath());
                // Refreshes the lists only after a fresh public extraction; the callback posts to
                // the UI thread itself.
                callback.refresh();
            } catch (Exception e) {
                Logger.i(" 文件创建异常-----> init file error!");
                file1.delete();
            }
        }

        File file3 = new File(Contents.pulicZipDirPath + Contents.hangtianZipFileName);
        File file4 = new File(Contents.pulicVarDirPath);
        //web-hangtian
        File file5 = new File(Contents.pulicVarDirPath + "/web-hangtian");
        // The web-hangtian folder is the marker here, not the zip, so a deleted folder is
        // re-extracted from assets even if the zip remains.
        if (!file5.exists()) {
            try {
                FileUtils.copyBigDataToSD(MainActivity.this, Contents.hangtianZipFileName, Contents.pulicZipDirPath + Contents.hangtianZipFileName);
                ZipUtils.unZip(file3.getAbsolutePath(), file4.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        //modelZipFilePath
        File file6 = new File(Contents.modelZipFilePath);
        //存放压缩包模型的文件夹
        if (!file6.exists()) {
            //创建文件夹
            file6.mkdir();
        }
        File file7 = new File(Contents.modelZipFilePath + Contents.tiangongZipFileName);
        File file8 = new File(Contents.modelFilePath);
        //15_tiangong1_laya
        File file9 = new File(Contents.modelFilePath + "/15_tiangong1_laya");
        //如果原数据包文件夹不存在
        if (!file9.exists()) {
            // Skipped while isDelete is true, so this model is extracted only if that flag has
            // been cleared.
            if (!isDelete) {
                try {
                    FileUtils.copyBigDataToSD(MainActivity.this, Contents.tiangongZipFileName, Contents.modelZipFilePath + Contents.tiangongZipFileName);
                    ZipUtils.unZip(file7.getAbsolutePath(), file8.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        File file10 = new File(Contents.modelZipFilePath + Contents.enzoZipFileName);
        File file11 = new File(Contents.modelFilePath + "/16_ENZO_laya");
        if (!file11.exists()) {
            if (!isDelete) {
                try {
                    FileUtils.copyBigDataToSD(MainActivity.this, Contents.enzoZipFileName, Contents.modelZipFilePath + Contents.enzoZipFileName);
                    ZipUtils.unZip(file10.getAbsolutePath(), file8.getAbsolutePath());
                    // The second point where the lists refresh, after the enzo model is unpacked
                    // into the same model folder as tiangong.
                    callback.refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        File file12 = new File(Contents.modelZipFilePath + Contents.mp3ZipFileName);
        //tiangongyihao
        File file13 = new File(Contents.butterflyMp3FilePathDir + "/tiangongyihao.mp3");

        File file14 = new File(Contents.butterflyMp3FilePathDir);

        // The tiangongyihao.mp3 file stands for the whole audio archive; if it is missing, the
        // full mp3 zip is copied and unpacked again.
        if (!file13.exists()) {
            try {
                FileUtils.copyBigDataToSD(MainActivity.this, Contents.mp3ZipFileName, Contents.modelZipFilePath + Contents.mp3ZipFileName);
                ZipUtils.unZip(file12.getAbsolutePath(), file14.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // Copied on every run with no existence check, so the asset version replaces the file
            // on storage each launch.
            FileUtils.copyBigDataToSD(MainActivity.this, "index.html", "/sdcard/alva/var/web/index.html");
        } catch (IOException e) {
            e.printStackTrace();
            Logger.i("-----> copy index.html error!");
        }
    }

    // 用于判断有没有安装app 如果没有安装清除之前还在的数据
    public void initDeleteFile() {
        String pkgName = getPackageName();
        // Built by hand from the package name; if that prefs file is missing, the launch is
        // treated as a first run and the whole /sdcard/alva/ folder is wiped.
        String prefsFile = "/data/data/" + pkgName + "/shared_prefs/" + pkgName + ".xml";
        if (!new File(prefsFile).exists()) {
            FileUtils.delFolder("/sdcard/alva/");
        }
    }

    // 用于删除左侧按钮文件夹和压缩包(用于hangtian.zip)
    public void DeleteOld() {
        String packageResourcePath = this.getFilesDir().getAbsolutePath();
        // Marker in internal storage: when it is missing, all of /sdcard/alva/ is wiped once and
        // an empty marker is written so later launches take the else branch.
        File deleteStore = new File(packageResourcePath + "/ceshi.txt");
        if (!deleteStore.exists()) {
            FileUtils.delFolder("/sdcard/alva/");
            try {
                FileOutputStream fos = new FileOutputStream(deleteStore);
                fos.close();
                Logger.e("123456", "写入txt文件" + deleteStore.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            File file3 = new File(Contents.pulicZipDirPath + Contents.hangtianZipFileName);
            File file4 = new File(Contents.pulicVarDirPath);
            //web-hangtian
            File file5 = new File(Contents.pulicVarDirPath + "/web-hangtian");
            // On every later launch where web-hangtian exists, its zip and folder are deleted and
            // extracted again from assets, so the assets copy always wins.
            if (file5.exists()) {
                try {
                    FileUtils.delFolder("/sdcard/alva/publicZipFile/web-hangtian.zip");
                    FileUtils.delFolder("/sdcard/alva/var/web-hangtian");
                    FileUtils.copyBigDataToSD(MainActivity.this, Contents.hangtianZipFileName, Contents.pulicZipDirPath + Contents.hangtianZipFileName);
                    ZipUtils.unZip(file3.getAbsolutePath(), file4.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    // declare the interface
    @FunctionalInterface
    interface RefreshCallback {
        void refresh();
    }

    public void initViewAndEvent() {
        // Each call appends all five views again; refreshView only reads indexes 0 to 4, so only
        // the first five entries are used.
        recyclerViewList.add(dinosaurList);
        recyclerViewList.add(fishList);
        recyclerViewList.add(butterflyList);
        recyclerViewList.add(fourList);
        recyclerViewList.add(fovList);

        // Extra layout space is given in pixels, so here it equals the number of models in the
        // last category from refreshView, e.g. 12 models give 12 extra pixels.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return bookList.size();
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        // Each RecyclerView gets its own manager, since one LinearLayoutManager cannot be attached
        // to two RecyclerViews at once.
        LinearLayoutManager fishLayoutManager = new LinearLayoutManager(this);
        fishLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        LinearLayoutManager dinosaurLayoutManager = new LinearLayoutManager(this);
        dinosaurLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        LinearLayoutManager fourLayoutManager = new LinearLayoutManager(this);
        fourLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        LinearLayoutManager fovLayoutManager = new LinearLayoutManager(this);
        fovLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);


        try {
            butterflyList.setLayoutManager(linearLayoutManager);
            fishList.setLayoutManager(fishLayoutManager);
            dinosaurList.setLayoutManager(dinosaurLayoutManager);
            fourList.setLayoutManager(fourLayoutManager);
            fovList.setLayoutManager(fovLayoutManager);
        } catch (Exception e) {
            // Any failure while attaching the managers closes the activity instead of showing
            // half-set-up lists.
            finish();
        }

    }

    @Override
    public void onItemClick(int position, BookBean bookBean) {
        String serverurl = Contents.getInstance().getServerUrl(getApplicationContext());
        Logger.i("-----> serverurl:" + serverurl);
        // The second argument comes from the same getToken call used with "token" in refreshView.
        String token = SharedPreferencesTool.getToken(MainActivity.this, "000000000");
        // For example, a model URL base M, id 7 and token T give
        // M?open=1&id=7&token=T&screenmode=none.
        String model_url = Contents.getInstance().getModelUrl(getApplicationContext()) + "?open=1&id=" + bookBean.getId() + "&token=" + token + "&screenmode=none";

        Intent intent1 = new Intent(MainActivity.this, CaptureActivity.class);
        // If CaptureActivity is already on the back stack, the activities above it are cleared and
        // that instance gets the new intent.
        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent1.putExtra("url", model_url);
        intent1.putExtra("introdAdo", serverurl + bookBean.getIntrodAdo());
        intent1.putExtra("mainName", bookBean.getMainName());
        intent1.putExtra("zipUri", serverurl + bookBean.getZipUri());
        intent1.putExtra("jsonUri", bookBean.getLocalPath(serverurl));
        // The cartoon zip extra is added only when the book has one; the other URL extras are the
        // server URL and a relative path joined with no separator.
        if (bookBean.getCartoonZip() != null) {
            intent1.putExtra("cartoonZip", serverurl + bookBean.getCartoonZip());
        }
        intent1.putExtra("version", bookBean.getVersion());
        intent1.putExtra("modelId", bookBean.getId());
        intent1.putExtra("subName", bookBean.getSubName());
        intent1.putExtra("ModelUri", bookBean.getModelUri());
        Logger.i("----->zipUrl", serverurl + bookBean.getZipUri());
        startActivity(intent1);
    }

    @Override
    public void onItemLongClick(int position, BookBean bookBean, int pos, List<BookBean> bookBeanList) {
        //长按
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
        View view = View.inflate(MainActivity.this, R.layout.delet_book, null);
        ImageButton ensure = view.findViewById(R.id.ensure_btn);
        ImageButton cancel = view.findViewById(R.id.cancel_btn);
        final AlertDialog dialog = alertDialog.create();
        // Local file names come from the last path segment of each URI, joined to the base folders
        // with no separator; e.g. a zipUri ending in /fish01.zip deletes folder
        // modelFilePath+"fish01" and zip modelZipFilePath+"fish01.zip".
        ensure.setOnClickListener(v -> {
            dialog.dismiss();
            tag = false;
            //需要删除的数据包文件夹 3D模型
            File deleteFile = new File(Contents.modelFilePath + bookBean.getZipUri().substring(bookBean.getZipUri().lastIndexOf("/") + 1).replace(".zip", ""));
            // 抽卡需要删除的文件夹
            File deleteCartoonFile = null;
            File deleteCartoonZip = null;
            if (bookBean.getCartoonZip() != null) {
                //需要删除的数据包文件夹 抽卡
                deleteCartoonFile = new File(Contents.modelCartoonFilePath + bookBean.getCartoonZip().substring(bookBean.getCartoonZip().lastIndexOf("/") + 1).replace(".zip", ""));
                //需要删除的数据包压缩包
                deleteCartoonZip = new File(Contents.modelZipFilePath + bookBean.getCartoonZip().substring(bookBean.getCartoonZip().lastIndexOf("/") + 1));
            }
            // 需要删除的数据包压缩包
            File deleteZip = new File(Contents.modelZipFilePath + bookBean.getZipUri().substring(bookBean.getZipUri().lastIndexOf("/") + 1));
            //需要删除的封面
            File deleteCover = new File(Contents.modelFilePath + bookBean.getCoverUri().substring(bookBean.getCoverUri().lastIndexOf("/") + 1));
            //需要删除的背景
            File deleteModelBg = new File(Contents.modelFilePath + bookBean.getModelBgUri().substring(bookBean.getModelBgUri().lastIndexOf("/") + 1));
            //需要删除的音乐文件
            File deleteIntroAdo = new File(Contents.butterflyMp3FilePathDir + bookBean.getIntrodAdo().substring(bookBean.getIntrodAdo().lastIndexOf("/") + 1));
            // The model folder, zip, cover, background and audio are deleted without checking that
            // they exist; the cartoon pair is deleted only when the book has a cartoon zip and
            // both its folder and zip exist.
            FileUtils.delFolder(deleteFile.getPath());
            //判断抽卡下的Cartoon文件夹和zip文件夹是否存在
            if (bookBean.getCartoonZip() != null && deleteCartoonZip.exists() && deleteCartoonFile.exists()) {
                FileUtils.delFolder(deleteCartoonFile.getPath());
                FileUtils.delFolder(deleteCartoonZip.getPath());
            }

            FileUtils.delFolder(deleteZip.getPath());
            FileUtils.delFolder(deleteCover.getPath());
            FileUtils.delFolder(deleteModelBg.getPath());
            FileUtils.delFolder(deleteIntroAdo.getPath());
            // Removes the book from the list the adapter received, so pos must still be valid in
            // bookBeanList when the button is pressed.
            bookBeanList.remove(pos);
            // The click already runs on the UI thread, so this reloads the book list from the
            // server before the notify below.
            runOnUiThread(() -> {
                refreshView();
            });
            // This uses the last adapter built in refreshView, which is not necessarily the row that
            // was long-pressed.
            listBookAdapter.notifyDataSetChanged();
            ToastUtil.makeText(MainActivity.this, "删除成功");
        });
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
            tag = false;
        });
        // The custom view holds the two buttons whose listeners were set above.
        dialog.setView(view);
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog is sized after show(), when its window exists, to 387 by 205
        // density-independent units converted to pixels.
        lp.width = DisplayUtil.dip2px(MainActivity.this, 387);
        lp.height = DisplayUtil.dip2px(MainActivity.this, 205);
        window.setAttributes(lp);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not close the activity; the logout dialog decides what
        // happens.
        MyDialogTool.getInstance().showLoginOut(MainActivity.this);
    }

    public void login() {
        // A new token is saved only when the server returns a non-empty one; otherwise the token
        // stored earlier stays in use.
        String deviceID = DeviceUtil.getUniquePsuedoID();
        String jwt = LoginDevice.postDeviceID(deviceID, getApplicationContext());
        if (null != jwt && !jwt.isEmpty()) {
            if (!SharedPreferencesTool.saveToken(MainActivity.this, jwt)) {
                return;
            }
        }
    }


    @SuppressLint("CheckResult")
    @OnClick(R.id.gotoCatch)
    void goCatch() {
        // Both camera and fine location must be granted to open the camera screen in capture mode;
        // if either is refused, only a toast is shown.
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION).subscribe(aBoolean -> {
            if (aBoolean) {
                Intent intent = new Intent(this, CameraActivity.class);
                intent.putExtra("type", "capture");
                startActivity(intent);
            } else {
                Toast.makeText(this, "没有相机和位置权限，请授权", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
