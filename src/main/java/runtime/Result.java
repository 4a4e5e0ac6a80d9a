/*
 * Represents an operation's outcome as a plain Object: a success is the value itself, never
 * wrapped, while a failure is a Failure holding the thrown Throwable. Callers test with isFailure
 * and read the cause with exceptionOrNull, which returns null for any success value.
 */
package runtime;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public abstract class Result implements Serializable {
   public static final Companion Companion = new Companion(null);

   /**
    * Nothing wraps the value, so a success differs from a failure only in not being a Failure
    * instance.
    */
   public static Object success(Object value) {
      return value;
   }

   public static final Throwable exceptionOrNull(Object value) {
      return value instanceof Result.Failure ? ((Result.Failure) value).exception : null;
   }

   public static final boolean isFailure(Object value) {
      return value instanceof Result.Failure;
   }

   public static final class Failure implements Serializable {
      public final Throwable exception;

      /**
       * The null check means every Failure carries a cause, so exceptionOrNull returns non-null
       * exactly for failures.
       */
      public Failure(Throwable exception) {
         Intrinsics.checkNotNullParameter(exception, "exception");
         this.exception = exception;
      }

      @Override
      public boolean equals(Object other) {
         return other instanceof Result.Failure && Intrinsics.areEqual(this.exception, ((Result.Failure) other).exception);
      }

      @Override
      public int hashCode() {
         return this.exception.hashCode();
      }

      @Override
      public String toString() {
         return "Failure(" + this.exception + ')';
      }
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
