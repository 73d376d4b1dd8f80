package com.bralenex.ithermie.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reports headset plug events. The probe sits in the headphone jack, so a plugged headset means a
 * plugged probe. The intent's "state" extra is 1 when plugged and 0 when unplugged.
 */
public class HeadphoneEventReceiver extends BroadcastReceiver {
	public interface EventListener {
		void onHeadphonePlug(boolean plugged);
	}

	private EventListener mListener;

	public void setListener(EventListener listener) {
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
			mListener.onHeadphonePlug(intent.getIntExtra("state", 0) == 1);
		}
	}
}
