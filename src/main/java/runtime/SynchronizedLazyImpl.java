/*
 * Computes a value on first request and caches it, using double-checked locking. The volatile read
 * lets later calls skip the lock, and the initializer reference is cleared after it runs. When no
 * lock is given, the object locks on itself, and toString never triggers the computation.
 */
package runtime;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

import kotlin.Lazy;
import kotlin.UNINITIALIZED_VALUE;

final class SynchronizedLazyImpl implements Lazy, Serializable {
   private Function0 initializer;
   private volatile Object _value;
   private final Object lock;

   public SynchronizedLazyImpl(Function0 initializer, Object lock) {
      Intrinsics.checkNotNullParameter(initializer, "initializer");
      this.initializer = initializer;
      this._value = UNINITIALIZED_VALUE.INSTANCE;
      this.lock = lock == null ? this : lock;
   }

   public SynchronizedLazyImpl(Function0 initializer, Object lock, int mask, DefaultConstructorMarker marker) {
      // Bit 2 of mask marks the lock argument as omitted, so null is passed on and the main
      // constructor locks on this instead.
      this(initializer, (mask & 2) != 0 ? null : lock);
   }

   public boolean isInitialized() {
      return this._value != UNINITIALIZED_VALUE.INSTANCE;
   }

   @Override
   public Object getValue() {
      Object value = this._value;
      if (value == UNINITIALIZED_VALUE.INSTANCE) {
         synchronized (this.lock) {
            // The value is read again under the lock because another thread may have finished
            // initializing while this one waited; without this check the initializer could run
            // twice.
            value = this._value;
            if (value == UNINITIALIZED_VALUE.INSTANCE) {
               Function0 init = this.initializer;
               Intrinsics.checkNotNull(init);
               value = init.invoke();
               this._value = value;
               this.initializer = null;
            }
         }
      }

      return value;
   }

   @Override
   public String toString() {
      String text;
      if (this.isInitialized()) {
         text = String.valueOf(this.getValue());
      } else {
         text = "Lazy value not initialized yet.";
      }

      return text;
   }
}
