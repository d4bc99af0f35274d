/*
 * Application subclass that first runs the parent's config setup and then initializes Fresco with
 * this application.
 */
package com.norrofen.library.base;

import com.norrofen.library.app.XApplication;
import com.facebook.drawee.backends.pipeline.Fresco;

public class BaseApplication extends XApplication {

	@Override
	protected void initAppConfig() {
		super.initAppConfig();
		Fresco.initialize(this);
	}
	
}
