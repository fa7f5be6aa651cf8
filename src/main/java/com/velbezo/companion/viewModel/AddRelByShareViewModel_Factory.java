/*
 * Creates AddRelByShareViewModel objects on demand. The factory keeps only a SavedStateHandle
 * provider; each get call pulls a handle from it and passes it through newInstance to the
 * constructor, so repeated get calls never reuse a view model.
 */
package com.velbezo.companion.viewModel;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AddRelByShareViewModel_Factory implements Factory<AddRelByShareViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public AddRelByShareViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public AddRelByShareViewModel get() {
    return newInstance(savedStateHandleProvider.get());
  }

  public static AddRelByShareViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new AddRelByShareViewModel_Factory(savedStateHandleProvider);
  }

  public static AddRelByShareViewModel newInstance(SavedStateHandle savedStateHandle) {
    return new AddRelByShareViewModel(savedStateHandle);
  }
}
