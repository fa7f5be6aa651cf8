/*
 * Makes RelSettingViewModel instances for injection. The single SavedStateHandle provider given to
 * create is queried on every get, and the handle goes to newInstance and the constructor, so no
 * two get calls share a view model.
 */
package com.velbezo.companion.viewModel;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RelSettingViewModel_Factory implements Factory<RelSettingViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public RelSettingViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public RelSettingViewModel get() {
    return newInstance(savedStateHandleProvider.get());
  }

  public static RelSettingViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new RelSettingViewModel_Factory(savedStateHandleProvider);
  }

  public static RelSettingViewModel newInstance(SavedStateHandle savedStateHandle) {
    return new RelSettingViewModel(savedStateHandle);
  }
}
