package tiny.lib.misc.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import tiny.lib.misc.annotation.marker.Generated;
import tiny.lib.misc.annotation.marker.LoggedMarker;
import tiny.lib.misc.app.binding.PreferenceInjector;

@SuppressWarnings("KotlinInternalInJava")
public abstract class ExPreferenceDialogFragment extends ExDialogFragment
		implements PreferenceHost, PreferenceManagers.PreferenceScreenListener,
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	static public interface PreferenceItemClickListener {
		boolean onPreferenceItemClick(ExPreferenceDialogFragment sender, Preference preference);
	}

	// ids of the views in the default content layout
	private static final int MESSAGE_VIEW_ID = 0x00ff0001;
	private static final int PROGRESS_CONTAINER_ID = 0x00ff0002;
	private static final int LIST_CONTAINER_ID = 0x00ff0003;

	private PreferenceManager preferenceManager;

	private boolean preferenceScreenSet;
	private boolean activityReady;

	ListAdapter adapter;
	ListView listView;
	View emptyView;
	TextView messageView;
	View progressContainer;
	View listContainer;
	CharSequence emptyText;
	boolean listShown;

	private final Runnable focusRunnable = new Runnable() {
		@Override
		public void run() {
			listView.focusableViewAvailable(listView);
		}
	};

	private Handler bindHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_BIND_PREFERENCES) bindPreferences();
		}
	};

	private View.OnKeyListener listKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			if (listView.getSelectedItem() instanceof Preference) {
				listView.getSelectedView();
				return false;
			}
			return false;
		}
	};

	private static final int HANDLER_BIND_PREFERENCES = 0x1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preferenceManager = PreferenceManagers.createManager(getActivity(), 100);
		PreferenceManagers.registerHost(preferenceManager, this);
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ensureList();
		if (progressContainer != null) setListShown(true);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		if (null == view) {
			FragmentActivity context = getActivity();
			FrameLayout root = new FrameLayout(context);

			LinearLayout pframe = new LinearLayout(context);
			pframe.setId(PROGRESS_CONTAINER_ID);
			pframe.setOrientation(LinearLayout.VERTICAL);
			pframe.setVisibility(View.GONE);
			pframe.setGravity(Gravity.CENTER);

			ProgressBar progress = new ProgressBar(context, null,
					android.R.attr.progressBarStyleLarge);
			pframe.addView(progress, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			root.addView(pframe, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			FrameLayout lframe = new FrameLayout(context);
			lframe.setId(LIST_CONTAINER_ID);

			TextView tv = new TextView(getActivity());
			tv.setId(MESSAGE_VIEW_ID);
			tv.setGravity(Gravity.CENTER);
			lframe.addView(tv, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			ListView lv = new ListView(getActivity());
			lv.setId(android.R.id.list);
			lv.setDrawSelectorOnTop(false);
			lframe.addView(lv, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			root.addView(lframe, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			root.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			view = root;
		}
		PreferenceInjector.applyPreferencesXml(this, ExPreferenceDialogFragment.class);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (preferenceScreenSet) bindPreferences();
		activityReady = true;
		if (null == savedInstanceState) return;
		Bundle container = savedInstanceState.getBundle(PREFERENCES_KEY);
		if (null == container) return;
		PreferenceScreen preferenceScreen = getPreferenceScreen();
		if (preferenceScreen != null) preferenceScreen.restoreHierarchyState(container);
	}

	@Override
	public void onStart() {
		super.onStart();
		PreferenceManagers.setListener(preferenceManager, this);
	}

	@Override
	public void onStop() {
		super.onStop();
		PreferenceManagers.stop(preferenceManager);
		PreferenceManagers.setListener(preferenceManager, null);
	}

	@Override
	public void onDestroyView() {
		listView = null;
		bindHandler.removeCallbacks(focusRunnable);
		bindHandler.removeMessages(HANDLER_BIND_PREFERENCES);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PreferenceManagers.destroy(preferenceManager);
	}

	private static final String PREFERENCES_KEY = "android:preferences";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Bundle container = new Bundle();
		PreferenceScreen preferenceScreen = getPreferenceScreen();
		if (preferenceScreen != null) {
			preferenceScreen.saveHierarchyState(container);
			outState.putBundle(PREFERENCES_KEY, container);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PreferenceManagers.dispatchResult(preferenceManager,
				requestCode, resultCode, data);
	}

	@Override
	public PreferenceManager getPreferenceManager() {
		return preferenceManager;
	}

	public PreferenceScreen getPreferenceScreen() {
		return PreferenceManagers.currentScreen(preferenceManager);
	}

	public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
		boolean result = PreferenceManagers.setScreen(preferenceManager, preferenceScreen);
		if (result && preferenceScreen != null) {
			preferenceScreenSet = true;
			if (activityReady) postBindPreferences();
		}
	}

	@LoggedMarker
	@Generated
	public void addPreferencesFromResource(int preferencesResId) {
		assertPreferenceManager();
		setPreferenceScreen(PreferenceManagers.inflate(preferenceManager,
				getActivity(), preferencesResId, getPreferenceScreen()));
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		if (getActivity() instanceof PreferenceItemClickListener)
			return ((PreferenceItemClickListener) getActivity()).
					onPreferenceItemClick(this, preference);
		return false;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return false;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		return false;
	}

	@Override
	public Preference findPreference(CharSequence key) {
		return null == preferenceManager ? null : preferenceManager.findPreference(key);
	}

	private void assertPreferenceManager() {
		if (null == preferenceManager)
			throw new RuntimeException("This should be called after super.onCreate.");
	}

	private void postBindPreferences() {
		if (bindHandler.hasMessages(HANDLER_BIND_PREFERENCES)) return;
		bindHandler.obtainMessage(HANDLER_BIND_PREFERENCES).sendToTarget();
	}

	private void bindPreferences() {
		final PreferenceScreen preferenceScreen = getPreferenceScreen();
		if (null == preferenceScreen) return;
		preferenceScreen.bind(getListView());
		PreferenceInjector.bindPreferences(this, ExPreferenceDialogFragment.class);
		onPreferencesBound();
	}

	protected void onPreferencesBound() {
	}

	/**
	 * Get the ListView hosted in this fragment.
	 */
	public ListView getListView() {
		ensureList();
		return listView;
	}

	/**
	 * Looks up the list and its containers in the content view.
	 */
	private void ensureList() {
		if (null != listView) return;
		View root = getView();
		if (null == root)
			throw new IllegalStateException("Content view not yet created");
		if (root instanceof ListView) {
			listView = (ListView) root;
		} else {
			messageView = (TextView) root.findViewById(MESSAGE_VIEW_ID);
			if (messageView == null) {
				emptyView = root.findViewById(android.R.id.empty);
			} else {
				messageView.setVisibility(View.GONE);
			}
			progressContainer = root.findViewById(PROGRESS_CONTAINER_ID);
			listContainer = root.findViewById(LIST_CONTAINER_ID);
			View rawListView = root.findViewById(android.R.id.list);
			if (!(rawListView instanceof ListView)) {
				if (null == rawListView)
					throw new RuntimeException(
							"Your content must have a ListView whose id attribute is 'android.R.id.list'");
				throw new RuntimeException(
						"Content has view with id attribute 'android.R.id.list' "
								+ "that is not a ListView class");
			}
			listView = (ListView) rawListView;
			if (emptyView != null) {
				listView.setEmptyView(emptyView);
			} else if (emptyText != null) {
				messageView.setText(emptyText);
				listView.setEmptyView(messageView);
			}
		}
		listShown = true;
		if (adapter != null) {
			ListAdapter adapter = this.adapter;
			this.adapter = null;
		} else {
			// We are starting without an adapter, so assume we won't
			// have our data right away and start with the progress
			// indicator.
			if (progressContainer != null) applyListShown(false, false);
		}
		bindHandler.post(focusRunnable);
	}

	public void setListShown(boolean shown) {
		applyListShown(shown, false);
	}

	private void applyListShown(boolean shown, boolean animate) {
		ensureList();
		if (null == progressContainer)
			throw new IllegalStateException("Can't be used with a custom content view");
		if (listShown == shown) return;
		listShown = shown;
		if (shown) {
			if (animate) {
				progressContainer.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_out));
				listContainer.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_in));
			} else {
				progressContainer.clearAnimation();
				listContainer.clearAnimation();
			}
			progressContainer.setVisibility(View.GONE);
			listContainer.setVisibility(View.VISIBLE);
		} else {
			if (animate) {
				progressContainer.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_in));
				listContainer.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_out));
			} else {
				progressContainer.clearAnimation();
				listContainer.clearAnimation();
			}
			progressContainer.setVisibility(View.VISIBLE);
			listContainer.setVisibility(View.GONE);
		}
	}
}
