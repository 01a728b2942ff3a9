/*
 * Shows the help screen: it tells the hosting activity that screen 12 is shown, inflates the help
 * layout, applies the configured layout and help content, and logs a screen view each time the
 * fragment starts.
 */
package com.jallevo.lotonumbers;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.jallevo.educatednumbers.HelpContent;

public class HelpFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		((MainActivityFragment)getActivity()).onScreenShown(12, false);
		
		View rootView = inflater.inflate(R.layout.help, container, false);
		// InitFragment sets keep-screen-on while it runs, so clearing the flag here lets the
		// display sleep while help is being read.
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		LotteryConfigHelper.applyLayout(MainActivityFragment.appConfig,MainActivityFragment.screenDecorator, rootView,12);
		HelpContent.setup(getActivity(), rootView);
		
		return rootView;
	}
	
	@Override
	public void onStart(){
		// Set screen Name
		super.onStart();
		MainActivityFragment.trackScreen(getActivity(),getResources().getString(R.string.screenHelp));	    
	  }	
	
}
