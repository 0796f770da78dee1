/*
 * Lazily created singleton that, when the liveness settings enable the protector, looks up a
 * protector manager class by name and makes its declared constructors accessible for reflective
 * construction.
 */
package com.megvii.meglive_sdk;

import java.lang.reflect.AccessibleObject;

public class ProtectorLoader {
    public static ProtectorLoader instance;
    public Class<?> protectorClass = null;

    public ProtectorLoader() {
        try {
            // Settings are read from the session context; when the flag is off, protectorClass
            // stays null.
            if (SdkUtils.getLivenessTypeHolder(LivenessSession.getInstance().getContext()).isProtectorEnabled()) {
                Class<?> cls = Class.forName("com.neutralbase.org.safex.lv5.CommonProtectorManager");
                this.protectorClass = cls;
                AccessibleObject.setAccessible(cls.getDeclaredConstructors(), true);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The synchronized method and the inner block both lock ProtectorLoader.class, so only one
     * instance is ever created.
     */
    public static synchronized ProtectorLoader getInstance() {
        ProtectorLoader protectorLoader;
        synchronized (ProtectorLoader.class) {
            if (instance == null) {
                instance = new ProtectorLoader();
            }
            protectorLoader = instance;
        }
        return protectorLoader;
    }
}
