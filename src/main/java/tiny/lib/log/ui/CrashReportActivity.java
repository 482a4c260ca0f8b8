/*
 * Shows the crash or debug-log dialog that follows a crash file written elsewhere, gathers that
 * file and any extra attachments into a per-report cache directory on a background task, and sends
 * the result through an email chooser. onCreate reads the intent extras or the saved state.
 * onResume starts CollectTask, whose background step runs collectStreams: createStreamsDir, then
 * buildReportText, then deleteCrashFiles. When collection succeeds, the task builds and shows
 * ReportDialog, and its buttons call onClick with the button id. The fields logText, streams,
 * streamsDir and reportDialog are shared by these steps. logText must be non-null by the end of
 * onCreate, or the activity finishes.
 */
package tiny.lib.log.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import tiny.lib.log.Log2;
import tiny.lib.misc.app.DialogHelper;
import tiny.lib.misc.blob.ResourceUtils;
import tiny.lib.misc.io.IteratorReader;
import tiny.lib.misc.layout.LayoutParamsBuilder;

public class CrashReportActivity extends Activity implements DialogInterface.OnClickListener {

    /**
     * Null until buildDialog runs, so each use of it checks for null first.
     */
    private ReportDialog reportDialog;
    /**
     * Comes from the "crash_fatal" extra or saved key, defaulting to true; it picks the title and
     * message texts and hides the description box.
     */
    private boolean fatal;
    private String crashFile;
    private boolean noDescription;
    /**
     * Starts as the extra attachment URIs passed in; buildReportText then replaces it with the
     * attachments it produced, such as dump.zip.
     */
    private ArrayList<Uri> streams;
    /**
     * Set to "" as a marker that a report can be built, then replaced by the real text once
     * collection succeeds; null means there is nothing to show.
     */
    private String logText;
    /**
     * True only after a restore where collection had already finished, so onResume does not
     * collect again.
     */
    private boolean paused;
    private String crashDir;
    /**
     * Per-report directory made by collectStreams; it is not saved in the instance state.
     */
    private File streamsDir;
    private CollectTask collectTask;

    /**
     * Back key presses are ignored, so the dialog buttons are the only way out.
     */
    @Override
    public void onBackPressed() {}

    /**
     * Built-in English defaults keyed by resource name; localize falls back to them when
     * ResourceUtils has no override.
     */
    private final static HashMap<String,String> messages = new HashMap<String,String>();

    static {
        messages.put("lib_log_crashdialog_title_appcrash", "%s crashed");
        messages.put("lib_log_crashdialog_title_appcrash_non_fatal", "%s debug log");
        messages.put("lib_log_crashdialog_message_appcrash", "Sorry, but %s was crashed.");
        messages.put("lib_log_crashdialog_message_appcrash_non_fatal", "%s want to send the debug log.");
        messages.put("lib_log_crashdialog_button_close", "Close");
        messages.put("lib_log_crashdialog_button_view_report", "View report");
        messages.put("lib_log_crashdialog_button_send_report", "Send report");
        messages.put("lib_log_crashdialog_collecting_message", "Gathering data, please wait");
        messages.put("lib_log_appcrash_text_wtf", "WTF!");
        messages.put("lib_log_appcrash_default_email", "noreply");
        messages.put("lib_log_appcrash_email_chooser_title", "Which email program to use");
        messages.put("lib_log_appcrash_mail_subj_text", "Error report for %s");
        messages.put("lib_log_notify_ticker_message", "%s crashed");
        messages.put("lib_log_notify_content_message", "I have crashed, select to send report");
        messages.put("lib_log_crashdialog_description_hint", "Describe the problem please");
        messages.put("lib_log_crashdialog_description_missing", "Description of the problem required!");
    }

    /**
     * Passes the key to ResourceUtils with the built-in default, or with the key itself when no
     * default exists; a null result also falls back to the key, so the method never returns null.
     */
    String localize(@NonNull String s) {
        final String def = messages.get(s);
        String r = ResourceUtils.getCachedString(this, s, def != null ? def : s);
        return r != null ? r : s;
    }

