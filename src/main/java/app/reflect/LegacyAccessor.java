package app.reflect;

import java.lang.reflect.AccessibleObject;

/**
 * Accessor used when the reported version is below 9.
 * */
public final class LegacyAccessor extends Accessor {

    /**
     * Calls setAccessible(true) directly; any exception it throws reaches the caller.
     */
    @Override
    public void makeAccessible(final AccessibleObject classMember) {
        classMember.setAccessible(true);
    }

}
