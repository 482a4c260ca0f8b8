/*
 * Derives an app_process binary name, a colon-separated class path and a library search path for
 * this app, and writes the process's oom_adj. The 64-bit choices all rest on supports64Bit, which
 * reads the build's ABI list, and isNativeLib64, which inspects the app's native library
 * directory. When the runtime lacks native multidex, getClassPath copies the APK's extra dex files
 * into the cache and appends their paths.
 */
package tiny.lib.root;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import tiny.lib.root.dex.DexSupport;
import tiny.lib.log.Log2;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.blob.TextUtils2;

public class RootUtils {
    public static String getAppProcessName() {
        String defaultName = "app_process";
        // The plain name is kept unless isNativeLib64 holds. Then "app_process32" is used if
        // /system/bin/app_process32 exists, and any failure of that file check keeps
        // "app_process".
        if (!isNativeLib64()) {
            return defaultName;
        }
        try {
            File app_process = new File("/system/bin/app_process32");
            if (app_process.exists()) {
                defaultName += "32";
            }
        } catch (Exception e) {
            // go default
        }
        return defaultName;
	}

	@TargetApi(9)
    private static boolean isNativeLib64() {
        try {
            if (!supports64Bit()) {
                return false;
            }
            final ApplicationInfo applicationInfo = ExFactory.getPackageManager().getApplicationInfo(ExFactory.getPackageName(), 0);
            // True only on a device listing 64-bit ABIs where the app's native library directory
            // does not end in "64"; any lookup failure counts as false.
            return !applicationInfo.nativeLibraryDir.endsWith("64");
        } catch (Exception e) {
            return false;
        }
	}

    private static boolean supports64Bit() {
        // SUPPORTED_64_BIT_ABIS exists only from API 21, so the SDK check comes first and
        // short-circuits the field access on older releases.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
            Build.SUPPORTED_64_BIT_ABIS != null &&
            Build.SUPPORTED_64_BIT_ABIS.length >= 1);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static String getLibraryPath(ApplicationInfo appInfo) {
        try {
            if (supports64Bit() && !isNativeLib64()) {

                if (!appInfo.nativeLibraryDir.endsWith("64")) {
                    return appInfo.nativeLibraryDir + "64" + ":" + appInfo.nativeLibraryDir;
                }
            }
        } catch (Exception e) {
           // go default library
        }

        try {
            return appInfo.nativeLibraryDir;
        } catch (Exception e) {
            return appInfo.dataDir + "/lib";
        }
	}	

    public static String getClassPath(Context context) {
        // The APK path always comes first, ahead of any extracted dex files.
        StringBuilder result = new StringBuilder(context.getPackageCodePath());
        if (!DexSupport.hasNativeMultidex()) {
            try {
                // If this directory cannot be created, each entry's copy fails and is logged by
                // the inner catch, leaving only the APK path.
                File mdexdir = new File(ExFactory.getContext().getCacheDir(), "mdex");
                mdexdir.mkdirs();

                ZipFile zfile = new ZipFile(ExFactory.getContext().getPackageCodePath());
                try {
                Enumeration zlist = zfile.entries();
                while (zlist.hasMoreElements()) {
                    try {
                        ZipEntry entry = (ZipEntry) zlist.nextElement();
                        String name = entry.getName();
                        // copy additional dex files
                        if (name != null && name.endsWith(".dex") && !name.equals("classes1.dex") && !name.equals("classes.dex")) {
                            Log2.debug("RootUtils", "Found multidex class: %s", name);
                            File afile = new File(mdexdir, entry.getName());
                            InputStream is = zfile.getInputStream(entry);
                            try {
                            FileOutputStream fos = new FileOutputStream(afile);
                            try {
                            byte[] buf = new byte[8192];
                            int read;
                            // Copies in 8 KB chunks. FileOutputStream truncates, so each call
                            // overwrites files left by an earlier one.
                            while ((read = is.read(buf)) > 0) {
                                fos.write(buf, 0, read);
                            }
                            fos.flush();
                            } finally {
                            fos.close();
                            }
                            } finally {
                            is.close();
                            }

                            // Appended only after a full copy, so a failed entry adds nothing. One
                            // extra dex gives "<apk>:<cache>/mdex/classes2.dex".
                            result.append(":").append(afile.getAbsolutePath());
                        }
                    } catch (Exception e) {
                        Log2.debug("RootUtils", "Failed to get entry", e);
                    }
                }
                } finally {
                    zfile.close();
                }
            } catch (Exception e) {
                Log2.debug("RootUtils", "Error parsing apk file", e);
            }
        }
        return result.toString();
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
	public static String getLdLibraryPath() {
        // A non-empty LD_LIBRARY_PATH is placed between the app and system paths, giving
        // appPath:env:system. When it is unset or empty, the result is appPath:system.
        String value = System.getenv("LD_LIBRARY_PATH");

        String appPath = "";
        try {
            ApplicationInfo appInfo = ExFactory.getPackageManager().getApplicationInfo(ExFactory.getPackageName(), 0);
            appPath = getLibraryPath(appInfo);
        } catch (PackageManager.NameNotFoundException e) {
            Log2.debug("Error", e);
        }

        if (!TextUtils2.isEmpty(value)) {
            return appPath + ":" + value + ":" + getSystemLibraryPath();
        }

        return appPath + ":" + getSystemLibraryPath();
    }

    private static String getSystemLibraryPath() {
        String paths = "/system/lib";
        // When isNativeLib64 holds the result is "/system/lib:/system/lib64". When only
        // supports64Bit holds it is "/system/lib64:/system/lib". Otherwise it is just
        // "/system/lib".
        if (isNativeLib64()) {
            paths += ":/system/lib64";
        } else if (supports64Bit()) {
            paths = "/system/lib64" + ":" + paths;
        }
        return paths;
    }

    /**
     * Adjust our OOM_ADJ score to the given value.
     *
     * @param adj the new oom_adj value
     * @return Return true on success
     */
    public static boolean adjustOomScore(int adj) {
        FileOutputStream out = null;
        try {
            // Writes the value as decimal text to this process's own /proc/<pid>/oom_adj,
            // replacing its content; any failure is logged and reported as false.
            File oom = new File(String.format("/proc/%d/oom_adj", android.os.Process.myPid()));
            out = new FileOutputStream(oom, false);
            out.write(Integer.toString(adj).getBytes());
            out.close();
            return true;
        } catch (Exception e) {
            Log.w("RootUtils", "adjustOom()", e);
        } finally {
            if (out != null) {
                try {
                    // A second close after success has no effect on FileOutputStream; this close
                    // mainly releases the stream when the write threw.
                    out.close();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }
}
