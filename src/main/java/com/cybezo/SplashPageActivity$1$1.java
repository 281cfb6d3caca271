package com.cybezo;

import android.view.View;

class SplashPageActivity$1$1
  implements View.OnClickListener
{
  final SplashPageActivity$1 outer;

  SplashPageActivity$1$1(SplashPageActivity$1 outer)
  {
    this.outer = outer;
  }

  @Override
  public void onClick(View view)
  {
    this.outer.activity.finish();
  }
}
