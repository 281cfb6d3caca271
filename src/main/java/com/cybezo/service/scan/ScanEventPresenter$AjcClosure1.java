package com.cybezo.service.scan;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs launchCaptureActivity when the permission aspect proceeds. The state holds the presenter
 * and the join point, in the order startScan() put them.
 */
public class ScanEventPresenter$AjcClosure1
  extends AroundClosure
{
  public ScanEventPresenter$AjcClosure1(Object[] state)
  {
    super(state);
  }
  
  @Override
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    ScanEventPresenter.launchCaptureActivity((ScanEventPresenter)state[0], (JoinPoint)state[1]);
    return null;
  }
}
