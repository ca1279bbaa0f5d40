/*
 * Loads the page named by the url extra into one web view with JavaScript on, and routes the
 * navigation bar's back button to the ordinary back handling. The url field and the web view are
 * filled in by WebActivity_ before init() runs.
 */
package com.bradalor.pictorials;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows a trip, attraction or destination page when the companion app is not installed.
 */
@EActivity(R.layout.act_web)
public class WebActivity extends BaseBackActivity {

	@Extra("url")
	String url;
	@ViewById(R.id.web_view)
	WebView webView;

	@AfterViews
	void init() {
		// Links the page follows open in this view rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}

	/**
	 * One method serves both the hardware back key and the back button's click, and both go to the
	 * base class's back handling.
	 */
	@Override
	@Click(R.id.navbar_back)
	public void onBackPressed() {
		super.onBackPressed();
	}

}
