package com.selmerix.fox.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class SystemUtils {

	/**
	 * Hides a bottom panel: it slides down out of sight and is gone.
	 */
	public static void hiddenScrollAnim(View view) {
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		anim.setDuration(300);
		view.startAnimation(anim);
		view.setVisibility(View.GONE);
	}
}
