/*
 * Builds ScannerViewModel instances for Dagger by taking an Application from the injected provider
 * and passing it to the view model's constructor.
 */
package com.velbezo.companion.viewModel;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ScannerViewModel_Factory implements Factory<ScannerViewModel> {
  private final Provider<Application> applicationProvider;

  public ScannerViewModel_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ScannerViewModel get() {
    // Each call asks the provider again and creates a new view model, so this factory caches
    // nothing.
    return newInstance(applicationProvider.get());
  }

  public static ScannerViewModel_Factory create(Provider<Application> applicationProvider) {
    return new ScannerViewModel_Factory(applicationProvider);
  }

  /**
   * Static path for callers that already hold an Application and need no factory instance.
   */
  public static ScannerViewModel newInstance(Application application) {
    return new ScannerViewModel(application);
  }
}
