package fennevio.apps.image.recovery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.android.vending.billing.PlayStoreBillingStandIn;
import fennevio.apps.image.recovery.hosts.LocalCloudServer;
import fennevio.apps.undelete.storage.svc.ipc.StorageMainService;

/**
 * Starts the app under Robolectric: creates App, launches the launcher activity that the manifest names, prints the
 * screen's visible texts and writes a PNG of it to target/start.png. Run it with the README's start command.
 * First it does the hosts' part: it runs the root storage service's entry in-process, reading the mount table that
 * -Dundeleter.mounts names (an empty one under target/ when none is given), binds the Play Store billing stand-in
 * (unpaid) and starts the local cloud server over a new folder under target/, which the Drive and Dropbox URL settings
 * name unless they are given.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        File target = new File(System.getProperty("app.target.dir", "target"));
        if (System.getProperty("undeleter.mounts") == null) {
            File mounts = new File(target, "mounts");
            if (!mounts.exists()) mounts.createNewFile();
            System.setProperty("undeleter.mounts", mounts.getPath());
        }
        new StorageMainService().onMain(new String[0]);
        android.app.Application app = RuntimeEnvironment.getApplication();
        PlayStoreBillingStandIn.bind(app, new PlayStoreBillingStandIn(app));
        LocalCloudServer cloud = new LocalCloudServer(Files.createTempDirectory(target.toPath(), "cloud").toFile());
        System.out.println("cloud server: " + cloud.url() + " over " + cloud.driveDir().getParent());
        String[][] urls = {{"tiny.sync.gdrive.url", cloud.url() + "/"}, {"tiny.sync.dropbox.url", cloud.url()}};
        for (String[] url : urls) {
            if (System.getProperty(url[0]) == null) System.setProperty(url[0], url[1]);
            System.out.println(url[0] + ": " + System.getProperty(url[0]));
        }
        System.out.println("application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("launcher: " + cls.getName());
        Activity activity = Robolectric.buildActivity(cls, launch).setup().visible().get();
        ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        System.out.println("screenshot: " + screenshot(decor, "start.png"));
    }

    static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("text: " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
        }
    }

    static File screenshot(View decor, String name) throws Exception {
        int w = decor.getWidth() > 0 ? decor.getWidth() : 480, h = decor.getHeight() > 0 ? decor.getHeight() : 800;
        if (decor.getWidth() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File(System.getProperty("app.target.dir", "target"), name);
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }
}
