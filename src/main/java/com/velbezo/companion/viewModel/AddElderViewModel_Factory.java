/*
 * Builds AddElderViewModel instances for dependency injection. create wraps a SavedStateHandle
 * provider, and each get call asks that provider for a handle and hands it to newInstance, which
 * calls the constructor directly, so every get returns a new view model.
 */
package com.velbezo.companion.viewModel;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AddElderViewModel_Factory implements Factory<AddElderViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public AddElderViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public AddElderViewModel get() {
    return newInstance(savedStateHandleProvider.get());
  }

  public static AddElderViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new AddElderViewModel_Factory(savedStateHandleProvider);
  }

  public static AddElderViewModel newInstance(SavedStateHandle savedStateHandle) {
    return new AddElderViewModel(savedStateHandle);
  }
}
