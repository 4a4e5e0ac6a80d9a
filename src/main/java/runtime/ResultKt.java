/*
 * Builds Failure outcomes and unwraps them. throwOnFailure rethrows the wrapped Throwable
 * unchanged, whether checked or not, and returns normally for any success value.
 */
package runtime;

import kotlin.jvm.internal.Intrinsics;

public abstract class ResultKt {
   public static final Object createFailure(Throwable exception) {
      Intrinsics.checkNotNullParameter(exception, "exception");
      return new Result.Failure(exception);
   }

   public static final void throwOnFailure(Object value) {
      if (value instanceof Result.Failure) {
         // The throw keyword only satisfies the compiler, because sneakyThrow always throws before
         // it returns.
         throw sneakyThrow(((Result.Failure) value).exception);
      }
   }

   // Rethrows any throwable without having to declare it as checked.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
