/*
 * Plays a video in a ViewVideoFragment, giving it the video URL, the name and the accessibility
 * HTML. Intent extras are read first, and saved state then replaces them. The fragment is created
 * only when none is found under the tag fragment_content_view_video.
 */
package edu.alrizo.alrizo.activity.content;

import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.fragment.app.FragmentManager;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.content.ViewVideoFragment;

public class ViewVideoActivity extends BaseActivity
{
	public String videoUrl = "";
	public String videoName = "";
	public String accessibilityHtml = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate, so the flag is already in place while the base class's
		// onCreate runs.
		areConfigurationChangesEnabled = true;
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			videoUrl = bundle.getString("VIDEO_URL", videoUrl);
			videoName = bundle.getString("VIDEO_NAME", videoName);
			accessibilityHtml = bundle.getString("ACCESSIBILITY_HTML", accessibilityHtml);
		}

		if (savedInstanceState != null)
		{
			// Both save overloads write these keys, so a bundle saved by this class holds them.
			// getString without a fallback would give null if a key were absent.
			videoUrl = savedInstanceState.getString("VIDEO_URL");
			videoName = savedInstanceState.getString("VIDEO_NAME");
			accessibilityHtml = savedInstanceState.getString("ACCESSIBILITY_HTML", accessibilityHtml);
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		fragment = (ViewVideoFragment) fragmentManager.findFragmentByTag("fragment_content_view_video");

		if (fragment == null)
		{
			fragment = new ViewVideoFragment();
			Bundle arguments = new Bundle();
			arguments.putString("VIDEO_URL", videoUrl);
			arguments.putString("VIDEO_NAME", videoName);
			arguments.putString("ACCESSIBILITY_HTML", accessibilityHtml);
			loadFragment(fragment, "fragment_content_view_video", arguments);
		}
	}

	/**
	 * Writes the same three keys as the single-bundle overload, so onCreate restores the same way
	 * whichever save path the platform uses.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState)
	{
		super.onSaveInstanceState(outState, outPersistentState);
		outState.putString("VIDEO_URL", videoUrl);
		outState.putString("VIDEO_NAME", videoName);
		outState.putString("ACCESSIBILITY_HTML", accessibilityHtml);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("VIDEO_URL", videoUrl);
		outState.putString("VIDEO_NAME", videoName);
		outState.putString("ACCESSIBILITY_HTML", accessibilityHtml);
	}
}
