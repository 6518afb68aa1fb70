/*
 * Registers ReadingInstructionViewModel with Hilt's view-model lookup in two parts. A module in
 * ViewModelComponent binds the class into a map of ViewModel instances. A module in
 * ActivityRetainedComponent adds the same class key to a key set with the value true. The outer
 * class cannot be instantiated and only groups the two modules.
 */
package edu.alrizo.alrizo.ui.connecteddevices.read;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.codegen.OriginatingElement;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@OriginatingElement(
   topLevelClass = ReadingInstructionViewModel.class
)
public final class ReadingInstructionViewModel_HiltModules {
   private ReadingInstructionViewModel_HiltModules() {
   }

   @dagger.Module
   @InstallIn({ViewModelComponent.class})
   public abstract static class BindsModule {
      private BindsModule() {
      }

      // The class key is lazy, so the class is named in the map without being referenced eagerly.
      @Binds
      @HiltViewModelMap
      @IntoMap
      @LazyClassKey(ReadingInstructionViewModel.class)
      public abstract ViewModel binds(ReadingInstructionViewModel viewModel);
   }

   @dagger.Module
   @InstallIn({ActivityRetainedComponent.class})
   public static final class KeyModule {
      private KeyModule() {
      }

      @Provides
      @HiltViewModelMap.KeySet
      @IntoMap
      @LazyClassKey(ReadingInstructionViewModel.class)
      public static boolean provide() {
         return true;
      }
   }
}
