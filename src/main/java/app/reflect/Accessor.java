package app.reflect;

import java.lang.reflect.AccessibleObject;

import app.compat.VersionUtil;

/**
 * Makes reflected members accessible; the implementation is chosen by version.
 * */
public abstract class Accessor {
    
   /**
    * Chosen once at class load: a version below 9 gets LegacyAccessor, otherwise ModernAccessor.
    */
   private static final Accessor INSTANCE = (VersionUtil.getVersion() < 9 ?
           new LegacyAccessor() : new ModernAccessor());
    
    public static Accessor getInstance() {
        return INSTANCE;
    }
    
    public abstract void makeAccessible(final AccessibleObject object);
    
}
