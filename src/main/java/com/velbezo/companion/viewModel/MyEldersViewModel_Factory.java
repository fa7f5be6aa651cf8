/*
 * Constructs MyEldersViewModel from the Application alone. create wraps the Application provider,
 * and get calls newInstance with a freshly fetched Application, so each call builds another view
 * model. No saved state handle is involved.
 */
package com.velbezo.companion.viewModel;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MyEldersViewModel_Factory implements Factory<MyEldersViewModel> {
  private final Provider<Application> applicationProvider;

  public MyEldersViewModel_Factory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public MyEldersViewModel get() {
    return newInstance(applicationProvider.get());
  }

  public static MyEldersViewModel_Factory create(Provider<Application> applicationProvider) {
    return new MyEldersViewModel_Factory(applicationProvider);
  }

  public static MyEldersViewModel newInstance(Application application) {
    return new MyEldersViewModel(application);
  }
}
