/*
 * Supplies the RelSettingViewModel key string, matching BindsModule's StringKey. get delegates to
 * the static provide, which throws NullPointerException if KeyModule.provide returns null.
 */
package com.velbezo.companion.viewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RelSettingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static RelSettingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(RelSettingViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * One factory instance, created lazily on the first create call.
   */
  private static final class InstanceHolder {
    private static final RelSettingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RelSettingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
