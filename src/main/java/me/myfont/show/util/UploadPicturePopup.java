/*
 * Shows a full-screen popup offering to take a photo or pick one from an album, and starts the
 * matching Activity for a result. The popup and the camera's output file live in static fields
 * shared with the button listeners, and a new popup replaces the previous reference. The camera
 * returns with request code 101, the album with 102.
 */
package me.myfont.show.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.myfont.show.R;
import me.myfont.show.config.StoragePaths;
import me.myfont.show.ui.expression.AlbumsActivity;

public class UploadPicturePopup {
    /**
     * Points at the most recently shown popup; every listener dismisses through this field, so
     * they act on the latest popup.
     */
    public static PopupWindow popupWindow;
    /**
     * Set only by openCamera to the file the camera app is asked to write, and kept until the next
     * camera launch.
     */
    public static File imageFile;

    /**
     * 上传图片（拍照、从相册选择）
     */
    public static void showUploadPicturePopup(int layotId, final Activity activity) {
        LayoutInflater menuInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = menuInflater.inflate(R.layout.upload_picture_dialog, null);
        // -1 is MATCH_PARENT for width and height, so the popup covers the screen and its empty
        // area can catch taps.
        popupWindow = new PopupWindow(view, -1, -1, true);
        Button btn_takephoto = (Button) view.findViewById(R.id.camerabtn);
        Button btn_fromphoto = (Button) view.findViewById(R.id.albumbtn);
        Button btn_cancel = (Button) view.findViewById(R.id.cancelbtn);

        popupWindow.setFocusable(true);
        popupWindow.showAtLocation((View) activity.findViewById(layotId), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        btn_takephoto.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCamera(activity);
                        // The popup closes after the launch attempt, even when openCamera only
                        // shows a toast.
                        popupWindow.dismiss();
                    }
                }
        );
        btn_fromphoto.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAlbum(activity);
                        popupWindow.dismiss();
                    }
                }
        );
        btn_cancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                }
        );
        view.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        LinearLayout selectLayout = (LinearLayout) view.findViewById(R.id.select_layout);
                        // A touch released above the top of select_layout closes the popup; 100
                        // pixels is used when that layout is missing.
                        int height = 100;
                        if (selectLayout != null) {
                            height = selectLayout.getTop();
                        }

                        int y = (int) event.getY();
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (y < height) {
                                popupWindow.dismiss();
                            }
                        }
                        // Returning true consumes every touch on the popup's root view, not just
                        // the ones that dismiss it.
                        return true;
                    }
                }
        );
    }

    /**
     * 打开照相机
     */
    private static void openCamera(Activity activity) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { //判断内存卡是否可用，可用的话就进行存储操作
            //存放路径
            File dir = new File(StoragePaths.pictureCreateDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // The hh field is the 12-hour clock, so a photo taken at 14:05:09 gets 02-05-09 as the
            // time part of its name.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss");
            Date d = new Date(System.currentTimeMillis());
            String date = simpleDateFormat.format(d);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); //照相返回
            //文件名为时间.jpg
            imageFile = new File(dir, date + ".jpg");
            // The camera app is told to write the full image to imageFile through a file URI.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
            // Request code 101 lets the Activity's result handler tell a camera return from an
            // album return, which uses 102.
            activity.startActivityForResult(intent, 101);
        } else {
            ToastUtils.show(activity, "无法保存上传的头像，请检查SD卡是否挂载");
        }

    }


    /**
     * 打开相册
     */
    private static void openAlbum(Activity activity) {
        Intent intent = new Intent(activity, AlbumsActivity.class);
        intent.putExtra("startType", 1);
        activity.startActivityForResult(intent, 102);
    }
}
