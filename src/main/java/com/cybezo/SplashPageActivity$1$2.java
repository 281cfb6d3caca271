package com.cybezo;

import android.view.View;

import com.cybezo.storage.StorageProvider;

class SplashPageActivity$1$2
  implements View.OnClickListener
{
  final SplashPageActivity$1 outer;

  SplashPageActivity$1$2(SplashPageActivity$1 outer)
  {
    this.outer = outer;
  }

  @Override
  public void onClick(View view)
  {
    StorageProvider.get("app_config").putBoolean("is_frist_login", false);
    this.outer.activity.checkPermission();
  }
}
