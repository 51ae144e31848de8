/*
 * Keeps sign-in state and a queue of deferred method calls in one shared instance. isSignedIn
 * reads the stored user email from the app preferences. runNextPendingCall takes the first queued
 * MethodInfo, looks the method up by class and method name through reflection and invokes it on
 * the recorded target.
 */
package com.altario.p2g.business;

import android.os.Bundle;

import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.util.DataUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SignInManager {
    private static SignInManager instance = new SignInManager();
    public Class menuClass;
    public MenuEnum menu;
    public Bundle menuArgs;
    public boolean requiresSignIn;
    public boolean resumeAfterSignIn;
    /**
     * Queue of deferred calls, consumed from index 0 by runNextPendingCall.
     */
    public List<MethodInfo> pendingCalls = new ArrayList<>();

    private SignInManager() {
    }

    public static SignInManager getInstance() {
        if (instance == null) {
            instance = new SignInManager();
        }
        return instance;
    }

    /**
     * Signed in means the 'UserEmail' preference is not blank by DataUtils.isBlank; a missing key
     * reads as an empty string.
     */
    public static boolean isSignedIn() {
        return !DataUtils.isBlank(DataUtils.getAppPreferences().getString("UserEmail", ""));
    }

    /**
     * Runs at most one queued call per invocation, oldest first, and does nothing on an empty
     * queue. getDeclaredMethod finds only methods declared on that exact class, not inherited
     * ones.
     */
    public final void runNextPendingCall() {
        try {
            if (!this.pendingCalls.isEmpty()) {
                Class<?> cls = Class.forName(this.pendingCalls.get(0).className);
                Method method;
                // With a parameter, the method is looked up as taking a single Object[] and
                // receives the parameter as that argument, so the parameter must be an Object[];
                // without one, a no-argument method is looked up.
                if (this.pendingCalls.get(0).parameter != null) {
                    Class[] clsArr = new Class[]{Object[].class};
                    method = cls.getDeclaredMethod(this.pendingCalls.get(0).methodName, clsArr);
                    Object[] objArr = new Object[1];
                    Object obj = this.pendingCalls.get(0).parameter;
                    objArr[0] = obj;
                    method.invoke(this.pendingCalls.get(0).target, objArr);
                } else {
                    method = cls.getDeclaredMethod(this.pendingCalls.get(0).methodName);
                    method.invoke(this.pendingCalls.get(0).target);
                }
                // Removal happens only after invoke returns, so a call whose lookup or invocation
                // throws one of the caught exceptions stays at the head of the queue.
                this.pendingCalls.remove(0);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e2) {
            e2.printStackTrace();
        } catch (IllegalAccessException e3) {
            e3.printStackTrace();
        } catch (InvocationTargetException e4) {
            e4.printStackTrace();
        }
    }
}
