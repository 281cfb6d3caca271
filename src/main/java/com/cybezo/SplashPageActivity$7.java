package com.cybezo;

import android.support.v4.app.Fragment;

import com.cybezo.splash.SplashFragment;
import com.cybezo.widget.view.CybezoFragmentPagerAdapter;

class SplashPageActivity$7
  implements Runnable
{
  final SplashPageActivity activity;

  SplashPageActivity$7(SplashPageActivity _activity)
  {
    activity = _activity;
  }

  @Override
  public void run()
  {
    Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(CybezoFragmentPagerAdapter.makeFragmentName(activity.pager.getId(), 0L));
    if ((fragment instanceof SplashFragment))
      ((SplashFragment)fragment).startGif();
  }
}
