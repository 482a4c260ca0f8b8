package tiny.lib.misc.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import tiny.lib.misc.app.binding.ViewInjector;

/**
 * Activity base that sets the content layout named by the class's ClassName annotation and knows
 * whether it was destroyed.
 */
public abstract class ExActivity extends AppCompatActivity {

	protected boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewInjector.applyContentLayout(this);
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}
}
