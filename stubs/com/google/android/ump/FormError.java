// Stand-in for UMP's FormError, which is not on Maven Central: an error of a consent update or form.
package com.google.android.ump;

public final class FormError {
}
