package fennevio.apps.undelete.ui.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.List;

import fennevio.apps.undelete.res.common.R;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.svc.ipc.FileSystemControl;
import tiny.lib.async.Diagnostics;

/**
 * Loads the rows of the folder browser's file list: each row shows the type icon, the name and
 * the size of a file at once; pictures get their thumbnail, decoded off the UI thread by the list's
 * item manager.
 */
public class BaseFileObjectLoader extends org.lucasr.smoothie.ItemLoader<FileObject, Bitmap> {
    private final Context context;

    public BaseFileObjectLoader(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * An adapter over items, whose rows are rowLayout (an image "icon", texts "name" and "size")
     * with thumbnails of thumbSize pixels at most.
     */
    public FileObjectAdapter createAdapter(Context context, List<FileObject> items, Integer rowLayout, Integer thumbSize) {
        return new FileObjectAdapter(context, items, rowLayout, thumbSize);
    }

    /** Mask bit 4 leaves rowLayout out, bit 8 thumbSize. */
    public static FileObjectAdapter createAdapter$default(BaseFileObjectLoader loader, Context context, List items, Integer rowLayout, Integer thumbSize, int mask, Object marker) {
        if ((mask & 4) != 0) {
            rowLayout = R.layout.fs_list_item;
        }
        if ((mask & 8) != 0) {
            thumbSize = (int) (48 * context.getResources().getDisplayMetrics().density);
        }
        return loader.createAdapter(context, (List<FileObject>) items, rowLayout, thumbSize);
    }

    @Override
    public FileObject getItemParams(Adapter adapter, int position) {
        return (FileObject) adapter.getItem(position);
    }

    /** The thumbnail of a picture; null for anything else or when it can't be decoded. */
    @Override
    public Bitmap loadItem(FileObject item) {
        if (item.getFileType().category != 1) {
            return null;
        }
        int size = thumbSize;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(item, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (bounds.outWidth / (options.inSampleSize * 2) >= size && bounds.outHeight / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
            return decode(item, options);
        } catch (Exception e) {
            Diagnostics.error(this, "Thumbnail of " + item.getName2(), e);
            return null;
        }
    }

    private static Bitmap decode(FileObject item, BitmapFactory.Options options) throws Exception {
        InputStream in = item.createReader((FileSystemControl) null);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    @Override
    public void displayItem(View itemView, Bitmap result, boolean fromMemory) {
        ((ImageView) itemView.findViewById(R.id.icon)).setImageBitmap(result);
    }

    private int thumbSize = 96;

    /** The rows of a folder listing, in the order added. */
    public final class FileObjectAdapter extends ArrayAdapter<FileObject> {
        private final int rowLayout;

        FileObjectAdapter(Context context, List<FileObject> items, int rowLayout, int thumbSize) {
            super(context, rowLayout, items);
            this.rowLayout = rowLayout;
            BaseFileObjectLoader.this.thumbSize = thumbSize;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
            FileObject item = getItem(position);
            ((TextView) row.findViewById(R.id.name)).setText(item.getName2());
            TextView size = (TextView) row.findViewById(R.id.size);
            if (item.getFileType() == FileType.FOLDER) {
                size.setText("");
            } else {
                size.setText(Formatter.formatFileSize(getContext(), item.getSize2()));
            }
            ((ImageView) row.findViewById(R.id.icon)).setImageResource(item.getFileType().thumbResId);
            return row;
        }
    }
}
