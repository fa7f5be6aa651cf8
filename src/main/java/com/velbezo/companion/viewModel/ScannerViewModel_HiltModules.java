/*
 * Registers ScannerViewModel with Hilt in two ways: BindsModule puts it into a string-keyed map of
 * ViewModel bindings, and KeyModule adds the class-name string to a set of keys.
 */
package com.velbezo.companion.viewModel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ScannerViewModel_HiltModules {
  private ScannerViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The map key equals the string KeyModule returns, so renaming or moving the class means
     * changing both.
     */
    @Binds
    @IntoMap
    @StringKey("com.velbezo.companion.viewModel.ScannerViewModel")
    public abstract ViewModel binds(ScannerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.velbezo.companion.viewModel.ScannerViewModel";
    }
  }
}
