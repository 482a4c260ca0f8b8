/*
 * Application entry point that wires dependency injection, logging, factory bindings, crash
 * reporting and sync at startup, and serves billing configuration through IBillingConfiguration.
 * attachBaseContext installs MultiDex and records the default uncaught-exception handler; onInit
 * later restores that handler before Crashlytics starts, then finishes with sync setup, running
 * each step in a fixed order.
 */
package fennevio.apps.image.recovery;

import android.content.Context;
import android.support.multidex.MultiDex;

import app.di.ScopeHolder;
import app.di.core.Submodule;

import io.fabric.sdk.android.Kit;

import com.crashlytics.android.Crashlytics;

import fennevio.apps.image.recovery.di.ImageRecoveryModule;
import fennevio.apps.undelete.util.UndeleteService;

import tiny.lib.billing.v3.IBillingConfiguration;
import tiny.lib.log.Log2;
import tiny.lib.misc.ExApplication;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.blob.ArchProvider;
import tiny.lib.misc.blob.TinyMiscBase;
import tiny.lib.misc.root.RootSession;
import tiny.lib.natives.NativeUtils;
import tiny.lib.sync.DropboxManager;

public final class App extends ExApplication implements IBillingConfiguration {
	private final String publicKey = "YOUR_LICENSE_PUBLIC_KEY";
	// Placeholder salt; fill in the real value.
	private final byte[] salt = new byte[20];


	@Override
	public String getPublicKey() {
		return publicKey;
	}

	@Override
	public byte[] getSalt() {
		return salt;
	}

	private Thread.UncaughtExceptionHandler defaultHandler;

	public App() {

		// attachBaseContext replaces this with a fresh read once the base context is attached.
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Runs after super.attachBaseContext, since MultiDex needs the attached context to load
		// the extra dex files.
		MultiDex.install(this);
	}

	@Override
	protected void onInit() {
		super.onInit();
		org.slf4j.impl.AndroidLoggerLevel.setLevel(5);
		Context context = this;
		// Installed before any other setup, so the module's bindings are in the scope ScopeHolder
		// exposes to Injekt before the later steps run.
		ScopeHolder.getScope().install((Submodule) new ImageRecoveryModule(context));

		// The result is unused; any failure here is ignored.
		try {
			this.getApplicationContext().getSystemService("user");
		} catch (Throwable ignored) {
		}

		NativeUtils.loadLibrary();
		Log2.init(context);
		// Assigned after Log2.init, overriding the tag with the app's string resource.
		Log2.tag = context.getString(R.string.log_override_tag);
		Log2.setLevel(Log2.LEVEL_INFO);
		ExFactory.bindImplementation(TinyMiscBase.class, ArchProvider.class);
		// Lookups of IBillingConfiguration through ExFactory return this object, with its
		// getPublicKey and getSalt.
		ExFactory.bindInstance(IBillingConfiguration.class, this);
		ExFactory.bindImplementation(UndeleteService.class, UndeleteService.class);
		RootSession.setQuiet(true);
		// Restore the previously captured default handler.
		Thread.setDefaultUncaughtExceptionHandler(this.defaultHandler);
		// Runs after the handler restore, so Crashlytics starts from the handler captured in
		// attachBaseContext rather than one set by the earlier init calls.
		io.fabric.sdk.android.Fabric.with(context, (Kit) new Crashlytics());

		DropboxManager.init(this.getPackageName(), "YOUR_SYNC_APP_KEY");
	}
}
