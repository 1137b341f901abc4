// Stand-in for GalleryFinal's PhotoListAdapter (not served): a grid adapter of square photo
// thumbnails, loaded through the configured ImageLoader (or BitmapFactory without one); selected
// photos get the theme's tint.
package cn.finalteam.galleryfinal.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.List;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.galleryfinal.widget.GFImageView;

public class PhotoListAdapter extends BaseAdapter {

    private static final int DEFAULT_COLUMNS = 3;

    private final Activity activity;
    private final List<PhotoInfo> list;
    private final List<PhotoInfo> selectList;
    private final int screenWidth;
    private final Drawable defaultDrawable = new ColorDrawable(0xFFE0E0E0);
    private AbsListView scrollHost;

    public PhotoListAdapter(Activity activity, List<PhotoInfo> list, List<PhotoInfo> selectList,
                            int screenWidth) {
        this.activity = activity;
        this.list = list;
        this.selectList = selectList;
        this.screenWidth = screenWidth;
        CoreConfig config = GalleryFinal.getCoreConfig();
        if (config != null && config.getPauseOnScrollListener() != null) {
            config.getPauseOnScrollListener().setActivity(activity);
        }
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public PhotoInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        attachScrollListener(parent);
        // The cell width here follows the grid's own column count, or 3 when that is unknown,
        // where the library's adapter always uses a third of the screen width; for example, 1080
        // px over 4 columns gives 270 px cells.
        int rowWidth = screenWidth / columnsOf(parent);
        GFImageView imageView;
        if (convertView instanceof GFImageView) {
            imageView = (GFImageView) convertView;
        } else {
            imageView = new GFImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        imageView.setLayoutParams(new AbsListView.LayoutParams(rowWidth, rowWidth));

        PhotoInfo photo = getItem(position);
        String path = photo.getPhotoPath();
        CoreConfig config = GalleryFinal.getCoreConfig();
        // Without a configured ImageLoader, this stub decodes the file itself with BitmapFactory,
        // shrinking it by powers of two, instead of always going through the app's loader as the
        // library's adapter does.
        if (config != null && config.getImageLoader() != null) {
            config.getImageLoader().displayImage(activity, path, imageView, defaultDrawable, rowWidth, rowWidth);
        } else {
            Bitmap bitmap = path == null ? null : decodeThumbnail(path, rowWidth);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageDrawable(defaultDrawable);
            }
        }

        if (isSelected(path)) {
            ThemeConfig theme = config == null ? ThemeConfig.DEFAULT : config.getThemeConfig();
            imageView.setColorFilter(theme.getCheckSelectedColor());
        } else {
            imageView.clearColorFilter();
        }
        return imageView;
    }

    private int columnsOf(ViewGroup parent) {
        if (parent instanceof GridView && ((GridView) parent).getNumColumns() > 0) {
            return ((GridView) parent).getNumColumns();
        }
        return DEFAULT_COLUMNS;
    }

    // The grid's scroll states drive the configured PauseOnScrollListener.
    private void attachScrollListener(ViewGroup parent) {
        CoreConfig config = GalleryFinal.getCoreConfig();
        if (parent == scrollHost || !(parent instanceof AbsListView)
                || config == null || config.getPauseOnScrollListener() == null) {
            return;
        }
        scrollHost = (AbsListView) parent;
        scrollHost.setOnScrollListener(config.getPauseOnScrollListener());
    }

    private boolean isSelected(String path) {
        if (selectList == null || path == null) {
            return false;
        }
        for (PhotoInfo info : selectList) {
            if (path.equals(info.getPhotoPath())) {
                return true;
            }
        }
        return false;
    }

    private static Bitmap decodeThumbnail(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (size > 0 && options.outWidth / (sampleSize * 2) >= size
                && options.outHeight / (sampleSize * 2) >= size) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
