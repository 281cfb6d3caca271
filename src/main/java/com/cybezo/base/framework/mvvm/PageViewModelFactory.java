/*
 * Builds each view model a ViewModelProvider asks for on one page: create(Class) sends
 * PageViewModel types through their constructor taking the page given to create(page, factory,
 * application), and every other type to the caller's factory or, when that is null, to the
 * Application factory. The page, fallback and application are fixed when the factory is made.
 */
package com.cybezo.base.framework.mvvm;

import android.app.Application;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cybezo.base.framework.BasePageInterface;

import java.lang.reflect.InvocationTargetException;

/**
 * Factory for ViewModelProviders.of on a page: a {@link PageViewModel} is built with the page, any
 * other model by the factory the caller gave, or, without one, by the Application factory (which
 * serves AndroidViewModel subclasses and plain no-argument models).
 */
public class PageViewModelFactory implements ViewModelProvider.Factory {
    private final BasePageInterface page;
    @Nullable
    private final ViewModelProvider.Factory fallback;
    private final Application application;

    private PageViewModelFactory(BasePageInterface page, @Nullable ViewModelProvider.Factory fallback, Application application) {
        this.page = page;
        this.fallback = fallback;
        this.application = application;
    }

    public static ViewModelProvider.Factory create(BasePageInterface page, @Nullable ViewModelProvider.Factory factory, Application application) {
        return new PageViewModelFactory(page, factory, application);
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also matches subclasses, so these never reach the fallback, even when
        // the caller gave one.
        if (PageViewModel.class.isAssignableFrom(modelClass)) {
            try {
                // getConstructor finds only a public constructor whose single parameter is
                // declared exactly as BasePageInterface.
                return modelClass.getConstructor(BasePageInterface.class).newInstance(page);
            } catch (NoSuchMethodException | IllegalAccessException | InstantiationException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass
                        + ": it needs a public constructor taking BasePageInterface", e);
            } catch (InvocationTargetException e) {
                // The cause is passed on so the constructor's own exception is reported instead of
                // the reflection wrapper.
                throw new RuntimeException("Cannot create an instance of " + modelClass, e.getCause());
            }
        }
        if (fallback != null) {
            return fallback.create(modelClass);
        }
        return ViewModelProvider.AndroidViewModelFactory.getInstance(application).create(modelClass);
    }
}
