/*
 * Builds MyManagerEldersViewModel from a SavedStateHandle and an Application. Both providers are
 * stored at construction, and each get call fetches one value from each and passes them to
 * newInstance, which calls the constructor directly, so each call yields a new view model.
 */
package com.velbezo.companion.viewModel;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MyManagerEldersViewModel_Factory implements Factory<MyManagerEldersViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<Application> applicationProvider;

  public MyManagerEldersViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Application> applicationProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public MyManagerEldersViewModel get() {
    // The handle comes first here, the reverse of ElderSettingViewModel_Factory, because the
    // argument order follows this view model's constructor.
    return newInstance(savedStateHandleProvider.get(), applicationProvider.get());
  }

  public static MyManagerEldersViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<Application> applicationProvider) {
    return new MyManagerEldersViewModel_Factory(savedStateHandleProvider, applicationProvider);
  }

  public static MyManagerEldersViewModel newInstance(SavedStateHandle savedStateHandle,
      Application application) {
    return new MyManagerEldersViewModel(savedStateHandle, application);
  }
}
