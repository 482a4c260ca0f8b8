/*
 * Application preferences behind IAppPreferences: two flags persist through property delegates
 * from PreferenceContext, while the other settings live only in fields of this instance and return
 * to constructor defaults with each new instance. Sort mode and sort order pick a comparator from
 * a map built once at construction. Purchase checks and purchase requests go through the shared
 * BillingProcessor, with a PurchaseObserver registered on demand that broadcasts change events
 * after each billing callback.
 */
package fennevio.apps.image.recovery;

import android.app.Activity;
import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentStatus;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.util.AppSettings;
import fennevio.apps.undelete.util.IAppPreferences;
import fennevio.apps.undelete.util.ads.admob.AdMobProvider2;
import fennevio.apps.undelete.util.ads.provider.AdProviderInfo;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import tiny.lib.billing.v3.BillingHandler;
import tiny.lib.billing.v3.BillingProcessor;
import tiny.lib.billing.v3.TransactionDetails;
import tiny.lib.async.Diagnostics;
import tiny.lib.threads.PreferenceContext;
import tiny.lib.log.Log2;
import tiny.lib.misc.app.ActivityTracker;
import tiny.lib.misc.blob.EventBus;
import tiny.lib.misc.blob.PrefsBase;

public final class RecoveryPreferences extends PrefsBase implements IAppPreferences {
	/**
	 * Observer currently registered with BillingProcessor; null until ensureBillingHandler first
	 * runs.
	 */
	private PurchaseObserver billingHandler;
	/**
	 * Property metadata for the two delegated flags: index 0 is rootRequested and index 1 is
	 * showReviewDialog, and each accessor must pass the entry matching its own delegate.
	 */
	static final KProperty[] delegates = new KProperty[]{(KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RecoveryPreferences.class), "rootRequested", "getRootRequested()Z")), (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RecoveryPreferences.class), "showReviewDialog", "getShowReviewDialog()Z"))};
	/**
	 * Keyed by sort mode; each array is indexed by sort order in getSorter.
	 */
	private final Map<Integer, Comparator<FileObject>[]> comparators;
	private final List<AdProvider> adProviders;
	private final String appName;
	private long minFileSize;
	private final ReadWriteProperty rootRequestedPref;
	private final ReadWriteProperty showReviewDialogPref;
	private final Context context2;
	/**
	 * These fields are held in memory only; nothing in this class writes them to storage.
	 */
	private boolean showNotDeleted;
	private String defaultFolder;
	private boolean exifOnly;
	private int sortField;
	private int sortOrder;
	private boolean rootSearchEnabled;



	@Override
	public String getPrefsName() {
		return "preferences.xml";
	}

	/**
	 * Only null-checks its arguments; the status is not stored.
	 */
	@Override
	public void saveConsentStatus(Context context, ConsentStatus status) {
		Intrinsics.checkParameterIsNotNull(context, "context");
		Intrinsics.checkParameterIsNotNull(status, "status");
	}

	@Override
	public void setRootRequested(boolean z) {
		rootRequestedPref.setValue(this, delegates[0], z);
	}

	@Override
	public void setShowReviewDialog(boolean z) {
		showReviewDialogPref.setValue(this, delegates[1], z);
	}

	@Override
	public boolean getRootRequested() {
		// The delegate returns an Object that is unboxed here, so a null value would throw
		// NullPointerException.
		return (boolean) rootRequestedPref.getValue(this, delegates[0]);
	}

	@Override
	public boolean getShowReviewDialog() {
		return (boolean) showReviewDialogPref.getValue(this, delegates[1]);
	}



	@Override
	public String getUserId() {
		// Returns the fixed name set in the constructor; setUserId does not change it.
		return this.appName;
	}

	@Override
	public String getDefaultFolder() {
		return this.defaultFolder;
	}

	@Override
	public void setUserId(String value) {
		// Writes defaultFolder, so getDefaultFolder returns the value passed here.
		this.defaultFolder = value;
	}


	@Override
	public boolean isTutorialShown() {
		// Always false; nothing records the tutorial as shown.
		return false;
	}

	/** Nothing in the app reads the scan's outcome back, so it is not kept. */
	@Override
	public void setScanCompleted(boolean completed) {
	}

	/**
	 * Discards the error; nothing stores it.
	 */
	@Override
	public void setLastScanError(String error) {
	}

	@Override
	public void setShowNotDeleted(boolean value) {
		this.showNotDeleted = value;
	}
	@Override
	public boolean isShowNotDeleted() {
		return this.showNotDeleted;
	}
	@Override
	public void setMinFileSize(long value) {
		this.minFileSize = value;
	}
	@Override
	public long getMinFileSize() {
		return this.minFileSize;
	}

	@Override
	public void setSortMode(int mode) {
		// Stored in sortField, which getSorter uses as the map key.
		this.sortField = mode;
	}

	@Override
	public int getSortMode() {
		return this.sortField;
	}

	@Override
	public void setSortOrder(int value) {
		// Used as the array index in getSorter, so it must stay below the length of the chosen
		// mode's array.
		this.sortOrder = value;
	}

	public int getSortOrder() {
		return this.sortOrder;
	}
	@Override
	public void setAdsEnabled(boolean enabled) {
		this.rootSearchEnabled = enabled;
	}

	/**
	 * Constant true, so isConsentRequired also always returns true.
	 */
	@Override
	public boolean isAdsEnabled() {
		return true;
	}
	@Override
	public boolean isDebugMode() {
		return true;
	}

	@Override
	public void setExifOnly(boolean value) {
		this.exifOnly = value;
	}
	@Override
	public boolean isExifOnly() {
		return this.exifOnly;
	}

	@Override
	public Comparator<FileObject> getSorter() {
		// Sort mode picks a comparator array and sort order indexes into it. A missing mode
		// throws NullPointerException, and an order outside the array throws ArrayIndexOutOfBoundsException.
		Comparator<FileObject>[] sorters = comparators.get(getSortMode());
		if (sorters == null) {
			Intrinsics.throwNpe();
		}

		return sorters[this.getSortOrder()];
	}

	public Map<Integer, Comparator<FileObject>[]> createComparators() {
		// Called once from the constructor; the map is kept in comparators and not rebuilt when
		// sort settings change.
		return AppSettings.SortComparators.createSorterMap(this);
	}

	// Re-registers the purchase observer unless it is still bound to a buy page activity.
	private final void ensureBillingHandler() {
		PurchaseObserver currentHandler = this.billingHandler;
		if ((currentHandler == null)
				|| (currentHandler.getBuyPageBaseActivity() == null)) {
			// Unregisters the previous observer first, passing null when there was none, then
			// builds one bound to the activity ActivityTracker reports as current.
			BillingProcessor.get().unregisterObserver((BillingProcessor.IBillingHandler) this.billingHandler);
			PurchaseObserver purchaseObserver = new PurchaseObserver(ActivityTracker.getCurrentActivity());
			this.billingHandler = purchaseObserver;
			BillingProcessor.get().registerObserver((BillingProcessor.IBillingHandler) this.billingHandler);
		}

	}

	@Override
	public boolean isSortDescending() {
		// Ensures an observer is registered before querying, so later purchase callbacks reach
		// settingsChanged.
		this.ensureBillingHandler();
		BillingProcessor.get().checkBillingSupported();
		// Reports whether the product named by the managedItemFull string resource is purchased.
		return BillingProcessor.get().isPurchased(PreferenceContext.instance.getString(R.string.managedItemFull));
	}

	@Override
	public boolean isFirstRun() {
		// Negates the persisted rootRequested flag, so it stays true until that flag is set.
		return !getRootRequested();
	}

	@Override
	public boolean isConsentRequired() {
		return isAdsEnabled();
	}

	@Override
	public void setShowDialog(boolean showDialog) {
		// Forwards to the persisted review-dialog flag.
		setShowReviewDialog(showDialog);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Forwards to setAdsEnabled.
		setAdsEnabled(enabled);
	}

	@Override
	public List<AdProvider> getAdProviders() {

		// Single-entry list built in the constructor from AdMobProvider2's default info.
		return this.adProviders;
	}

	@Override
	public void resetSettings() {
		// Starts a purchase of the full item; the observer is ensured first so the outcome
		// triggers settingsChanged.
		ensureBillingHandler();
		BillingProcessor.get().purchase(PreferenceContext.instance.getString(R.string.managedItemFull));
	}

	public RecoveryPreferences(Context context) {
		super(context);
		// Runs after super, so PrefsBase has already received the context by the time a null is
		// caught.
		Intrinsics.checkParameterIsNotNull(context, "context");
		this.context2 = context;
		// isShowNotDeleted returns this field, so it reports true until setShowNotDeleted changes it.
		this.showNotDeleted = true;
		// Both flags are read and written through PreferenceContext's property factory, keyed by
		// string resources with boolean resource defaults.
		this.rootRequestedPref = PreferenceContext.instance.getPropertyFactory().createFlagProperty(R.string.prefRootRequested, R.bool.defFalse);
		this.showReviewDialogPref = PreferenceContext.instance.getPropertyFactory().createFlagProperty(R.string.prefShowReviewDialog, R.bool.defShowReviewDialog);
		// Defaults are natural mode and ascending order, which getSorter needs as a valid key and
		// index in the map built next.
		this.sortField = AppSettings.SORT_KEYS.getSortNatural();
		this.sortOrder = AppSettings.SORT_KEYS.getOrderAsc();
		// Built after the sort fields are set, since createComparators receives this partly
		// constructed instance.
		this.comparators = this.createComparators();
		AdProviderInfo providerInfo = AdMobProvider2.getDefaultInfo();
		AdProvider provider = new AdProvider();
		provider.setId(providerInfo.getProviderId());
		provider.setName(providerInfo.getDisplayName());
		provider.setPrivacyPolicyUrl(providerInfo.getPrivacyPolicyUrl());
		// listOf with one element gives an immutable single-element list.
		this.adProviders = kotlin.collections.CollectionsKt.listOf(provider);
		this.appName = "Undeleter Image Recovery";

	}

	/**
	 * Each billing callback runs the base handling, then settingsChanged broadcasts
	 * ADS_CONFIG_CHANGED and purchase_state_changed on the EventBus.
	 */
	public static final class PurchaseObserver extends BillingHandler {


		@Override
		public void onPurchaseHistoryRestored() {
			super.onPurchaseHistoryRestored();
			settingsChanged();
		}

		@Override
		public void onProductPurchased(String productId, TransactionDetails details) {
			super.onProductPurchased(productId, details);
			settingsChanged();
		}

		@Override
		public void onBillingError(int errorCode, Throwable error) {
			super.onBillingError(errorCode, error);
			settingsChanged();
		}

		private void settingsChanged() {
			// Fired on every callback, billing errors included, whether or not the purchase state
			// actually changed.
			EventBus.fire("ADS_CONFIG_CHANGED");
			EventBus.fire("purchase_state_changed");
			Throwable t = null;
			boolean loggingEnabled = Log2.enabled;
			// The extra isPurchased lookup for the debug message runs only when Log2 logging is
			// enabled.
			if (loggingEnabled) {
				Diagnostics.debug((Object) this, "Changed purchases: new status for inapp full is: " + BillingProcessor.get().isPurchased(PreferenceContext.instance.getString(R.string.managedItemFull)), (Throwable) t);
			}

		}

		public PurchaseObserver(Activity activity) {
			super(activity);
		}
	}
}
