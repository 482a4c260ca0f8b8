package tiny.lib.misc.app.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import fennevio.apps.image.recovery.R;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.annotation.ClassName;
import tiny.lib.misc.annotation.FieldName;
import tiny.lib.misc.app.BaseActivity;
import tiny.lib.misc.app.ExFragment;
import tiny.lib.misc.blob.ArchProvider;
import tiny.lib.misc.blob.TinyMiscBase;
import tiny.lib.misc.root.RootSession;
import tiny.lib.misc.root.Shell;
import tiny.lib.threads.PreferenceContext;

/**
 * Layouts and views by name: the binding code resolves "R.type.name" through the tinymisc
 * stand-in, which NativeLoader unpacks from the per-arch reader and loads. Framework layouts stand
 * in for screens, so the test does not depend on the app's own layouts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewInjectorTest {

	@ClassName(name = "android.R.layout.simple_list_item_1")
	public static class NamedActivity extends BaseActivity {
	}

	@ClassName(name = "android.R.layout.simple_list_item_2")
	public static class NamedFragment extends ExFragment {
		@FieldName(name = "android.R.id.text2")
		TextView text2;
	}

	@Before
	public void setUp() {
		// What ExApplication.init and App.onInit do for the binding code (ExApplication.init itself
		// runs once per process, and each test has its own Application)
		ExFactory.init(RuntimeEnvironment.getApplication());
		ExFactory.initUiHandler();
		ExFactory.bindImplementation(TinyMiscBase.class, ArchProvider.class);
	}

	@Test
	public void layoutAndViewsByName() {
		NamedActivity activity = Robolectric.buildActivity(NamedActivity.class).setup().get();
		assertTrue(activity.findViewById(android.R.id.text1) instanceof TextView);

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		NamedFragment fragment = new NamedFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		assertNotNull(fragment.text2);
		assertSame(fragment.getView().findViewById(android.R.id.text2), fragment.text2);

		// Names without a package are the app's
		assertEquals(R.string.app_name, PreferenceContext.instance.resolveId("R.string.app_name"));
	}

	@Test
	public void rootSessionRunsSu() {
		RootSession session = RootSession.open();
		try {
			Shell.CommandResult result = session.run("id -u");
			assertTrue(result.isSuccess());
			assertEquals("0", result.stdout.get(0).trim());
		} finally {
			session.exit();
		}
	}
}
