/*
 * Shows the photos of the first folder that GalleryFinal's PhotoTools returns in a grid, and sends
 * a tapped photo or a new camera shot to the crop screen, then returns the cropped file's path to
 * the caller. onCreate builds the views and then configures GalleryFinal, which also opens its
 * single-select gallery with galleryCallback. It then creates the grid adapter and checks
 * read-storage permission. Once permission is held, a background thread fills photoList and a
 * delayed Handler message refreshes the grid on the main thread. Each crop launch stores its
 * target in cropOutputFile, and a result with request code 6709 hands that path back with
 * RESULT_OK.
 */
package me.myfont.show.ui.expression;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.utils.Utils;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.PauseOnScrollListener;
import cn.finalteam.galleryfinal.model.PhotoFolderInfo;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.galleryfinal.widget.GFImageView;
import cn.finalteam.toolsfinal.io.FileUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.myfont.show.R;
import me.myfont.show.config.StoragePaths;
import me.myfont.show.ui.BaseActivity;
import me.myfont.show.util.BitmapUtils2;
import me.myfont.show.util.DensityUtil2;
import me.myfont.show.util.FileUtil;
import me.myfont.show.util.Logger;
import me.myfont.show.util.ToastUtils;
import me.myfont.show.view.imagecrop.ImageCropBuilder;

