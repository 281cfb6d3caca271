package com.cybezo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SplashPageActivity$AjcClosure3 extends AroundClosure
{
  public SplashPageActivity$AjcClosure3(Object[] args)
  {
    super(args);
  }

  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    SplashPageActivity.onInterceptNavigate((SplashPageActivity)state[0], (Boolean)state[1], (JoinPoint)state[2]);
    return null;
  }
}
