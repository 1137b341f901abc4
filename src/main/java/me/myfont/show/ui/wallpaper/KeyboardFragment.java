/*
 * An empty fragment used as the keyboard tab's panel; onCreateView defers to the base Fragment,
 * which returns null, so the fragment supplies no view.
 */
package me.myfont.show.ui.wallpaper;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class KeyboardFragment extends Fragment {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

}
