package com.fenvezo.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;

/**
 * The host's part of running the app's own services, as Android does and Robolectric alone does not:
 * startService, bindService and stopService reach the real service of this app (created once, then
 * onStartCommand, onBind, onDestroy on the main looper), and ActivityManager.getRunningServices lists those that run.
 * Registered in robolectric.properties. For other apps it refuses binds to services no installed app has; install,
 * serve and broadcast do the rest of its part for them. catchExit does its part when the app ends its process.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class Host extends ShadowContextImpl {
	private static final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
	/** Who is bound to each service, and which were started: a service lives while either holds. */
	private static final Map<ServiceConnection, ComponentName> bindings = new HashMap<>();
	private static final Set<ComponentName> started = new HashSet<>();
	private static int startId;
	private static int lastUid = 10100;
	private static Application application;
	/** The status the app ended its process with (System.exit), once catchExit caught it. */
	public static volatile Integer exitStatus;

	@Implementation
	protected ComponentName startService(final Intent intent) {
		final ComponentName component = ours(intent);
		if (component == null) {
			return super.startService(intent);
		}
		newProcess();
		started.add(component);
		post(() -> service(component).withIntent(intent).startCommand(0, ++startId));
		return component;
	}

	@Implementation
	protected boolean stopService(Intent intent) {
		ComponentName component = ours(intent);
		if (component == null) {
			return super.stopService(intent);
		}
		boolean wasStarted = started.remove(component);
		endIfUnused(component);
		return wasStarted;
	}

	/** A service neither started nor bound is destroyed. */
	private static void endIfUnused(ComponentName component) {
		if (!started.contains(component) && !bindings.containsValue(component)) {
			final ServiceController<? extends Service> controller = services.remove(component);
			running();
			if (controller != null) {
				post(controller::destroy);
			}
		}
	}

	@Implementation
	protected boolean bindService(final Intent intent, final ServiceConnection connection, int flags) {
		final ComponentName component = ours(intent);
		if (component == null) {
			// A service that no installed app has is not bound, and nothing connects.
			return RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0) != null
					&& super.bindService(intent, connection, flags);
		}
		newProcess();
		bindings.put(connection, component);
		post(() -> connection.onServiceConnected(component, service(component).get().onBind(intent)));
		return true;
	}

	@Implementation
	protected void unbindService(ServiceConnection connection) {
		ComponentName component = bindings.remove(connection);
		if (component != null) {
			endIfUnused(component);
		}
	}

	/** Another app as the package manager knows it: its signing certificate (none when null), a uid of its own, version 1. */
	public static PackageInfo app(String packageName, Signature certificate) {
		PackageInfo app = new PackageInfo();
		app.packageName = packageName;
		app.versionCode = 1;
		app.versionName = "1.0";
		app.signatures = certificate == null ? null : new Signature[] { certificate };
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = packageName;
		app.applicationInfo.uid = ++lastUid;
		return app;
	}

	/** Installs (or updates) another app, as the user installs it. */
	public static void install(PackageInfo app) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
	}

	/**
	 * Another app's service, declared for the intent's action and created as Android creates it: binds with the
	 * intent (whose component names it) get the binder it returns.
	 */
	public static <S extends Service> S serve(Intent intent, Class<S> service) {
		S created = Robolectric.buildService(service, intent).create().get();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(intent.getComponent());
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(intent.getComponent(),
				new IntentFilter(intent.getAction()));
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				intent.getComponent(), remote(created.onBind(intent)));
		return created;
	}

	/** Another process's binder as this one sees it: each call is parceled across, as by the binder driver. */
	private static IBinder remote(final IBinder binder) {
		return new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return binder.transact(code, data, reply, flags);
			}
		};
	}

	/**
	 * Android's broadcast of the intent to this app's manifest receivers whose filters match it, data included:
	 * Robolectric registers those filters without their data, so a package broadcast would reach none of them.
	 */
	public static void broadcast(final Intent intent) throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			final BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance();
			post(() -> receiver.onReceive(app, intent));
		}
	}

	/** The text of the last toast shown, plain or the app's FancyToast. */
	public static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		View text = toast.getView() == null ? null : toast.getView().findViewById(R.id.FancyToastText);
		return text instanceof TextView ? ((TextView) text).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** Runs the main looper until the condition holds, for at most timeoutMillis. */
	public static boolean await(Callable<Boolean> condition, long timeoutMillis) throws Exception {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(50);
		}
	}

	/** A new application is a new process: the last one's services end with it. */
	private static void newProcess() {
		if (application != RuntimeEnvironment.getApplication()) {
			application = RuntimeEnvironment.getApplication();
			for (ServiceController<? extends Service> controller : services.values()) {
				controller.destroy();
			}
			services.clear();
			bindings.clear();
			started.clear();
			running();
		}
	}

	/**
	 * The host's part when the app ends its process with System.exit, as AgentReset does: the exit is caught (by a
	 * security manager, which JDK 17 allows with -Djava.security.manager=allow, pom.xml), its status kept in
	 * exitStatus, and the thread that called it stops there for good, as the process would; the app's services
	 * are gone, without onDestroy. Other threads go on: the test takes the process as ended from then on. Closing
	 * the result lets exits through again.
	 */
	public static AutoCloseable catchExit() {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkPermission(Permission permission, Object context) {
			}

			@Override
			public void checkExit(int status) {
				post(() -> {
					services.clear();
					bindings.clear();
					started.clear();
					running();
				});
				exitStatus = status;
				while (true) {
					LockSupport.park();
				}
			}
		});
		return () -> System.setSecurityManager(null);
	}

	/** What ActivityManager.getRunningServices lists: this app's services that run. */
	private static void running() {
		List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
		for (ComponentName component : services.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = component;
			info.started = true;
			list.add(info);
		}
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Application.ACTIVITY_SERVICE)).setServices(list);
	}

	private static ComponentName ours(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
			component = info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
		}
		return component != null && component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()) ? component : null;
	}

	@SuppressWarnings("unchecked")
	private static ServiceController<? extends Service> service(ComponentName component) {
		newProcess();
		ServiceController<? extends Service> controller = services.get(component);
		if (controller == null) {
			try {
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(component.getClassName()));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			// Known before onCreate, which may run the main looper and with it a pending bind or start.
			services.put(component, controller);
			running();
			controller.create();
		}
		return controller;
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/**
	 * Android's managed dialogs (Activity.showDialog): onPrepareDialog runs before every show of a dialog, where
	 * Robolectric's ShadowActivity runs it only when it creates the dialog. Registered in robolectric.properties.
	 */
	@Implements(Activity.class)
	public static class Dialogs extends ShadowActivity {
		@Implementation
		@Override
		protected boolean showDialog(int id, Bundle args) {
			Dialog dialog = getDialogById(id);
			if (dialog != null) {
				ReflectionHelpers.callInstanceMethod(Activity.class, realActivity, "onPrepareDialog", ClassParameter.from(int.class, id),
						ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, args));
			}
			return super.showDialog(id, args);
		}
	}
}
