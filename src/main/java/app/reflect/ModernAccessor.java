/*
 * Makes reflected members accessible through trySetAccessible, which reports a refusal by its
 * return value instead of throwing.
 */
package app.reflect;

import java.lang.reflect.AccessibleObject;

/**
 * Accessor used when the reported version is 9 or above.
 * */
public final class ModernAccessor extends Accessor {

    /**
     * Calls trySetAccessible(); a refusal leaves the member inaccessible, and no exception reaches
     * the caller.
     */
    @Override
    public void makeAccessible(final AccessibleObject classMember) {
        try {
            classMember.trySetAccessible();
        } catch (RuntimeException e) {
            // SecurityException, or a null member: nothing is made accessible.
        }
    }

}
