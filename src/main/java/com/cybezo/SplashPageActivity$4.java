package com.cybezo;

import com.cybezo.base.framework.BasePageInterface;

class SplashPageActivity$4
  implements Runnable
{
  final SplashPageActivity activity;

  SplashPageActivity$4(SplashPageActivity _activity)
  {
    activity = _activity;
  }

  @Override
  public void run()
  {
    CybezoRedirector.handleExternalIntent((BasePageInterface) activity, activity.getIntent());
    activity.supportFinishAfterTransition();
    activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
  }
}
