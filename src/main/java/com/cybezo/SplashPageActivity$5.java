package com.cybezo;

import android.view.View;

class SplashPageActivity$5
  implements Runnable
{
  final SplashPageActivity activity;

  SplashPageActivity$5(SplashPageActivity _activity)
  {
    activity = _activity;
  }

  @Override
  public void run()
  {
    activity.setupPager();
    activity.pager.setVisibility(View.VISIBLE);
    activity.operateArea.setVisibility(View.VISIBLE);
    activity.pointerArea.setVisibility(View.VISIBLE);
    activity.startButton.setVisibility(View.GONE);
    SplashPageActivity.accessUpdateIndicators(activity, 0);
  }
}
