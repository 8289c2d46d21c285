package com.bravofen.app.baseFunction;

import android.app.Application;
import android.os.Handler;

import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.common.MessageHelper;
import com.bravofen.app.datasource.DataSource;

/**
 * Sets up the shared helpers, the data source and the business modules before the first page.
 */
public class MainApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		GeneralHelper.init(this);

		StaticFunction.init();
		StaticFunction.putPageHelper(new PageHelper());
		StaticFunction.putHandler(new Handler());
		StaticFunction.putMessageHelper(new MessageHelper());
		StaticFunction.putStatisticsHelper(new StatisticsHelper());

		DataSource.getInstance().init(this);
		BusinessManager.getInstance().start();
	}
}
