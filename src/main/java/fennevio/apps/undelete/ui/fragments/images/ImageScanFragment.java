/*
 * The fragment runs the scan as a job started in onViewCreated, while three UI-thread structures
 * back the grid: images, the chosen set and the thumbnail cache. search runs off the UI thread and
 * posts each picture it finds to the UI thread, so images only changes there. toggle flips a
 * picture in chosen and registers the action-mode handlers with the host; the destroy handler
 * empties chosen and drops entries whose files are gone. Thumbnails are decoded on the fragment's
 * executor but stored and shown only from the UI thread.
 */
package fennevio.apps.undelete.ui.fragments.images;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v7.view.ActionMode;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import fennevio.apps.image.recovery.R;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.LocalFileObject;
import fennevio.apps.undelete.ui.ImageScanActivity;
import fennevio.apps.undelete.ui.base.JobFragment;
import fennevio.apps.undelete.ui.base.NotifyMode;
import fennevio.apps.undelete.ui.base.TaskState;
import fennevio.apps.undelete.util.ImageUtils;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;

import tiny.lib.async.Async;
import tiny.lib.misc.annotation.ClassName;
import tiny.lib.threads.DialogBuilders;

/**
 * The image scan without root: walks every readable folder of the host's volume (the external
 * storage), hidden ones such as ".thumbnails" included, and lists each file whose name gives an
 * image type as a LocalFileObject with its thumbnail. Tapping pictures chooses them; the action
 * mode hands the chosen ones to the host's restore, export or purge.
 */
