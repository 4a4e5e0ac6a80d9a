/*
 * Holds an immutable two-value tuple with value-based equality. equals and hashCode both compare
 * the two slots, and either slot may be null, so equal pairs behave alike in hashed collections.
 * toString prints "(first, second)", and component1 and component2 return the same fields as the
 * getters.
 */
package runtime;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class Pair implements Serializable {
   private final Object first;
   private final Object second;

   public Pair(Object first, Object second) {
      this.first = first;
      this.second = second;
   }

   public final Object getFirst() {
      return this.first;
   }

   public final Object getSecond() {
      return this.second;
   }

   public final Object component1() {
      return this.first;
   }

   public final Object component2() {
      return this.second;
   }

   @Override
   public boolean equals(Object other) {
      boolean equal;
      if (this == other) {
         return true;
      } else if (!(other instanceof Pair)) {
         return false;
      } else {
         Pair pair = (Pair) other;
         if (!Intrinsics.areEqual(this.first, pair.first)) {
            equal = false;
         } else {
            equal = Intrinsics.areEqual(this.second, pair.second);
         }

         return equal;
      }
   }

   @Override
   public int hashCode() {
      // The hash is 31 * hash(first) + hash(second), with null counting as 0; for example, a first
      // slot hashing to 2 and a second hashing to 5 give 62 + 5 = 67.
      Object value = this.first;
      int hash;
      if (value == null) {
         hash = 0;
      } else {
         hash = value.hashCode();
      }

      int result = hash * 31;
      value = this.second;
      hash = 0;
      if (value != null) {
         hash = value.hashCode();
      }

      return result + hash;
   }

   @Override
   public String toString() {
      return "(" + this.first + ", " + this.second + ')';
   }
}
