package uk.co.senab.photoview;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.milenex.rhm.messenger.R;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_fragment);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true lets Android show the menu; returning false would keep it hidden.
		return true;
	}

}
