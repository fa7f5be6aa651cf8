/*
 * Builds ElderSettingViewModel from two injected values. The factory stores an Application
 * provider and a SavedStateHandle provider. Each get fetches one value from each provider and
 * passes both to newInstance, which calls the constructor, so a new view model is made per call.
 */
package com.velbezo.companion.viewModel;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ElderSettingViewModel_Factory implements Factory<ElderSettingViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public ElderSettingViewModel_Factory(Provider<Application> applicationProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.applicationProvider = applicationProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ElderSettingViewModel get() {
    // The application is fetched before the handle; the argument order follows the constructor's
    // signature, application first.
    return newInstance(applicationProvider.get(), savedStateHandleProvider.get());
  }

  public static ElderSettingViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ElderSettingViewModel_Factory(applicationProvider, savedStateHandleProvider);
  }

  public static ElderSettingViewModel newInstance(Application application,
      SavedStateHandle savedStateHandle) {
    return new ElderSettingViewModel(application, savedStateHandle);
  }
}
