package com.cybezo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SplashPageActivity$AjcClosure1 extends AroundClosure
{
  public SplashPageActivity$AjcClosure1(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    SplashPageActivity.onPermissionGranted((SplashPageActivity)state[0], (JoinPoint)state[1]);
    return null;
  }
}
