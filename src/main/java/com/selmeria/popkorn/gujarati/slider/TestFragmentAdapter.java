/*
 * Supplies one PageFragment per slider page in either of two modes: path mode passes a branding
 * image path under "path", drawable mode a resource id under "res". getCount uses the same null
 * test, so the page count matches.
 */
package com.selmeria.popkorn.gujarati.slider;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selmeria.popkorn.gujarati.AppConstant;

import java.util.ArrayList;

public class TestFragmentAdapter extends FragmentStatePagerAdapter {
	ArrayList<String> _imagePaths;
	Integer[] resIds;

	public TestFragmentAdapter(FragmentActivity _activity,
							   ArrayList<String> _imagePaths) {
		super(_activity.getSupportFragmentManager());
		this._imagePaths = _imagePaths;
	}


	/**
	 * Ignores its _imagePaths argument, leaving the field null so getItem and getCount use resIds.
	 */
	public TestFragmentAdapter(FragmentActivity _activity,
									ArrayList<String> _imagePaths, Integer[] resIds) {
		super(_activity.getSupportFragmentManager());
		this.resIds = resIds;
	}

	@Override
	public Fragment getItem(int arg0) {
		PageFragment myFragment = new PageFragment();

		Bundle data = new Bundle();
		if (_imagePaths != null) {
			// Each entry is a bare file name from the folder listing, so the folder path is put in
			// front of it.
			data.putString("path", AppConstant.BRANDING_ROOT_FOLDER_IMAGE
                    + _imagePaths.get(arg0));
		} else {
			// In drawable mode, each page shows the resource at its position in resIds.
			data.putInt("res", resIds[arg0]);
		}
		myFragment.setArguments(data);
		return myFragment;
	}

	@Override
	public int getCount() {
		if (_imagePaths == null) {
			return resIds.length;
		}
		return _imagePaths.size();
	}

}