    /**
     * Restores fields from saved state or reads them from the launching intent. It does not
     * collect anything itself; onResume starts the collection.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        paused = false;

        if (savedInstanceState != null) {
            fatal = savedInstanceState.getBoolean("crash_fatal", true);
            noDescription = savedInstanceState.getBoolean("no_desc", false);
            logText = savedInstanceState.getString("log");
            streams = savedInstanceState.getParcelableArrayList("streams");
            crashFile = savedInstanceState.getString("crash_file");
            crashDir = savedInstanceState.getString("crash_dir");
            final String descr = savedInstanceState.getString("descr");
            // "collecting" false means collection had already finished before the state was saved,
            // so the dialog is rebuilt at once from the saved logText and description. When it is
            // true the dialog is skipped and onResume starts a new collection.
            if (!savedInstanceState.getBoolean("collecting", false)) {
                buildDialog(this);
                if (descr != null && !TextUtils.isEmpty(descr)) {
                    reportDialog.descriptionInput.setText(descr);
                }
                // Setting paused here stops onResume from creating a CollectTask for a report that
                // is already built.
                paused = true;
                reportDialog.show();
            }
        } else {
            final Intent intent = getIntent();
            fatal = intent.getBooleanExtra("crash_fatal", true);
            crashFile = intent.getStringExtra("crash_file");
            crashDir = intent.getStringExtra("crash_dir");
            noDescription = intent.getBooleanExtra("no_desc", false);
            streams = intent.getParcelableArrayListExtra("crash_streams");

            Log2.info("crash file=%s", crashFile);

            // The notification id defaults to -1, and only a non-negative id is cancelled.
            final int notificationId = intent.getIntExtra("crash_notify_id", -1);
            if (notificationId >= 0) {
                cancelNotification(this, notificationId);
            }

            // Without a crash file logText stays null, and the check below finishes the activity.
            if (crashFile != null) {
                logText = "";
            }
        }

        if (logText == null) {
            // no log text for dialog... aborting
            finish();
        }
    }

    /**
     * The null check means a task is created at most once per activity instance, however often the
     * activity resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!paused && collectTask == null) {
            collectTask = new CollectTask();
            collectTask.execute();
        }
    }

    /**
     * Runs on CollectTask's background thread. It returns false when no directory could be made,
     * no report text was built, or the task was cancelled, and the crash files are deleted only on
     * a true result.
     */
    private boolean collectStreams() {
        streamsDir = createStreamsDir();
        if (streamsDir != null) {
            Log2.debug("Streams basedir=%s", streamsDir.getAbsolutePath());

            // Under internal storage, every directory from the streams directory up to the one
            // named like the package gets the world execute bit, so other apps can reach the
            // attached files.
            if (streamsDir.getAbsolutePath().startsWith("/data/")) {
                makeReadableUpTo(streamsDir, getPackageName());
            }

            logText = buildReportText();
        }

        if (streamsDir == null || logText == null
                || (collectTask != null && collectTask.isCancelled())) {
            return false;
        }
        deleteCrashFiles();   // delete crash log with all related files
        return true;
    }

