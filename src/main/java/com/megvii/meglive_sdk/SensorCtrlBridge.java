/*
 * Calls a sensor-control class that is looked up by name through reflection. The constructor
 * resolves each method once; every wrapper then checks its Method for null and invokes it with the
 * stored context as the first argument, ignoring any Throwable. A missing class or method
 * therefore turns the matching call into a no-op.
 */
package com.megvii.meglive_sdk;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SensorCtrlBridge {
    public Object controller;
    public Context context;

    public Method clearCollectedDataMethod;

    public Method getCollectedDataMethod;

    public Method initMethod;

    public Method setCurStepMethod;

    public Method setFaceRectMethod;

    public Method startCollectingMethod;

    public Method stopCollectingMethod;

    public SensorCtrlBridge(Context context) {
        try {
            this.context = context;
            // controller holds this Class object, not an instance, and Method.invoke ignores the
            // receiver only for static methods, so the target methods must be static for the calls
            // to succeed.
            Class<?> cls = Class.forName("com.neutralbase.org.safex.SensorCtrl");
            this.controller = cls;
            // Lookups run in order and stop at the first failure. If setFaceRect is missing, the
            // five earlier fields are set, but setFaceRectMethod and setCurStepMethod stay null.
            this.initMethod = cls.getMethod("init", Context.class, Boolean.TYPE, Boolean.TYPE, Integer.TYPE);
            this.startCollectingMethod = cls.getMethod("startCollecting", Context.class);
            this.stopCollectingMethod = cls.getMethod("stopCollecting", Context.class);
            this.getCollectedDataMethod = cls.getMethod("getCollectedData", Context.class);
            this.clearCollectedDataMethod = cls.getMethod("clearCollectedData", Context.class);
            this.setFaceRectMethod = cls.getMethod("setFaceRect", Context.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE);
            this.setCurStepMethod = cls.getMethod("setCurStep", Context.class, Integer.TYPE);
        } catch (Throwable th) {
        }
    }

    public void clearData() {
        try {
            if (this.clearCollectedDataMethod != null) {
                this.clearCollectedDataMethod.invoke(this.controller, new Object[]{this.context});
            }
        } catch (Throwable th) {
        }
    }

    public void setCurStep(int step) {
        try {
            if (this.setCurStepMethod != null) {
                this.setCurStepMethod.invoke(this.controller, new Object[]{this.context, Integer.valueOf(step)});
            }
        } catch (Throwable th) {
        }
    }

    public void setFaceRect(int left, int top, int right, int bottom) {
        try {
            if (this.setFaceRectMethod != null) {
                this.setFaceRectMethod.invoke(this.controller, new Object[]{this.context, Integer.valueOf(left), Integer.valueOf(top), Integer.valueOf(right), Integer.valueOf(bottom)});
            }
        } catch (Throwable th) {
        }
    }

    /**
     * The argument order maps to the target's (Context, boolean, boolean, int) signature, and
     * reflection unboxes the Boolean and Integer values.
     */
    public void init(boolean collectGyro, boolean collectAccel, int collectFreq) {
        try {
            if (this.initMethod != null) {
                this.initMethod.invoke(this.controller, new Object[]{this.context, Boolean.valueOf(collectGyro), Boolean.valueOf(collectAccel), Integer.valueOf(collectFreq)});
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Returns a new empty list when the method is missing or the call throws. A null return from
     * the target passes through as null, and the cast to List is unchecked.
     */
    public List<String> getCollectedData() {
        try {
            if (this.getCollectedDataMethod != null) {
                return (List) this.getCollectedDataMethod.invoke(this.controller, new Object[]{this.context});
            }
            return new ArrayList();
        } catch (Throwable th) {
            return new ArrayList();
        }
    }

    public void startCollecting() {
        try {
            if (this.startCollectingMethod != null) {
                this.startCollectingMethod.invoke(this.controller, new Object[]{this.context});
            }
        } catch (Throwable th) {
        }
    }

    public void stopCollecting() {
        try {
            if (this.stopCollectingMethod != null) {
                this.stopCollectingMethod.invoke(this.controller, new Object[]{this.context});
            }
        } catch (Throwable th) {
        }
    }
}
