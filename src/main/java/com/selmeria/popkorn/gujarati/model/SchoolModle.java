/*
 * Plain holder for a school's name, logo and image paths, and a bitmap.
 */
package com.selmeria.popkorn.gujarati.model;

import android.graphics.Bitmap;

public class SchoolModle
{
	public String name;
	public String logoPath;
	public String image1Path;
	public String image2Path;
	public Bitmap bitmap;
}
