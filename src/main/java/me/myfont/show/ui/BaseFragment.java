/*
 * Support-library fragment base that logs each lifecycle callback, from onAttach through onDetach,
 * under a tag each subclass supplies. The superclass runs first in every callback except
 * onCreateView, where the log line comes before it.
 */
package me.myfont.show.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.myfont.show.util.Logger;

public abstract class BaseFragment extends Fragment {

	protected int designWidth = 720;
	protected int designHeight = 1280;

	/**
	 * Called from onAttach onward, before onCreate, so the returned tag should not depend on state
	 * built later in the lifecycle.
	 */
	public abstract String getLogTag();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Logger.info(getLogTag(), " onAttach()");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info(getLogTag(), " onCreate()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.info(getLogTag(), " onCreateView()");
		// The framework's default returns no view, so a subclass that shows content has to
		// override this and build its own.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Logger.info(getLogTag(), " onViewCreated()");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.info(getLogTag(), " onActivityCreated()");
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.info(getLogTag(), " onStart()");
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.info(getLogTag(), " onResume()");
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.info(getLogTag(), " onPause()");
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.info(getLogTag(), " onStop()");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Logger.info(getLogTag(), " onDestroyView()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.info(getLogTag(), " onDestroy()");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Logger.info(getLogTag(), " onDetach()");
	}
}
