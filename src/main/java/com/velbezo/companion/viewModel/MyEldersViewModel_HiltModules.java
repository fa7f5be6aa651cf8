package com.velbezo.companion.viewModel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

/**
 * Holds the two modules that register MyEldersViewModel. The private constructor keeps the outer
 * class from being instantiated.
 */
public final class MyEldersViewModel_HiltModules {
  private MyEldersViewModel_HiltModules() {
  }

  /**
   * This module binds {@code MyEldersViewModel} into the map of ViewModels.
   */
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This map key must equal the string that KeyModule.provide returns, so that the registered
     * key and the map entry stay in step.
     */
    @Binds
    @IntoMap
    @StringKey("com.velbezo.companion.viewModel.MyEldersViewModel")
    public abstract ViewModel binds(MyEldersViewModel vm);
  }

  /**
   * This module provides the {@code String} key that maps to {@code MyEldersViewModel} in the map
   * of ViewModels.
   */
  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.velbezo.companion.viewModel.MyEldersViewModel";
    }
  }
}
