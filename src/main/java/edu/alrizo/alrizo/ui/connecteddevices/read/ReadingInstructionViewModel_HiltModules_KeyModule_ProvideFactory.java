/*
 * Supplies the Boolean key-set entry for ReadingInstructionViewModel by delegating to
 * KeyModule.provide(), which returns true. get() boxes the result of the static provide().
 * create() hands out one shared factory through a nested holder class.
 */
package edu.alrizo.alrizo.ui.connecteddevices.read;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class ReadingInstructionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
   @Override
   public Boolean get() {
      return provide();
   }

   public static ReadingInstructionViewModel_HiltModules_KeyModule_ProvideFactory create() {
      return ReadingInstructionViewModel_HiltModules_KeyModule_ProvideFactory.InstanceHolder.getInstance();
   }

   public static boolean provide() {
      return ReadingInstructionViewModel_HiltModules.KeyModule.provide();
   }

   /**
    * The holder is initialized only on the first getInstance() call, so INSTANCE is created lazily
    * and exactly once under JVM class-initialization rules.
    */
   public static final class InstanceHolder {
      public static final ReadingInstructionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ReadingInstructionViewModel_HiltModules_KeyModule_ProvideFactory();

      private InstanceHolder() {
      }

      public static ReadingInstructionViewModel_HiltModules_KeyModule_ProvideFactory getInstance() {
         return INSTANCE;
      }
   }
}
