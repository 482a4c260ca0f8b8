/*
 * Runs under Robolectric with the manifest's application class, so App's startup has already run
 * when appStarts begins. appStarts checks the state that startup left behind, then binds the
 * billing service and builds an activity. It then drives the preferences object resolved from the
 * DI scope through a purchase. diRules swaps in a plain Application and uses a fresh Scope, so
 * none of App's registrations take part.
 */
package fennevio.apps.image.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.di.ScopeHolder;
import app.di.core.Scope;
import app.di.core.ScopeException;
import app.di.core.reflect.TypeReference;
import app.di.registry.impl.DefaultRegistrar;

import com.android.vending.billing.PlayStoreBillingStandIn;

import fennevio.apps.undelete.util.IAppPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tiny.lib.billing.v3.IBillingConfiguration;
import tiny.lib.log.Log2;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.app.ActivityTracker;
import tiny.lib.natives.NativeUtils;
import uy.kohesive.injekt.InjektKt;
import uy.kohesive.injekt.api.FullTypeReference;

/**
 * Robolectric creates the manifest's App (attachBaseContext, onCreate, ExApplication.init, App.onInit) and what
 * onInit set up works: the DI scope (also through Injekt's front end), the native helpers, Log2, the billing keys,
 * the current-activity tracker, and the purchase check against the Play Store stand-in: not purchased, and a
 * purchase never completes. Plus the DI rules.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStarts() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.log_override_tag), Log2.tag);
        assertFalse(Log2.enabled);
        // App itself is registered as the billing configuration, hence the identity check.
        assertSame(app, ExFactory.get(IBillingConfiguration.class));
        assertTrue(io.fabric.sdk.android.Fabric.isInitialized());

        File f = new File(app.getFilesDir(), "nutils.txt");
        assertTrue(f.createNewFile());
        // 0640 is octal; statMode is masked with 0777 so the file type bits do not take part in
        // the comparison.
        assertTrue(NativeUtils.chmodFile(f.getPath(), 0640));
        assertEquals(0640, NativeUtils.statMode(f.getPath()) & 0777);
        assertEquals(NativeUtils.getUid(), NativeUtils.getFileUserId(f.getPath()));
        // rename reports success as 0.
        assertEquals(0, NativeUtils.rename(f.getPath(), f.getPath() + ".moved"));

        // Bound before the activity is built and before the purchase is started, so the purchase
        // flow below reaches this billing service.
        PlayStoreBillingStandIn.bind(app, new PlayStoreBillingStandIn(app));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, ActivityTracker.getCurrentActivity());

        Object prefs = ScopeHolder.getScope().resolve(IAppPreferences.class);
        assertTrue(prefs instanceof RecoveryPreferences);
        // Both front ends return the same instance, so they share one registration.
        assertSame(prefs, InjektKt.getInjekt().getInstance(IAppPreferences.class));
        IAppPreferences settings = (IAppPreferences) prefs;
        assertFalse(settings.getLicensed());
        // Runs the tasks posted to the main looper before isPremium is read, so the check sees
        // their result.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.isPremium());
        settings.startPurchase();
        shadowOf(Looper.getMainLooper()).idle();
        // startPurchase starts the buy page for a result from the tracked activity; its action
        // names the billing purchase intent.
        Intent buyPage = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.vending.billing.PURCHASE", buyPage.getAction());
        // No result ever comes back for the started page, so the state stays not premium.
        assertFalse(settings.isPremium());
    }

    @Test
    @Config(application = Application.class)
    public void diRules() {
        Scope scope = new Scope(new DefaultRegistrar());
        // Registering the same type twice keeps the later binding.
        scope.registerSingleton(new TypeReference<String>() {}, () -> "first");
        scope.registerSingleton(new TypeReference<String>() {}, () -> "last");
        assertEquals("last", scope.resolve(String.class));

        AtomicInteger built = new AtomicInteger();
        // The supplier counts its calls: two resolves with a count of one show that the singleton
        // is built once.
        scope.registerSingleton(new TypeReference<Integer>() {}, built::incrementAndGet);
        assertSame(scope.resolve(Integer.class), scope.resolve(Integer.class));
        assertEquals(1, built.get());

        scope.registerFactory(new TypeReference<List<String>>() {}, ArrayList::new);
        // A factory builds anew on each resolve. The generic type from TypeReference and the one
        // from Injekt's FullTypeReference both find the same registration, so neither call throws.
        assertNotSame(scope.<Object>resolve(new TypeReference<List<String>>() {}.getType()),
                scope.<Object>resolve(new FullTypeReference<List<String>>() {}.getType()));
        try {
            // An unregistered type throws ScopeException rather than returning null.
            scope.resolve(Long.class);
            fail();
        } catch (ScopeException expected) {
        }
    }
}
