// Stand-in for the ad-conversion (OCPA) reporting service of the analytics platform (not rebuilt):
// it logs each conversion it is started with and stops.
package frame.analytics.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.pelderix.meetoftuhao.utils.AppLog;

public class MyBackService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			AppLog.d("MyBackService", intent.getAction() + " conversionType=" + intent.getStringExtra("conversionType"));
		}
		// The service stops only if no newer start arrived. START_NOT_STICKY keeps the system from
		// restarting it after a kill.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