    private void cancelNotification(Context context, int id) {
        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    /**
     * Saves every field needed to rebuild the dialog, plus the description typed so far.
     * getDescription returns "" when no dialog exists yet.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("crash_fatal", fatal);
        outState.putBoolean("no_desc", noDescription);
        outState.putString("log", logText);
        outState.putParcelableArrayList("streams", streams);
        outState.putString("descr", getDescription());
        outState.putString("crash_file", crashFile);
        outState.putString("crash_dir", crashDir);
        // True while the task is pending or running; on restore this makes onCreate skip the
        // dialog so that collection runs again.
        outState.putBoolean("collecting", collectTask != null
                && collectTask.getStatus() != AsyncTask.Status.FINISHED);
        super.onSaveInstanceState(outState);
    }

    /**
     * A running task is cancelled with interruption and its progress dialog is closed. Exceptions
     * are ignored because the window may already be gone.
     */
    @Override
    protected void onDestroy() {
        if (collectTask != null && collectTask.getStatus() != AsyncTask.Status.FINISHED) {
            collectTask.cancel(true);
            try {
                if (collectTask.progress != null && collectTask.progress.isShowing())
                    collectTask.progress.dismiss();
            } catch (Exception e) { }
        }
        super.onDestroy();
    }

    /**
     * Receives the tagged button presses that ReportDialog forwards. The dialog does not close by
     * itself here: the negative button and a successful send both finish the activity, and finish
     * dismisses the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == Dialog.BUTTON_NEGATIVE) {
            deleteStreams();
            finish();
        } else if (which == Dialog.BUTTON_POSITIVE) {
            // A false result, such as a too-short description, leaves the activity and dialog
            // open.
            if (sendReport(this)) {
                finish();
            }
        } else if (which == Dialog.BUTTON_NEUTRAL) {
            // View report swaps the short message for the full report text in small, horizontally
            // scrolling type and hides its own button.
            if (reportDialog != null && reportDialog.messageView != null) {
                if (reportDialog.viewReportButton != null) {
                    reportDialog.viewReportButton.setVisibility(View.GONE);
                }
                reportDialog.messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
                reportDialog.messageView.setHorizontallyScrolling(true);
                reportDialog.messageView.setText(logText != null ? logText : localize("lib_log_appcrash_text_wtf"));
                reportDialog.messageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Dismissing the dialog triggers ReportDialog.onStop, which calls finish again; by then
     * isShowing is false, so the second call skips the dismiss.
     */
    @Override
    public void finish() {
        try {
            if (reportDialog != null && reportDialog.isShowing()) {
                reportDialog.dismiss();
            }
        } catch (Exception e) { }
        super.finish();
    }

    /**
     * Builds an ACTION_SEND_MULTIPLE intent holding the text, an optional description and the
     * attachments, then starts it through a chooser. It returns true only once the chooser is
     * started.
     */
    private boolean sendReport(Context context) {
        if (context == null || logText == null) {
            return false;
        }
        // When the description box is shown, at least 5 characters are required after trimming.
        // For example, "  ab " trims to "ab", which is 2 characters, so a warning appears and
        // nothing is sent.
        if (hasDescription() && getDescription().trim().length() < 5) {
            Log2.debug("DESCR: '%s'", getDescription());
            final DialogHelper.SafeAlertDialog alert = new DialogHelper.SafeAlertDialog(this, true);
            alert.setButtonText(Dialog.BUTTON_POSITIVE, localize("lib_log_crashdialog_button_close"));
            alert.setMessage(localize("lib_log_crashdialog_description_missing"));
            alert.show();
            return false;
        }
        final String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();

        final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        sendIntent.setType("message/rfc822");
        String txt = logText;
        // The user's description goes first, for example "DESCR: app froze" followed by a blank
        // line and then the report.
        if (hasDescription()) {
            txt = "DESCR: " + getDescription() + "\n\n" + logText;
        }
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, txt);

        // With attachments present, the MIME type changes from message/rfc822 to multipart/mixed.
        if (streams != null && streams.size() > 0) {
            sendIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, streams);
            sendIntent.setType("multipart/mixed");
            if (Log2.enabled) for (Uri stream : streams) {
                Log2.debug("crash attached stream %s", stream.toString());
            }
        }

