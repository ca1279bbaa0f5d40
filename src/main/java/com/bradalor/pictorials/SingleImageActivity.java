/*
 * Full-screen pager of images built from the "urls" extra, opening at "current_position". The
 * "only_download" flag is passed through to the adapter. The window has no title and uses a 32-bit
 * pixel format. Closing the activity uses a fade transition.
 */
package com.bradalor.pictorials;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.bradalor.pictorials.adapter.ImageAdapter;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_single_image)
public class SingleImageActivity extends BaseBackActivity {

	@ViewById(R.id.single_image_viewpager)
	ViewPager viewpager;
	@Extra("urls")
	ArrayList<String> urls;
	@Extra("current_position")
	int currentPosition;
	@Extra("only_download")
	boolean onlyDownload;
	ImageAdapter mAdapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both window settings must happen before super.onCreate adds content to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		super.onCreate(savedInstanceState);
	}
	
	@AfterViews
	void init() {
		mAdapter = new ImageAdapter(getSupportFragmentManager(), urls, onlyDownload);
		viewpager.setAdapter(mAdapter);
		viewpager.setCurrentItem(currentPosition);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Must follow super.finish to replace the default exit animation with a fade.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
}
