/*
 * Starts app screens by sending each launch through AdLifecycleHelper. It calls prepareAd first,
 * then wraps the intent in an IntentLauncher and passes it, with the source activity, to
 * AdLifecycleHelper.launch. launchNamedActivity looks up a class by a name relative to the app
 * package. Activity subclasses are launched by that same route; any other class is instantiated,
 * and its runIntent method is called instead.
 */
package com.mivorio.dev22397.app212729;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * ActivityLauncher provides a central place to handle the launching of new activities within the app.
 *
 */
public final class ActivityLauncher {
	public static void launchIntent(Activity fromActivity, Intent intent) {
        AdLifecycleHelper.prepareAd();
		IntentLauncher launcher = new IntentLauncher(fromActivity, intent);
		AdLifecycleHelper.launch(fromActivity, launcher);
	}

    public static void launchNamedActivity(Activity fromActivity, String className, String activityName) {
        String pkg = fromActivity.getPackageName();
		// For example, package "a.b" and className "ui.Main" give "a.b.ui.Main".
		String classRef = pkg + '.' + className;

		try {
			Class<?> targetClass = Class.forName(classRef);
            if (Activity.class.isAssignableFrom(targetClass)) {
                Intent intent = new Intent(fromActivity, targetClass);
                // Any activities above an existing instance of the target in the task are closed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                AdLifecycleHelper.prepareAd();
                IntentLauncher launcher = new IntentLauncher(fromActivity, intent);
                AdLifecycleHelper.launch(fromActivity, launcher);
            } else {
	        	// This needs an accessible no-argument constructor; otherwise the exception is
	        	// caught below and nothing is launched.
	        	Object instance = targetClass.newInstance();
	        	
	        	Method[] methods = targetClass.getDeclaredMethods();
	        	for (Method method : methods) {
	        		// Methods are matched by name only, among this class's own declared methods.
	        		// Each match is invoked with the activity as its sole argument.
	        		if (method.getName().equals("runIntent")) {
						try {
                            method.invoke(instance, fromActivity);
                        } catch (InvocationTargetException e) {
						}
					}
	        	}
            }
		} catch (final ClassNotFoundException e) {
		} catch (final InstantiationException e) {
		} catch (final IllegalAccessException e) {
		}
	}
}
