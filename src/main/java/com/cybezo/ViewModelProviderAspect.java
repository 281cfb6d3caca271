/*
 * Rewrites calls to ViewModelProviders.of that take a factory. When the first argument is a
 * BasePageInterface, its factory is wrapped by PageViewModelFactory.create together with the
 * page's Application, and the call proceeds with the new arguments. The aspect is one instance
 * made in the static initialiser; aspectOf returns it or throws NoAspectBoundException carrying
 * the initialiser's error.
 */
package com.cybezo;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.ViewModelProvider;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.base.framework.mvvm.PageViewModelFactory;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class ViewModelProviderAspect
{
  public ViewModelProviderAspect()
  {
  }

  public static Application getApplication2(Object target)
  {
    return ViewModelProviderAspect.resolveApplication(target);
  }

  private static Throwable initError;

  public static ViewModelProviderAspect INSTANCE = null;

  static {
    try {
      createAspect();
    } catch (Throwable e) {
      initError = e;
    }
  }

  public static ViewModelProviderAspect aspectOf() {
    if (INSTANCE == null) throw new NoAspectBoundException("com.cybezo.ViewModelProviderAspect", initError);
    return INSTANCE;
  }

  public static boolean hasAspect() {
    return (INSTANCE != null);
  }

  private static void createAspect() {
    INSTANCE = new ViewModelProviderAspect();
  }

  /**
   * Matches ViewModelProviders.of with any first argument and a Factory as the second.
   */
  @Pointcut("execution(* android.arch.lifecycle.ViewModelProviders.of(*, android.arch.lifecycle.ViewModelProvider.Factory))") public void providersOfFragmentFunc() {  }

  @Around("providersOfFragmentFunc()")
  public ViewModelProvider aroundProvidersOf(ProceedingJoinPoint joint)
    throws Throwable
  {
    Object[] args = joint.getArgs();
    Object[] newArgs = new Object[2];
    Object target = args[0];
    newArgs[0] = target;
    // Other targets keep their original factory; only the factory argument is ever replaced.
    if ((target instanceof BasePageInterface)) {
      newArgs[1] = PageViewModelFactory.create((BasePageInterface)target, (ViewModelProvider.Factory)args[1], getApplication2(target));
    } else {
      newArgs[1] = args[1];
    }

    return (ViewModelProvider)joint.proceed(newArgs);
  }

  /**
   * Activities give their Application directly and fragments give it through their host activity;
   * any other object, or a null Application, throws IllegalStateException.
   */
  private static Application resolveApplication(Object object)
  {
    Application app = null;
    if ((object instanceof Activity)) {
      app = ((Activity)object).getApplication();
    } else if ((object instanceof Fragment)) {
      app = getFragmentActivity((Fragment)object).getApplication();
    }
    if (app == null) {
      throw new IllegalStateException("Your activity/fragment is not yet attached to Application. You can't request ViewModel before onCreate call.");
    }

    return app;
  }

  private static Activity getFragmentActivity(Fragment fragment) {
    FragmentActivity activity = fragment.getActivity();
    // A fragment without a host activity cannot supply an Application, so the call fails here.
    if (activity == null) {
      throw new IllegalStateException("Can't create ViewModelProvider for detached fragment");
    }

    return activity;
  }
}
