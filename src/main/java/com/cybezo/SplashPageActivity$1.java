package com.cybezo;

import android.view.View;

class SplashPageActivity$1
  implements View.OnClickListener
{
  final SplashPageActivity activity;

  SplashPageActivity$1(SplashPageActivity _activity)
  {
    activity = _activity;
  }

  @Override
  public void onClick(View view)
  {
    // The guide's start button asks for the privacy agreement first: disagreeing leaves, agreeing goes on.
    activity.privacyManager.showPrivacyDialog(activity, new SplashPageActivity$1$1(this), new SplashPageActivity$1$2(this));
  }
}
