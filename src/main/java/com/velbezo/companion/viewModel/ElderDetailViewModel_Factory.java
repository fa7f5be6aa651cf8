/*
 * Produces ElderDetailViewModel instances. create stores the SavedStateHandle provider, get asks
 * it for a handle on every call, and newInstance constructs the view model from that handle, so
 * each get gives a separate object.
 */
package com.velbezo.companion.viewModel;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ElderDetailViewModel_Factory implements Factory<ElderDetailViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public ElderDetailViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ElderDetailViewModel get() {
    return newInstance(savedStateHandleProvider.get());
  }

  public static ElderDetailViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ElderDetailViewModel_Factory(savedStateHandleProvider);
  }

  public static ElderDetailViewModel newInstance(SavedStateHandle savedStateHandle) {
    return new ElderDetailViewModel(savedStateHandle);
  }
}
