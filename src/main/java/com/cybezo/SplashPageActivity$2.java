package com.cybezo;

import com.cybezo.base.dialog.LoadingBuilder;

import io.reactivex.functions.Action;

class SplashPageActivity$2
  implements Action
{
  final SplashPageActivity activity;

  SplashPageActivity$2(SplashPageActivity _activity)
  {
    activity = _activity;
  }

  @Override
  public void run()
    throws Exception
  {
    LoadingBuilder.dismiss(activity.getSupportFragmentManager());
    activity.checkPermission();
  }
}