@ClassName(name = "R.layout.fragment_image_scan")
public final class ImageScanFragment extends JobFragment {
    /**
     * Only the UI thread changes this list, in the order search finds files; grid positions index
     * straight into it.
     */
    private final List<LocalFileObject> images = new ArrayList<>();
    /**
     * A LinkedHashSet keeps the order in which pictures were tapped, so the list passed to
     * restore, export or purge follows that order.
     */
    private final Set<LocalFileObject> chosen = new LinkedHashSet<>();
    /**
     * LruCache with the default sizeOf counts entries, not bytes, so at most 256 bitmaps are kept
     * whatever their size.
     */
    private final LruCache<LocalFileObject, Bitmap> thumbnails = new LruCache<>(256);
    private final ImagesAdapter adapter = new ImagesAdapter();
    private TextView foundText;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        foundText = (TextView) view.findViewById(R.id.imagesFound);
        GridView grid = (GridView) view.findViewById(R.id.imagesView);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, row, position, id) -> toggle(adapter.getItem(position)));
        // Shows the count before the scan adds anything: zero on a fresh fragment.
        showCount();
        // The job reads its strings through the application context, which outlives the activity.
        final Context context = getActivity().getApplicationContext();
        // The cast means this fragment only works inside ImageScanActivity.
        final File root = new File(((ImageScanActivity) getActivity()).getVolume().getPath());
        launchJob(job -> {
            // While the user is away the scan shows in a notification whose Pause/Resume reach
            // the job through UndeleteService.
            job.setNotificationBlock(notification -> {
                // All three states are turned on, and each gets its own builder setup below.
                notification.setMode(NotifyMode.Background);
                notification.setRunning(true);
                notification.setPaused(true);
                notification.setFinished(true);
                // While running, the notification offers Pause, wired to the host's pause intent.
                notification.setRunningConfig(builder -> configure(builder, R.string.message_scanning_for_files,
                        R.drawable.ic_action_av_pause, R.string.pause_scan, getIntents().getPause()));
                notification.setPausedConfig(builder -> configure(builder, R.string.scan_paused,
                        R.drawable.ic_action_av_play, R.string.resume_in_background, getIntents().getResume()));
                // With no intent, configure adds no action and leaves the finished notification
                // not ongoing, so it can be dismissed.
                notification.setFinishedConfig(builder -> configure(builder, R.string.scan_complete, 0, 0, null));
                return Unit.INSTANCE;
            });
            // search blocks until the walk ends or the job is cancelled.
            job.setRunBlock(() -> {
                search(context, job, root);
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    /**
     * Every state opens the screen through the show intent. A notification is ongoing only when it
     * carries an action, which is the running or paused case.
     */
    private Unit configure(NotificationCompat.Builder builder, int title, int icon, int action, PendingIntent intent) {
        builder.setSmallIcon(R.drawable.ic_app_notify).setContentTitle(getString(title))
                .setContentIntent(getIntents().getShow()).setOngoing(intent != null);
        if (intent != null) {
            builder.addAction(icon, getString(action), intent);
        }
        return Unit.INSTANCE;
    }

    /**
     * Depth first over the folders below root; a folder that can't be listed is skipped. Each
     * picture found is added to the list on the UI thread, in the order found.
     */
    private void search(Context context, JobFragment.Job job, File root) {
        // Used as a stack: push and pop make the walk depth first, with the most recently found
        // folder searched next.
        ArrayDeque<File> folders = new ArrayDeque<>();
        folders.push(root);
        int searched = 0;
        // Cancellation is checked once per folder, so every entry of the folder in hand is still
        // examined.
        while (!folders.isEmpty() && !job.isCancelled()) {
            // A paused job polls here every 100 ms and stays until its state is no longer Paused.
            while (job.getState() == TaskState.Paused) {
                SystemClock.sleep(100);
            }
            File folder = folders.pop();
            searched++;
            // Float math avoids integer truncation. After the third pop with 5 queued: 100*3/8 =
            // 37.5. The value can fall: if that folder holds four subfolders, the fourth pop sees
            // 8 queued and reports 100*4/12 ≈ 33.3.
            job.updateProgress(100f * searched / (searched + folders.size()),
                    context.getString(R.string.image_scan_searching, folder.getPath()), false, false);
            File[] files = folder.listFiles();
            // listFiles gives null for a folder that can't be read.
            if (files == null) {
                continue;
            }
            for (File file : files) {
                // No name filter applies to folders, so hidden ones are searched too.
                if (file.isDirectory()) {
                    folders.push(file);
                    continue;
                }
                long size = file.length();
                FileType type = FileType.fromFileName(file.getName());
                // Empty files are skipped. Any type whose category equals JPG's is kept, not only
                // JPG.
                if (size > 0 && type.category == FileType.JPG.category) {
                    // The object is filled in completely on the worker thread before it is handed
                    // to the UI thread.
                    final LocalFileObject image = new LocalFileObject(file);
                    image.setFileType(type);
                    image.setPath(file.getParent());
                    image.setSize(size);
                    image.setDateModified(file.lastModified());
                    // Each picture posts its own runnable, which adds it and refreshes the grid
                    // and the count.
                    Async.runOnUiThread(this, () -> {
                        images.add(image);
                        adapter.notifyDataSetChanged();
                        showCount();
                        return Unit.INSTANCE;
                    });
                }
            }
        }
    }

    /**
     * It reads images, so it runs only on the UI thread.
     */
    private void showCount() {
        foundText.setText(getString(R.string.image_scan_found, images.size()));
    }

    /**
     * The first chosen picture starts the action mode, the last one unchosen ends it.
     */
    private void toggle(LocalFileObject image) {
        // remove returns false when the picture wasn't chosen, so this one step flips its
        // membership.
        if (!chosen.remove(image)) {
            chosen.add(image);
        }
        adapter.notifyDataSetChanged();
        ImageScanActivity host = (ImageScanActivity) getActivity();
        if (chosen.isEmpty()) {
            host.finishActionMode();
            return;
        }
        // Each toggle that leaves something chosen sets selection mode again and re-registers all
        // three handlers.
        host.setSelectionMode(true);
        host.fetchConsentStatus(callback -> {
            callback.setCreateHandler((mode, menu) -> {
                mode.getMenuInflater().inflate(R.menu.image_scan_action_mode, menu);
                return true;
            });
            callback.setItemClickHandler((mode, item) -> {
                // Copies the choice at click time, so clearing chosen later doesn't change the
                // list already given to the host.
                List<LocalFileObject> files = new ArrayList<>(chosen);
                int id = item.getItemId();
                if (id == R.id.menu_item_restore) {
                    host.requestRestore(files);
                } else if (id == R.id.menu_item_export) {
                    host.requestExport(files);
                } else if (id == R.id.menu_item_purge) {
                    // The originals are deleted only after the user confirms.
                    DialogBuilders.AlertBuilder confirm = new DialogBuilders.AlertBuilder();
                    confirm.setTitle(R.string.image_scan_purge);
                    confirm.setMessageText(getString(R.string.image_scan_purge_confirm, files.size()));
                    confirm.setPositiveButton(R.string.yes, dialog -> {
                        host.requestPurge(files);
                        return Unit.INSTANCE;
                    });
                    confirm.setNegativeText(R.string.no);
                    confirm.create().show();
                } else {
                    // An unknown item isn't consumed.
                    return false;
                }
                return true;
            });
            // Ending the mode clears the choice; purged pictures leave the list.
            callback.setDestroyHandler(mode -> {
                host.setSelectionMode(false);
                chosen.clear();
                // Walking backwards keeps the indices still to be checked from shifting when an
                // entry is removed.
                for (int i = images.size() - 1; i >= 0; i--) {
                    if (!images.get(i).getFile().exists()) {
                        images.remove(i);
                    }
                }
                adapter.notifyDataSetChanged();
                showCount();
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
        // The mode can be null here; then no title is set.
        ActionMode mode = host.getActionMode();
        if (mode != null) {
            mode.setTitle(getString(R.string.image_scan_selected, chosen.size()));
        }
    }

    /**
     * The pictures found, each cell its thumbnail and name; a chosen one is shown activated.
     * Thumbnails are decoded on the fragment's executor and kept in a small cache.
     */
    private final class ImagesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public LocalFileObject getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.image_scan_item, parent, false);
            final LocalFileObject image = getItem(position);
            // The activated state draws the chosen look, and it is reset on every bind because
            // rows are reused.
            row.setActivated(chosen.contains(image));
            ((TextView) row.findViewById(R.id.name)).setText(image.getFile().getName());
            final ImageView thumbnail = (ImageView) row.findViewById(R.id.image);
            thumbnail.setTag(image);
            // On a cache miss this sets null, which clears the picture left in a recycled row.
            thumbnail.setImageBitmap(thumbnails.get(image));
            if (thumbnails.get(image) == null) {
                // The 96 dp target in pixels; for example 288 at density 3.0.
                final int size = (int) (96 * getResources().getDisplayMetrics().density);
                getExecutor().execute(() -> {
                    final Bitmap bitmap = ImageUtils.decodeAndResample3(null, image, size, size);
                    // A failed decode caches nothing, so the next bind tries again.
                    if (bitmap != null) {
                        Async.runOnUiThread(ImageScanFragment.this, () -> {
                            // The cache is written only on the UI thread, the same thread that
                            // reads it in getView.
                            thumbnails.put(image, bitmap);
                            if (thumbnail.getTag() == image) {
                                thumbnail.setImageBitmap(bitmap);
                            }
                            return Unit.INSTANCE;
                        });
                    }
                });
            }
            return row;
        }
    }
}
