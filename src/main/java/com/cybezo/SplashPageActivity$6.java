package com.cybezo;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cybezo.splash.SplashFragment;
import com.cybezo.widget.view.CybezoFragmentPagerAdapter;

class SplashPageActivity$6
  implements ViewPager.OnPageChangeListener
{
  final SplashPageActivity activity;

  SplashPageActivity$6(SplashPageActivity _activity)
  {
    activity = _activity;
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
  }

  @Override
  public void onPageSelected(int position)
  {
    SplashPageActivity.accessUpdateIndicators(activity, position);
    if (position == 3) {
      activity.pointerArea.setVisibility(View.GONE);
      activity.startButton.setVisibility(View.VISIBLE);
    } else {
      activity.pointerArea.setVisibility(View.VISIBLE);
      activity.startButton.setVisibility(View.GONE);
    }
    Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(CybezoFragmentPagerAdapter.makeFragmentName(activity.pager.getId(), position));

    if ((fragment instanceof SplashFragment)) {
      ((SplashFragment)fragment).startGif();
    }
  }

  @Override
  public void onPageScrollStateChanged(int state)
  {
  }
}