public class AlbumsActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Request code given to GalleryFinal.openGallerySingle; onActivityResult never handles it.
     */
    private final int galleryRequestCode = 1001;
    /**
     * Message code that the loader thread posts to handler to refresh the grid on the main thread.
     */
    private final int refreshMessageWhat = 1002;
    /**
     * One list shared by FunctionConfig, the adapter and PhotoTools; cropPhoto clears it and adds
     * the tapped photo, so after a tap it holds exactly that photo.
     */
    private List<PhotoInfo> selectedPhotos = new ArrayList<PhotoInfo>();
    /**
     * Placeholder width: initGalleryConfig replaces it with the real screen width before initData
     * passes it to the adapter.
     */
    protected int screenWidth = 720;
    protected int cropHeight = 1280;

    // 启动方式
    private int startType = 0;
    public static final int START_TYPE_PICK = 1;
    public static final int START_TYPE_AVATAR = 2;

    private RelativeLayout backLayout;//返回
    private RelativeLayout rightTitleLayout;
    private GridView photoGridView;
    private ImageView emptyView;
    private TextView rightTitleText;//标题右侧
    /**
     * Draws photoList and marks entries in selectedPhotos; it only shows new data after handler
     * calls notifyDataSetChanged.
     */
    private cn.finalteam.galleryfinal.adapter.PhotoListAdapter photoAdapter;
    private File cacheDir;
    private List<PhotoFolderInfo> folderList;
    private List<PhotoInfo> photoList;
    /**
     * Target of the crop screen currently running; each crop launch overwrites it, and the 6709
     * result returns its path.
     */
    private File cropOutputFile;
    /**
     * Path the camera was told to write to through EXTRA_OUTPUT; used when the camera's result
     * intent carries neither a Uri nor a thumbnail.
     */
    private File cameraOutputFile;
    public static final int REQUEST_CAMERA = 101;//拍照
    private String tempPath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target after the activity is recreated while the camera app is in
        // front; without it, the no-data branch of onActivityResult would have no file to crop.
        if (savedInstanceState != null && savedInstanceState.getString("cameraOutputFile") != null) {
            cameraOutputFile = new File(savedInstanceState.getString("cameraOutputFile"));
        }
        setContentView(R.layout.activity_albums);
        // Order matters: views must exist before initData builds the adapter and starts loading,
        // and listeners are bound last onto those views.
        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraOutputFile != null) {
            // Saved under the same key that onCreate reads back.
            outState.putString("cameraOutputFile", cameraOutputFile.getPath());
        }
    }

    private void bindListeners() {
        photoGridView.setOnItemClickListener(this);
        backLayout.setOnClickListener(this);
        rightTitleLayout.setOnClickListener(this);
    }

    private void initData() {

        folderList = new ArrayList<>();
        photoList = new ArrayList<>();
        // Creates the picture-edit directory that cropPhoto writes its output into.
        ensureCacheDir();
        // Runs before the adapter is built because it is where screenWidth gets the real screen
        // width.
        initGalleryConfig();
        photoAdapter = new cn.finalteam.galleryfinal.adapter.PhotoListAdapter(this, photoList, selectedPhotos, screenWidth);
        photoGridView.setAdapter(photoAdapter);
        //此处判断权限
        requestStoragePermission();
    }

    private void initViews() {
        startType = getIntent().getIntExtra("startType", 0);
        backLayout = (RelativeLayout) findViewById(R.id.head_mine_back_rl);
        rightTitleLayout = (RelativeLayout) findViewById(R.id.head_mine_title_right_rl);
        rightTitleText = (TextView) findViewById(R.id.head_mine_title_right_tv);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightTitleText.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        rightTitleText.setLayoutParams(layoutParams);
        rightTitleText.setBackgroundResource(R.drawable.albums_camera_bg);
        // Pick mode hides the camera button; every other start type, including the default 0,
        // shows it.
        if (startType == START_TYPE_PICK) {
            rightTitleText.setVisibility(View.GONE);
        } else {
            rightTitleText.setVisibility(View.VISIBLE);
        }
        photoGridView = (GridView) findViewById(R.id.gv_photo_list);
        emptyView = (ImageView) findViewById(R.id.iv_empty_view);
        TextView titleText = (TextView) findViewById(R.id.head_mine_title_rl);
        String title = getBaseContext().getResources().getString(R.string.photo_album);
        titleText.setText(title);
    }

    private void ensureCacheDir() {
        // Created lazily and kept, so repeated calls only re-create a directory that has been
        // deleted.
        if (cacheDir == null) {
            cacheDir = new File(StoragePaths.pictureEditDir);
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    private void initGalleryConfig() {
        //配置功能
        FunctionConfig.Builder functionBuilder = new FunctionConfig.Builder();
        functionBuilder.setSelected(selectedPhotos);
        functionBuilder.setEnableEdit(true);
        functionBuilder.setEnableCrop(true);
        functionBuilder.setCropReplaceSource(false);
        functionBuilder.setForceCrop(true);
        FunctionConfig functionConfig = functionBuilder.build();
        //配置Gallery
        GlideImageLoader imageLoader = new GlideImageLoader();
        // Arguments are pauseOnScroll = false and pauseOnFling = true, so Glide requests pause
        // only during a fling.
        GlideLifecycleCallback lifecycleCallback = new GlideLifecycleCallback(false, true);
        ThemeConfig themeConfig = ThemeConfig.DEFAULT;

        CoreConfig coreConfig = new CoreConfig.Builder(this, imageLoader, themeConfig)
                .setFunctionConfig(functionConfig)
                .setPauseOnScrollListener(lifecycleCallback)
                .build();
        //初始化组件
        cn.finalteam.galleryfinal.GalleryFinal.init(coreConfig);
        // Opens GalleryFinal's own single-photo gallery with galleryCallback; only its failure
        // path has an effect, a toast.
        cn.finalteam.galleryfinal.GalleryFinal.openGallerySingle(galleryRequestCode, functionConfig, galleryCallback);
        screenWidth = DensityUtil2.getScreenSize(this).x;
    }

    /**
     * Passed to GalleryFinal as its scroll listener; it maps pause and resume onto Glide's request
     * queue for this activity.
     */
    class GlideLifecycleCallback extends PauseOnScrollListener {

        GlideLifecycleCallback(boolean pauseOnScroll, boolean pauseOnFling) {
            super(pauseOnScroll, pauseOnFling);
        }

        @Override
        public void resume() {
            Glide.with(getActivity()).resumeRequests();
        }

        @Override
        public void pause() {
            Glide.with(getActivity()).pauseRequests();
        }

    }

    /**
     * GalleryFinal image loader backed by Glide; paths are local files.
     */
    class GlideImageLoader implements ImageLoader {

        private static final long serialVersionUID = -7841470493976646345L;

        @Override
        public void displayImage(Activity activity, String path, GFImageView imageView,
                                 Drawable defaultDrawable, int width, int height) {
            Glide.with(activity).load("file://" + path).dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(defaultDrawable)
                    .into(imageView);
        }

        @Override
        public void clearMemoryCache() {

        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Logger.debug("onItemClick", "onItemClick -- >");
        cropPhoto(view, position);
    }

    private void cropPhoto(View view, int position) {
        // position indexes photoList directly, which holds because photoList is the list the
        // adapter was given.
        PhotoInfo photoInfo = photoList.get(position);
        selectedPhotos.clear();
        selectedPhotos.add(photoInfo);

        // The file extension decides both the output name and whether cropping starts; for
        // "/x/a.JPG" it is "JPG", which passes the case-insensitive test below.
        String format = cn.finalteam.toolsfinal.io.FilenameUtils.getExtension(photoInfo.getPhotoPath());
        long time = System.currentTimeMillis();
        // Output is the name from Utils.getFileName, then the current millis, then "_crop." and
        // the source extension, placed in cacheDir; the timestamp keeps repeated crops of one
        // photo apart.
        cropOutputFile = new File(cacheDir, Utils.getFileName(photoInfo.getPhotoPath())
                + "_" + time + "_crop." + format);

        FileUtils.mkdirs(cropOutputFile.getParentFile());

        if (cn.finalteam.galleryfinal.GalleryFinal.getFunctionConfig().isCrop()) {
            // Files with other extensions (for example gif) start nothing, and the tap has no
            // visible effect.
            if (format.equalsIgnoreCase("png") || format.equalsIgnoreCase("jpg") || format.equalsIgnoreCase("jpeg")) {
                ImageCropBuilder cropBuilder = new ImageCropBuilder(Uri.fromFile(new File(photoInfo.getPhotoPath())));
                if (startType == START_TYPE_AVATAR) {
                    // Avatar mode passes 2 to setFrom; CropImageActivity uses the wallpaper layout
                    // when its "from" extra is 2.
                    cropBuilder = cropBuilder.setFrom(2);
                }
                // Gallery picks are capped at 1080 max width, while the camera paths below use
                // 2440.
                cropBuilder.setOutput(Uri.fromFile(cropOutputFile)).setMaxWidth(1080).start(this);
                Logger.debug("toPhotoEdit", "toPhotoEdit -- >");
            }
        }
    }

    @Override
    public void onClick(View v) {
        HashMap<String, String> map = new HashMap<String, String>();
        switch (v.getId()) {
            case R.id.head_mine_back_rl:
                finish();
                break;
            case R.id.head_mine_title_right_rl:
                // Analytics event recorded before the camera opens.
                map.put("on_click", "照相button");
                MobclickAgent.onEvent(this, "expression_function", map);
                launchCamera();
                break;
            default:
                break;
        }
    }

    private void launchCamera() {
        // Name is "albums" plus the current millis, so each shot gets a new file in the camera
        // directory.
        String fileName = "albums" + System.currentTimeMillis() + ".jpg";
        //这个是把图片保存到这个地址路径里面 截取图片需要从本地得到
        FileUtil.makeDirs(StoragePaths.cameraDir);
        String picPath = StoragePaths.cameraDir + File.separator + fileName;
        cameraOutputFile = new File(picPath);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定照相保存路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraOutputFile));
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);//1 = high quality
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results of any request are ignored, so no result is set and the
        // activity stays open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    // 如果是直接从相机获取
                    if (!Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        Logger.info("TestFile",
                                "SD card is not avaiable/writeable right now.");
                        return;
                    }
                    // A camera app can answer with a content Uri, with a thumbnail Bitmap under
                    // "data", or with neither, in which case the file written to EXTRA_OUTPUT is
                    // used.
                    if (data != null && (data.getData() != null
                            || (data.getExtras() != null && data.getExtras().get("data") != null))) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            // Content-Uri route: resolve the file path, rotate if needed, and then
                            // save and crop.
                            decodeImageUri(uri);
                        } else {
                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                //如果根据文件系统没有对应的图片文件的话，直接拿图片的像素数据保存成文件。
                                Bitmap bitmap = (Bitmap) extras.get("data");
                                if (bitmap != null) {
                                    String fileName = "albums" + System.currentTimeMillis() + ".jpg";
                                    FileUtil.makeDirs(StoragePaths.cameraDir);
                                    String picPath = StoragePaths.cameraDir + File.separator + fileName;
                                    File mCurrentPhotoFile = new File(picPath);
                                    // Saves the thumbnail before scanning and cropping, because
                                    // the crop screen reads from a file Uri.
                                    BitmapUtils2.savePngFile(bitmap, mCurrentPhotoFile);
                                    //扫描相册
                                    scanMediaFile(picPath);
                                    cropImageFile(mCurrentPhotoFile);
                                }
                            }
                        }


                    } else {
                        FileUtil.makeDirs(StoragePaths.pictureEditDir);
                        String picPath = StoragePaths.pictureEditDir;
                        String bitmapName = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA))
                                + "_rop..jpg";
                        cropOutputFile = new File(picPath, bitmapName);
                        // The photo is on disk only at cameraOutputFile; scanning it makes it
                        // visible to the media store before the crop starts.
                        scanMediaFile(cameraOutputFile.getPath());
                        Uri originalUri = Uri.fromFile(cameraOutputFile);
                        ImageCropBuilder cropBuilder = new ImageCropBuilder(originalUri);
                        cropBuilder.setOutput(Uri.fromFile(cropOutputFile)).setMaxWidth(2440).start(this);
                    }
                    break;
                // Treated as the crop screen's result: it returns the last cropOutputFile path to
                // the caller and closes this screen.
                case 6709:
                    Intent intent = new Intent();
                    intent.putExtra("cropImagePath", cropOutputFile.getPath());
                    setResult(Activity.RESULT_OK, intent);
                    this.finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Broadcasts a media-scan request for the path so the new file appears in the device gallery.
     */
    private void scanMediaFile(String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.parse("file://" + path);
        intent.setData(uri);
        sendBroadcast(intent);
    }

    private void handleCaptureIntent(Intent data) {
        // 使用相机返回的缩略图数据
        Bitmap bitmap = (Bitmap) (data.getExtras().get("data"));
        String bitmapName = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
        saveBitmapAndCrop(bitmap);
    }

    /**
     * Same as the no-data camera branch without the scan: it crops an existing file into a
     * timestamped file in the picture-edit directory.
     */
    private void cropImageFile(File mCurrentFile) {
        FileUtil.makeDirs(StoragePaths.pictureEditDir);
        String picPath = StoragePaths.pictureEditDir;
        String bitmapName = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + "_rop..jpg";
        cropOutputFile = new File(picPath, bitmapName);
        Uri originalUri = Uri.fromFile(mCurrentFile);
        ImageCropBuilder cropBuilder = new ImageCropBuilder(originalUri);
        cropBuilder.setOutput(Uri.fromFile(cropOutputFile)).setMaxWidth(2440).start(this);
    }

    /**
     * Writes the bitmap to a new "albums<millis>.jpg" in the picture-edit directory, then crops
     * that file into a separate timestamped output; the two names differ so the crop does not
     * overwrite its source.
     */
    private void saveBitmapAndCrop(Bitmap bitmap) {
        String fileName;
        String picPath;
        String bitmapName;
        fileName = "albums" + System.currentTimeMillis() + ".jpg";
        FileUtil.makeDirs(StoragePaths.pictureEditDir);
        picPath = StoragePaths.pictureEditDir + File.separator + fileName;
        File mCurrentPhotoFile = new File(picPath);
        BitmapUtils2.savePngFile(bitmap, mCurrentPhotoFile);
        picPath = StoragePaths.pictureEditDir;
        //截取的路径和名称不同
        bitmapName = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + "_rop..jpg";
        cropOutputFile = new File(picPath, bitmapName);
        Uri originalUri = Uri.fromFile(mCurrentPhotoFile);
        ImageCropBuilder cropBuilder = new ImageCropBuilder(originalUri);
        cropBuilder.setOutput(Uri.fromFile(cropOutputFile)).setMaxWidth(2440).start(this);
    }

    /**
     * Passed to openGallerySingle; successes are ignored and failures are shown as a toast.
     */
    private cn.finalteam.galleryfinal.GalleryFinal.OnHanlderResultCallback galleryCallback = new cn.finalteam.galleryfinal.GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
        }

        @Override
        public void onHanlderFailure(int requestCode, String erroMsg) {
            ToastUtils.show(AlbumsActivity.this, erroMsg);
        }
    };

    /**
     * The annotation marks this as the method to re-run when request 2001 is granted.
     */
    @cn.finalteam.galleryfinal.permission.AfterPermissionGranted(value = 2001)
    private void requestStoragePermission() {
        if (cn.finalteam.galleryfinal.permission.EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Loading starts only while read permission is held; otherwise the grid stays empty
            // until the permission result calls back.
            loadPhotos();
        } else {
            cn.finalteam.galleryfinal.permission.EasyPermissions.requestPermissions(this, getString(R.string.permissions_tips_gallery), 2001,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
        }
    }

    /** A granted storage permission runs the @AfterPermissionGranted(2001) method again. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks only the first result, which is enough because only READ_EXTERNAL_STORAGE is
        // requested.
        if (requestCode == 2001 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
        }
    }

    private void loadPhotos() {
        // Folder scanning runs off the main thread; the grid is told about the new contents only
        // through handler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<PhotoFolderInfo> tmpFolderList = cn.finalteam.galleryfinal.utils.PhotoTools.getAllPhotoFolder(AlbumsActivity.this, selectedPhotos);
                // Cleared before refilling, so a second load replaces the list instead of
                // appending to it.
                photoList.clear();
                // An empty folder list, or a first folder with a null photo list, leaves photoList
                // empty, and the empty view is then shown.
                if (tmpFolderList.size() > 0 && tmpFolderList.get(0).getPhotoList() != null) {
                    photoList.addAll(tmpFolderList.get(0).getPhotoList());
                }
                notifyPhotosLoaded();
            }
        }.start();
    }

    private void notifyPhotosLoaded() {
        // 延时100ms后在主线程刷新列表
        handler.sendEmptyMessageDelayed(refreshMessageWhat, 100);
    }

    /**
     * Created on the main thread, so handleMessage runs there and may touch the adapter and the
     * views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == refreshMessageWhat) {
                photoAdapter.notifyDataSetChanged();
                photoGridView.setEnabled(true);
                // The empty view is attached only after a load, so the empty image is not shown
                // before photos have been read.
                photoGridView.setEmptyView(emptyView);
            }
        }
    };
    /**
     * Resolves a content Uri to a file path and a stored orientation through the media store, and
     * does nothing if the query returns no cursor or no row.
     */
    private void decodeImageUri(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            // Assumes both columns exist; a missing column makes getString fail.
            if (!cursor.moveToFirst()) {
                cursor.close();
                return;
            }
            // Both values are read before the cursor is closed, because they cannot be read after
            // it.
            String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            String orientation = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
            cursor.close();
            if (filePath != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                int rotation = 0;
                // The orientation string is read as degrees: "90" rotates by 90, while null or ""
                // gives 0 and the bitmap is kept as decoded.
                if (orientation != null && !"".equals(orientation)) {
                    rotation = Integer.parseInt(orientation);
                }
                if (rotation != 0 && bitmap != null) {
                    Matrix matrix = new Matrix();
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    matrix.setRotate(rotation);
                    // createBitmap with the rotate matrix swaps width and height for 90 and 270
                    // degrees; the filter flag smooths the resampled pixels.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
                }
                // Reached even when decodeFile returned null; the null bitmap is passed through to
                // saveBitmapAndCrop as it is.
                saveBitmapAndCrop(bitmap);
            }
        }
    }

}
