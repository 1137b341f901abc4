/*
 * Previews a font file opened through an intent URI by showing sample text in the system default
 * typeface next to the chosen font, along with the font's name and size in KB. loadFontFile must
 * run before initViews because it fills previewTypeface, fontName and fontSizeKb. Tapping "use"
 * shows a blocking progress dialog. A worker thread then records the target path in ShowConfig and
 * copies the file into StoragePaths.localFontDir. Back on the UI thread, it opens SplashActivity
 * when ShowConfig reports a version upgrade, or MainActivity otherwise.
 */
package me.myfont.show.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

import me.myfont.show.R;
import me.myfont.show.config.StoragePaths;
import me.myfont.show.util.FileUtil;
import me.myfont.show.util.FontNameTable;
import me.myfont.show.util.Logger;
import me.myfont.show.util.ShowConfig;

/**
 * 字体预览界面
 */
public class FontPreviewActivity extends BaseActivity implements View.OnClickListener {

    private Typeface previewTypeface;
    private String fontPath;
    private String fontName;
    private ProgressDialog loadingDialog;
    /**
     * File length in whole KB, truncated.
     */
    private long fontSizeKb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadFontFile();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FontPreviewActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FontPreviewActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog may still be showing if the activity is destroyed while the copy is running.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void loadFontFile() {
        // Only the path part of the data URI is used, so the URI is expected to point at a local
        // file.
        fontPath = getIntent().getData().getPath();
        Logger.info(FontPreviewActivity.class.getSimpleName(), "fontFilePath=" + fontPath);
        // This is a plain case-sensitive suffix test on the path: "a.ttf" and "a.OTF" pass, but
        // "a.Ttf" is rejected.
        if (!fontPath.endsWith("ttf") && !fontPath.endsWith("TTF") && !fontPath.endsWith("otf")
                && !fontPath.endsWith("OTF")) {
            Toast.makeText(this, R.string.not_support_type, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        File fontFile = new File(fontPath);
        if (!fontFile.exists()) {
            Toast.makeText(this, "没有找到字体文件", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // A font file the system cannot parse surfaces as a RuntimeException, which is reported
        // like a missing file.
        try {
            previewTypeface = Typeface.createFromFile(fontPath);
        } catch (RuntimeException re) {
            Logger.error(FontPreviewActivity.class.getSimpleName(),
                    "get typeface error ,createFromFile fail :" + re.getMessage());
            Toast.makeText(this, "没有找到字体文件", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Falls back to the default typeface so the "after" samples still render.
        if (previewTypeface == null) {
            previewTypeface = Typeface.DEFAULT;
            Logger.error(FontPreviewActivity.class.getSimpleName(),
                    "get typeface error ,use system default!");
        }

        // If reading the name table fails, fontName stays null and is passed to the name label's
        // format string as null.
        FontNameTable ttfParser = new FontNameTable();
        try {
            ttfParser.loadFile(fontPath);
            fontName = ttfParser.getFontName();
        } catch (IOException ie) {
            ie.printStackTrace();
            Logger.error(FontPreviewActivity.class.getSimpleName(), "TTFParser error !");
        }

        // Example: 1500 bytes / 1024 gives 1; files under 1024 bytes show 0.
        fontSizeKb = fontFile.length() / 1024;
    }

    private void initViews() {

        setContentView(R.layout.activity_font_preview);

        ImageView backImageView = (ImageView) findViewById(R.id.activity_font_preview_back_iv);
        backImageView.setOnClickListener(this);

        TextView engFontBeforeTextView = (TextView) findViewById(R.id.activity_font_preview_english_font_before_show_tv);
        engFontBeforeTextView.setTypeface(Typeface.DEFAULT);

        TextView chineseFontBeforeTextView = (TextView) findViewById(R.id.activity_font_preview_chinese_font_before_show_tv);
        chineseFontBeforeTextView.setTypeface(Typeface.DEFAULT);

        TextView engFontAfterTextView = (TextView) findViewById(R.id.activity_font_preview_english_font_after_show_tv);
        engFontAfterTextView.setTypeface(previewTypeface);

        TextView chineseFontAfterTextView = (TextView) findViewById(R.id.activity_font_preview_chinese_font_after_show_tv);
        chineseFontAfterTextView.setTypeface(previewTypeface);

        TextView fontNameTextView = (TextView) findViewById(R.id.activity_font_preview_font_name_tv);
        fontNameTextView.setText(getString(R.string.preview_font_name, fontName));

        TextView fontSizeTextView = (TextView) findViewById(R.id.activity_font_preview_font_size_tv);
        fontSizeTextView.setText(getString(R.string.preview_font_size, "" + (int) fontSizeKb));

        TextView useTextView = (TextView) findViewById(R.id.activity_font_preview_use_tv);
        useTextView.setOnClickListener(this);

    }

    /**
     * Runs on the worker thread before the copy, so the config points at the target path and
     * enables preview display before the file exists there.
     */
    private void saveFontPath(String savePath) {
        ShowConfig showConfig = new ShowConfig(this);
        showConfig.setPreviewFontPath(savePath);
        showConfig.setPreviewFontShowStatus(true);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.activity_font_preview_back_iv:
                finish();
                break;
            case R.id.activity_font_preview_use_tv:

                // Making the dialog non-cancelable keeps the user from acting until the UI-thread
                // callback dismisses it.
                loadingDialog = new ProgressDialog(FontPreviewActivity.this);
                loadingDialog.setCancelable(false);
                loadingDialog.setMessage(getString(R.string.picture_downloading));
                loadingDialog.show();

                new Thread() {
                    @Override
                    public void run() {
                        // Takes the text after the last '/': "/sdcard/Fonts/a.ttf" gives "a.ttf".
                        // With no '/', lastIndexOf returns -1 and the whole path is kept.
                        String fileName = fontPath.substring(fontPath.lastIndexOf("/") + 1,
                                fontPath.length());
                        final String newPath = StoragePaths.localFontDir + fileName;
                        Logger.info(FontPreviewActivity.class.getSimpleName(), "copy to newPath="
                                + newPath);
                        // 保存字体信息
                        saveFontPath(newPath);

                        FileUtil.prepareFile(newPath);
                        // When the font already sits at the target path, the copy is skipped.
                        if (!fontPath.equals(newPath)) {
                            FileUtil.copyFile(fontPath, newPath);
                        }
                        // 根据版本升级情况打开启动页或主界面
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();

                                ShowConfig showConfig = new ShowConfig(FontPreviewActivity.this);
                                // Both branches finish this activity so back navigation does not
                                // return to the preview.
                                if (showConfig.hasVersionUpgrade()) {
                                    Intent intent = new Intent(FontPreviewActivity.this,
                                            SplashActivity.class);
                                    startActivity(intent);
                                    finish();

                                } else {
                                    Intent intent = new Intent(FontPreviewActivity.this,
                                            MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        });
                    }
                }.start();
                break;
        }
    }
}