        // The recipient comes from the string resource "log_appcrash_report_email" when it exists,
        // otherwise from the localized default.
        sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{
                ResourceUtils.getStringOr(context, "log_appcrash_report_email",
                        localize("lib_log_appcrash_default_email")) });
        // The subject comes from the "log_appcrash_report_email_subject" resource formatted with
        // the app label, or from the localized "Error report for %s" template filled the same way.
        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                ResourceUtils.getStringFormatted(context, "log_appcrash_report_email_subject",
                        String.format(localize("lib_log_appcrash_mail_subj_text"), appName), appName));

        final Intent it = Intent.createChooser(sendIntent, localize("lib_log_appcrash_email_chooser_title"));
        if (it != null) {
            // The chooser is launched in a new task.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
            return true;
        }
        return false;
    }

    /**
     * The description box is visible only when buildDialog found a non-fatal report with
     * descriptions allowed.
     */
    private boolean hasDescription() {
        return reportDialog != null && reportDialog.descriptionContainer.getVisibility() == View.VISIBLE;
    }

    private String getDescription() {
        if (reportDialog == null || reportDialog.descriptionInput == null) return "";
        final Editable e = reportDialog.descriptionInput.getText();
        return e == null ? "" : e.toString();
    }

    /**
     * Deletes the files and subdirectories inside folder but keeps folder itself, unless folder is
     * a plain file. Callers that want the directory gone must delete it afterwards, as
     * deleteStreams does.
     */
    private void deleteRecursively(File folder) {
        if (folder == null || !folder.exists()) return;
        if (folder.isFile()) {
            folder.delete();
            return;
        }
        // The "." and ".." names are skipped so the recursion never climbs to a parent.
        for (File child : folder.listFiles()) {
            if (child.isFile()) {
                child.delete();
            } else if (child.isDirectory() && !".".equals(child.getName()) && !"..".equals(child.getName())) {
                deleteRecursively(child);
                child.delete();
            }
        }
    }

    /**
     * Empties the directory holding the crash file and Log2's log directory, so the same crash is
     * not reported twice.
     */
    private void deleteCrashFiles() {
        deleteRecursively(new File(crashFile).getParentFile());
        deleteRecursively(Log2.getLogDir());
    }

    /**
     * Called from the Close button. It removes the collected attachments together with their
     * directory.
     */
    private void deleteStreams() {
        if (streamsDir == null) return;

        deleteRecursively(streamsDir);
        streamsDir.delete();
    }

    /**
     * Makes a new empty directory for this report's attachments under the app's cache/crash_log,
     * on external storage when it is mounted and under the data directory otherwise. It returns
     * null when the directory cannot be created.
     */
    private File createStreamsDir() {

        final File baseDir;
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            final String relPath = "Android/data/" + getPackageName() + "/cache/crash_log";
            baseDir = new File(Environment.getExternalStorageDirectory(), relPath);
        } else {
            baseDir = new File(Environment.getDataDirectory(), "data/" + getPackageName() + "/cache/crash_log");
        }

        // The subdirectory is named after the current time in hex milliseconds; for example, 255
        // ms would give "ff".
        final String newName = Long.toHexString(System.currentTimeMillis());

        // cleanup old files
        deleteRecursively(baseDir);

        final File newDir = new File(baseDir, newName);
        // An existing directory with the same name is reused rather than treated as a failure.
        if (newDir.exists() || newDir.mkdirs()) {
            return newDir;
        } else {
            Log2.info("Can't create streams directory %s", newDir.getAbsolutePath());
            return null;
        }
    }

    /**
     * Reads the crash file in three sections. Header lines up to and including "======Internal
     * log:" are copied whole into the report text. The internal log that follows is trimmed for
     * the text and kept in full as an attachment. Everything after "======Logcat log:" is written
     * to logcat.txt. It returns null if there is no crash file or if any exception occurs.
     */
    private String buildReportText() {
        if (crashFile == null) {
            return null;
        }
        boolean success = false;
        final FileInputStream fis;
        final InputStreamReader isr;
        BufferedReader in = null;
        String output = "";
        final ArrayList<String> lines;

        try {
            fis = new FileInputStream(crashFile);
            try {
                isr = new InputStreamReader(fis);
                try {
                    in = new BufferedReader(isr);
                    final StringBuilder sb = new StringBuilder();
                    String line;

                    lines = new ArrayList<String>();
                    while ((line = in.readLine()) != null) {
                        // Reading stops at the logcat marker and leaves the reader positioned just
                        // after it, so writeStreamToFile below copies only the logcat part.
                        if (line.equals("======Logcat log:")) {
                            break;
                        }

                        if (!lines.isEmpty()) {
                            // internal log
                            lines.add(line + "\n");
                        } else {
                            sb.append(line).append("\n");
                            // The empty first element marks the list as started, so every later
                            // line goes into the internal log list and not into the header.
                            if (line.equals("======Internal log:")) {
                                lines.add("");   // delimiter
                            }
                        }
                    }

                    // The empty delimiter at index 0 adds a blank line. It also counts towards
                    // count and is the first item of the head slice.
                    if (!lines.isEmpty()) {
                        sb.append(lines.get(0)).append("\n");
                        final int count = lines.size();
                        final int[] map;
                        // Long internal logs keep only head and tail. For count 25, indices 0 to 9
                        // are written, then "...", then 15 to 24; with 20 or fewer, everything is
                        // written.
                        if (count > 20) {
                            map = new int[]{
                                    0, 10, // first 10
                                    count - 10, count   // last 10
                            };
                        } else {
                            map = new int[] {
                                    0, count   // entire list
                            };
                        }

                        // map holds start and end pairs, and "..." is written before every pair
                        // after the first.
                        for (int m = 0; m < map.length; m += 2) {
                            if (m > 0) {
                                // delimiter
                                sb.append("...\n");
                            }
                            for (int i = map[m]; i < map[m + 1]; i++) {
                                sb.append(lines.get(i));
                            }
                        }
                    }

                    // the rest of the crash file is the logcat log
                    File logcatFile = new File(streamsDir, "logcat.txt");
                    // Fewer than 5 characters also covers a crash file with no logcat marker,
                    // where the reader is already at its end and 0 is written.
                    if (writeStreamToFile(in, logcatFile) < 5) {
                        // zero-length stream, or write error
                        logcatFile.delete();
                        logcatFile = null;
                    }

                    // Collects every possible attachment. The internal log is kept in memory,
                    // while the logcat file and extra streams are on disk. Each incoming Uri's
                    // scheme-specific part is used as a file path.
                    final ArrayList<CrashReportActivity.StreamEntry> pack = new ArrayList<CrashReportActivity.StreamEntry>();

                    // internal log
                    if (!lines.isEmpty()) {
                        pack.add(new StreamEntry("logint.txt", lines));
                    }
                    if (logcatFile != null) {
                        pack.add(new StreamEntry(logcatFile));
                    }
                    if (streams != null) {
                        for (Uri f : streams) {
                            pack.add(new StreamEntry(new File(f.getSchemeSpecificPart())));
                        }
                    }

                    // packed ends up true only when writing dump.zip threw an IOException, which
                    // switches to the per-entry fallback below. Any other exception falls through
                    // to the outer catch, and the method then returns null.
                    boolean packed = true;
                    ArrayList<Uri> streams = new ArrayList<Uri>();
                    File zipFile = null;
                    ZipOutputStream zos = null;
                    try {
                        zipFile = new File(streamsDir, "dump.zip");
                        zos = new ZipOutputStream(new FileOutputStream(zipFile));
                        int cnt = 0;
                        for (StreamEntry entry : pack) {
                            if (entry.writeToZip(zos)) {
                                ++ cnt;
                            }
                        }
                        // dump.zip is attached only if at least one entry wrote more than 4
                        // characters.
                        if (cnt > 0) {
                            streams.add(Uri.fromFile(zipFile));
                        }
                        packed = false;
                    } catch (IOException e) {
                        packed = true;
                    } finally {
                        if (zos != null) {
                            try {
                                zos.close();
                            } catch (Exception e) {
                            }
                        }
                    }

                    if (packed) {
                        // the zip could not be written, save each entry to its own file
                        zipFile.delete();
                        // Each entry becomes its own single-entry zip, for example logint.txt.zip,
                        // and entries that fail or hold too little are left out.
                        for (StreamEntry entry : pack) {
                            final File f = entry.saveTo(streamsDir);
                            if (f != null) {
                                streams.add(Uri.fromFile(f));
                            }
                        }
                    }

                    // The temporary logcat.txt is removed because its contents are now inside an
                    // attachment.
                    if (logcatFile != null) {
                        logcatFile.delete();
                    }

                    for (Uri uri : streams) {
                        makeReadable(new File(uri.getPath()));
                    }

                    // The local list shadows the field, and this line replaces the incoming URIs
                    // with the produced attachments that sendReport sends.
                    this.streams = streams;

                    // The attachment file names are listed at the end of the report text, one per
                    // line after "Attaches:".
                    if (!streams.isEmpty()) {
                        sb.append("\n").append("Attaches:").append("\n");
                        for (Uri uri: streams) {
                            final File f = new File(uri.getPath());
                            final String name = f.getName();
                            sb.append(" - ").append(name).append("\n");
                        }
                    }

                    success = true;
                    output = sb.toString();
                } finally {
                    if (in != null)
                        in.close();
                    if (isr != null)
                        isr.close();
                }
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            // no report text is available
        }

        return success ? output : null;
    }

    /**
     * Builds ReportDialog with the title, the three button labels and the message, each formatted
     * with the app label. fatal picks the crash texts or the debug-log texts. The dialog cannot be
     * cancelled, so only its buttons close it.
     */
    private void buildDialog(Activity context) {
        final String text;
        {
            final String appName = getApplicationInfo()
                    .loadLabel(getPackageManager()).toString();

            final String title = String.format(
                    localize(fatal ? "lib_log_crashdialog_title_appcrash"
                            : "lib_log_crashdialog_title_appcrash_non_fatal"), appName
            );
            reportDialog = new ReportDialog(context);
            reportDialog.setTitle(title);
            reportDialog.setClickListener(this);
            reportDialog.setButtonText(Dialog.BUTTON_NEGATIVE, localize("lib_log_crashdialog_button_close"));
            reportDialog.setButtonText(Dialog.BUTTON_NEUTRAL, localize("lib_log_crashdialog_button_view_report"));
            reportDialog.setButtonText(Dialog.BUTTON_POSITIVE, localize("lib_log_crashdialog_button_send_report"));
            reportDialog.setCancelable(false);

            text = String.format(
                    localize(fatal ? "lib_log_crashdialog_message_appcrash"
                            : "lib_log_crashdialog_message_appcrash_non_fatal"), appName
            );
        }
        // A message that is empty after trimming, for example a blank resource override, hides the
        // message view.
        if (text.trim().length() > 0) {
            reportDialog.messageView.setText(text);
            reportDialog.messageView.setVisibility(View.VISIBLE);
        } else {
            reportDialog.messageView.setVisibility(View.GONE);
        }

        if (!fatal && !noDescription) {
            // description entering
            reportDialog.descriptionContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Alert dialog with a custom body: a scrolling message, a description box that starts hidden,
     * and a full-width button that stands in for the neutral button. Button presses are forwarded
     * by id to clickListener instead of closing the dialog.
     */
    class ReportDialog extends DialogHelper.SafeAlertDialog {

        private DialogInterface.OnClickListener clickListener;

        /**
         * The tag holds the button id set in onStart. With no listener set, a press just dismisses
         * the dialog.
         */
        private View.OnClickListener buttonClickListener =
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener == null) {
                    dismiss();
                } else {
                    final int which = (Integer) v.getTag();
                    clickListener.onClick(ReportDialog.this, which);
                }
            }
        };

        TextView messageView;
        EditText descriptionInput;
        LinearLayout root;
        LinearLayout descriptionContainer;
        Button viewReportButton;

        /**
         * Padding and margins use 6 and 8 dp converted to pixels; at a density of 2.0 these are 12
         * and 16 px.
         */
        public ReportDialog(Context context) {
            super(context, true);

            final Context ctx = getContext();

            root = new LinearLayout(ctx);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setLayoutParams(LayoutParamsBuilder.matchParentLinear().getParams());

            final ScrollView messageScroll = new ScrollView(ctx);

            final DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
            final int six = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, metrics);
            final int eight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);

            // Weight 1 lets the message area take the space left over, so the description box and
            // button below it stay on screen.
            root.addView(messageScroll, LayoutParamsBuilder
                    .linearParams(LayoutParamsBuilder.MATCH_PARENT, LayoutParamsBuilder.MATCH_PARENT)
                    .setWeight(1)
                    .setMargins(0, six, 0, six)
                    .getParams());

            messageView = new TextView(ctx);
            messageView.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
            messageView.setPadding(eight, six, eight, six);
            messageScroll.addView(messageView, LayoutParamsBuilder
                    .linearParams(LayoutParamsBuilder.MATCH_PARENT, LayoutParamsBuilder.WRAP_CONTENT)
                    .getParams());

            descriptionContainer = new LinearLayout(ctx);
            descriptionContainer.setVisibility(View.GONE);
            root.addView(descriptionContainer, LayoutParamsBuilder
                    .linearParams(LayoutParamsBuilder.MATCH_PARENT, LayoutParamsBuilder.WRAP_CONTENT)
                    .getParams());

            // The description box shows 3 to 5 lines of text.
            descriptionInput = new EditText(ctx);
            descriptionInput.setMaxLines(5);
            descriptionInput.setMinLines(3);
            descriptionInput.setGravity(Gravity.TOP);
            descriptionInput.setHint(localize("lib_log_crashdialog_description_hint"));
            descriptionContainer.addView(descriptionInput, LayoutParamsBuilder
                    .linearParams(LayoutParamsBuilder.MATCH_PARENT, LayoutParamsBuilder.WRAP_CONTENT)
                    .setMargins(six, 0, six, 0)
                    .getParams());

            viewReportButton = new Button(ctx);
            viewReportButton.setSingleLine();
            root.addView(viewReportButton, LayoutParamsBuilder
                    .linearParams(LayoutParamsBuilder.MATCH_PARENT, LayoutParamsBuilder.WRAP_CONTENT)
                    .setMargins(six, 0, six, 0)
                    .getParams());

            // Everything built above becomes the dialog's content view.
            setView(root);
        }

        /**
         * The keyboard stays hidden until the description box is tapped, and the window resizes
         * when the keyboard appears.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Window win = getWindow();
            win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        /**
         * Returning the custom button for the neutral id lets onStart tag it and wire it like the
         * real buttons.
         */
        @Override
        public Button getButton(int whichButton) {
            if (whichButton == Dialog.BUTTON_NEUTRAL) {
                return viewReportButton;
            } else {
                return super.getButton(whichButton);
            }
        }

        public void setClickListener(DialogInterface.OnClickListener listener) {
            this.clickListener = listener;
        }

        /**
         * The neutral label goes on the custom button. The other buttons are registered with a
         * null listener, and onStart then replaces their click handling.
         */
        @Override
        public void setButtonText(int whichButton, CharSequence text) {
            if (whichButton == Dialog.BUTTON_NEUTRAL) {
                viewReportButton.setText(text);
            } else {
                super.setButton(whichButton, text, (DialogInterface.OnClickListener) null);
            }
        }

        /**
         * Runs after the dialog has created its buttons. Setting each button's click listener
         * replaces the dialog's default handling, so a press reaches clickListener with the
         * button's id.
         */
        @Override
        protected void onStart() {
            super.onStart();

            final int[] buttons = new int[]{
                    Dialog.BUTTON_NEGATIVE,
                    Dialog.BUTTON_NEUTRAL,
                    Dialog.BUTTON_POSITIVE
            };
            for (int btn : buttons) {
                final Button b = getButton(btn);
                if (b != null) {
                    b.setTag(btn);
                    b.setOnClickListener(buttonClickListener);
                }
            }
        }

        /**
         * Stopping the dialog, which includes dismissing it, always finishes the activity.
         */
        @Override
        protected void onStop() {
            super.onStop();
            CrashReportActivity.this.finish();
        }
    }

    /**
     * Runs collectStreams off the main thread behind a progress dialog the user cannot cancel. It
     * then shows ReportDialog on success or finishes the activity on failure.
     */
    class CollectTask extends AsyncTask<Void,Void,Boolean> {

        private ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress = new ProgressDialog(CrashReportActivity.this, DialogHelper.SafeAlertDialog.themeIdFull);
            progress.setMessage(localize("lib_log_crashdialog_collecting_message"));
            progress.setCancelable(false);
            progress.show();
        }

        /**
         * The two 500 ms sleeps mean collection takes at least about a second. An interrupt from
         * cancel(true) just ends a sleep early.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Thread.sleep(500);
            } catch (Exception e) {

            }

            boolean rsl = collectStreams();

            try {
                Thread.sleep(500);
            } catch (Exception e) {

            }

            return rsl;
        }

        /**
         * A cancelled task gets this call instead of onPostExecute, so the progress dialog is
         * closed here.
         */
        @Override
        protected void onCancelled() {
            try {
                if (progress.isShowing())
                    progress.cancel();
            } catch (Exception e) { }
        }

        @Override
        protected void onPostExecute(Boolean b) {
            showResult(b);
        }

        /**
         * A null or false result finishes the activity. The progress dialog is closed in both
         * cases.
         */
        protected void showResult(Boolean rslt) {
            if (rslt != null && rslt) {
                try {
                    buildDialog(CrashReportActivity.this);
                    reportDialog.show();
                } catch (Exception e) {
                }
            } else {
                shutdown();
            }
            try {
                if (progress.isShowing()) {
                    progress.cancel();
                }
            } catch (Exception e) {

            }
        }

        private void shutdown() {
            try {
                finish();
            } catch (Exception e) {

            }
        }
    }

    /**
     * The read and execute setters need API level 9 (Gingerbread), so older devices are left
     * unchanged. Directories get the execute bit for all users and files get the read bit.
     */
    static private void makeReadable(File f) {
        if (f != null && f.exists() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            if (f.isDirectory()) {
                f.setExecutable(true, false);
            } else {
                f.setReadable(true, false);
            }
        }
    }

    /**
     * Walks from f up through its parents, setting the same bits as makeReadable. It stops after
     * the first component whose name equals s without regard to case, or at the root. For example,
     * with s "com.x", the path data/data/com.x/cache/crash_log/ff updates ff, crash_log, cache and
     * com.x, then stops.
     */
    static private void makeReadableUpTo(File f, String s) {
        if (f != null && f.exists()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            if (s != null)
                s = s.toLowerCase();
            while (f != null && f.exists()) {
                if (f.isDirectory()) {
                    f.setExecutable(true, false);
                } else {
                    f.setReadable(true, false);
                }
                if (s != null && s.equals(f.getName().toLowerCase()))
                    break;
                f = f.getParentFile();
            }
        }
    }

    /**
     * One attachment, taken either from a disk file or from in-memory lines, with the name it gets
     * inside a zip.
     */
    private static class StreamEntry {
        public final File file;
        public final List<String> lines;
        public final String entryName;
        public final boolean hasContent;

        public StreamEntry(File file) {
            this.file = file;
            this.lines = null;
            this.entryName = file.getName();
            // A file counts as content only when it is longer than 4 bytes, matching the "more
            // than 4 characters written" check used elsewhere.
            this.hasContent = file.isFile() && file.length() > 4;
        }

        public StreamEntry(String name, List<String> lines) {
            this.file = null;
            this.lines = lines;
            this.entryName = name;
            // The internal log list always starts with its empty delimiter, so it is never empty
            // here.
            this.hasContent = !lines.isEmpty();
        }

        public boolean writeToZip(ZipOutputStream zos) {
            if (!hasContent) return false;
            long r = file != null
                ? addFileToZip(file, zos, entryName)
                : addStreamToZip(new BufferedReader(new IteratorReader(lines.iterator())), zos, entryName);
            // Success means more than 4 characters were written; -1 on error also counts as
            // failure.
            return r > 4;
        }

        public File saveTo(File parent) {
            if (!hasContent) return null;

            // The ".zip" suffix makes writeStreamToFile wrap the data as a single-entry zip. For
            // example, "logint.txt" becomes logint.txt.zip containing the entry logint.txt.
            final File f = new File(parent, entryName + ".zip");
            long r = file != null
                    ? copyFile(file, f)
                    : writeStreamToFile(new BufferedReader(new IteratorReader(lines.iterator())), f);
            if (r < 5) {
                f.delete();
                return null;
            }
            return f;
        }
    }

    /**
     * Returns the number of characters copied into one new zip entry, or -1 on error. It closes
     * the source file itself because addStreamToZip leaves its input open.
     */
    private static long addFileToZip(File source, ZipOutputStream zos, String entryName) {
        Log2.debug("Copy stream %s => zip(%s)", source.getAbsolutePath(), entryName);

        long rslt;
        FileInputStream fis = null;
        try {
            rslt = addStreamToZip(
                    new BufferedReader(new InputStreamReader(fis = new FileInputStream(source))),
                    zos, entryName);
        } catch (Exception e) {
            Log2.debug("Error reading from stream", e);
            rslt = -1;
        }
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {

            }
        }
        return rslt;
    }

    /**
     * Adds one entry and returns the number of characters copied, or -1 on error. The writer over
     * zos is only flushed, since closing it would close the whole zip and block later entries.
     */
    private static long addStreamToZip(BufferedReader in, ZipOutputStream zos, String entryName) {
        Log2.debug("Copy stream XX => zip(%s)", entryName);

        long rslt;
        try {
            zos.putNextEntry(new ZipEntry(entryName));
            rslt = copyStream(in, new BufferedWriter(new OutputStreamWriter(zos)));
            zos.closeEntry();
        } catch (Exception e) {
            Log2.debug("Error writing to stream", e);
            rslt = -1;
        }
        return rslt;
    }

    /**
     * Copies src to dst through writeStreamToFile, so a dst name ending in ".zip" produces a zip.
     * It returns the number of characters copied or -1, and closes the source stream itself.
     */
    private static long copyFile(File src, File dst) {
        Log2.debug("Copy stream %s => %s", src.getAbsolutePath(), dst.getAbsolutePath());

        long rslt;
        FileInputStream fis = null;
        try {
            rslt = writeStreamToFile(
                    new BufferedReader(new InputStreamReader(fis = new FileInputStream(src))),
                    dst);
        } catch (Exception e) {
            Log2.debug("Error reading from stream", e);
            rslt = -1;
        }
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {

            }
        }
        return rslt;
    }

    private static long writeStreamToFile(BufferedReader in, File f) {
        Log2.debug("Copy stream XX => %s", f.getAbsolutePath());

        long rslt;
        FileOutputStream file = null;
        ZipOutputStream zos = null;
        // For a ".zip" name, the single entry is named without the suffix, so "a.txt.zip" holds
        // "a.txt".
        boolean doZip = f.getName().endsWith(".zip");

        try {
            file = new FileOutputStream(f);
            if (doZip) {
                zos = new ZipOutputStream(file);
                zos.putNextEntry(new ZipEntry(f.getName().replaceAll("\\.zip$", "")));
                rslt = copyStream(in, new BufferedWriter(new OutputStreamWriter(zos)));
                zos.closeEntry();
            } else {
                rslt = copyStream(in, new BufferedWriter(new OutputStreamWriter(file)));
            }
        } catch (Exception e) {
            Log2.debug("Error writing to stream", e);
            rslt = -1;
        }

        // Both streams are closed even after an error, and close failures are ignored. The result
        // still comes from the copy.
        if (zos != null) {
            try {
                zos.close();
            } catch (IOException e) {

            }
        }
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {

            }
        }

        return rslt;
    }

    /**
     * Copies in chunks of up to 1024 characters until read returns -1, and returns the number of
     * characters, not bytes. For example, 2500 characters are read as 1024, 1024 and 452. It
     * flushes but never closes either stream, and any exception gives -1.
     */
    private static long copyStream(BufferedReader in, BufferedWriter out) {
        try {
            long total = 0;
            char buf[] = new char[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
                total += len;
            }
            out.flush();
            return total;
        } catch (Exception e) {
            return -1;
        }
    }
}
