package com.selmeria.popkorn.gujarati.slider;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One slider page: a single full-size image. TestFragmentAdapter puts either "path" (a branding
 * image file) or "res" (a drawable id) into the arguments; the file is used when both are set.
 */
public class PageFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		ImageView imageView = new ImageView(getActivity());
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		Bundle data = getArguments();
		if (data != null) {
			if (data.containsKey("path")) {
				// decodeFile gives null for a missing or unreadable file; the page then stays blank.
				Bitmap bitmap = BitmapFactory.decodeFile(data.getString("path"));
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			} else if (data.containsKey("res")) {
				imageView.setImageResource(data.getInt("res"));
			}
		}
		return imageView;
	}
}
