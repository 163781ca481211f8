package dagger.a;

import java.util.Objects;

public final class a_2 {
  /**
   * Check that obj is not null. If it is, throw a {@link NullPointerException} with the error message.
   */
  public static <T> T checkNotNull(T obj, String message) {
    // Returns obj so the check can wrap an assignment.
    Objects.requireNonNull(obj, message);
    return obj;
  }

  /**
   * Check that obj is not null. If it is, throw a {@link NullPointerException} whose message is
   * {@code errorMessageTemplate} with its "%s" replaced by the string representation of {@code errorMessageArg}
   * (the canonical name for a class).
   * <p>
   * <p>{@code errorMessageTemplate} must include one and only one "%s".
   */
  public static <T> T a(T obj, String errorMessageTemplate, Object errorMessageArg) {
    // The template is only checked when obj is null; a bad template passes unnoticed for non-null
    // obj.
    if (obj == null) {
      if (!errorMessageTemplate.contains("%s")) {
        throw new IllegalArgumentException(
                "errorMessageTemplate has no format specifiers");
      }
      int indexOfFirstOccurrence =
              errorMessageTemplate.indexOf("%s");
      int indexOfLastOccurrence = errorMessageTemplate.lastIndexOf("%s");

      // The first and last index differ exactly when "%s" occurs two or more times.
      if (indexOfFirstOccurrence != indexOfLastOccurrence) {
        throw new IllegalArgumentException(
                "errorMessageTemplate has more than one format specifier");
      }

      // For a nested class, the canonical name gives "java.util.Map.Entry", while toString gives
      // "interface java.util.Map$Entry".
      String parameterString =
              errorMessageArg instanceof java.lang.Class
                      ? ((java.lang.Class) errorMessageArg).getCanonicalName()
                      : String.valueOf(errorMessageArg);

      throw new NullPointerException(errorMessageTemplate.replace("%s", parameterString));
    }
    return obj;
  }
}
