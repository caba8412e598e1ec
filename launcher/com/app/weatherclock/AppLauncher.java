/*
 * Drives the app screen by screen from one JUnit run. run builds the first screen, then calls act,
 * settle and print in that order for each step. The stack list holds one controller per live
 * screen, with the front screen last, and every method reads the front screen from its end. settle
 * turns the intents the app recorded into new controllers and services and drops finished screens.
 * The stopped set records which controllers were paused, so each is resumed or destroyed once, and
 * toasts lets print report a toast only after the step that raised it.
 */
package com.app.weatherclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (not a test; the suite excludes it): runs the app under Robolectric, doing the phone's
 * part and no more. It launches HelloActivity as the launcher icon does, creates each activity or
 * service that the app then starts, prints the screen in front after each step, and takes the
 * steps of -Dsteps in turn: a view id name taps that view, a number taps that row of the screen's
 * list, "back" presses back. -Dstub.port names the server stand-in's port on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	/**
	 * Controllers of the live screens, oldest first; act and print treat the last entry as the
	 * screen in front.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Screens that settle paused and stopped because another screen was pushed over them.
	 * Membership decides whether a leaving screen still needs pause().stop() before destroy, and
	 * whether the new front screen needs restart().resume().
	 */
	private final java.util.Set<ActivityController<? extends Activity>> stopped = new java.util.HashSet<ActivityController<? extends Activity>>();
	/**
	 * Toast count already reported, so print names only a toast raised during the latest step.
	 */
	private int toasts;

	@Test
	public void run() throws Exception {
		// The port is 8089 when -Dstub.port is absent; a value that is not a number throws
		// NumberFormatException and ends the run.
		TestSupport.useServer(Integer.parseInt(System.getProperty("stub.port", "8089")));
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, HelloActivity.class.getName());
		stack.add(Robolectric.buildActivity(HelloActivity.class, launch).setup());
		settle();
		print("start");
		// Steps are split on runs of whitespace; an empty property yields one empty string, which
		// the next line skips, so only the start screen is printed.
		for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
			if (step.isEmpty()) continue;
			act(step);
			settle();
			print(step);
		}
	}

	/**
	 * Chooses by the step's form: "back", digits, or otherwise a view id name. A step that matches
	 * nothing prints a bracketed note and leaves the screen as it was.
	 */
	private void act(String step) throws Exception {
		Activity front = stack.get(stack.size() - 1).get();
		AlertDialog dialog = dialog(front);
		if (step.equals("back")) {
			// Back closes a showing dialog first and reaches the activity only when no dialog is
			// open.
			if (dialog != null && dialog.isShowing()) dialog.dismiss();
			else front.onBackPressed();
		} else if (step.matches("\\d+")) {
			// The first shown AbsListView in a depth-first walk of the window is the one tapped.
			AbsListView list = find(front.getWindow().getDecorView(), AbsListView.class);
			if (list == null) {
				System.out.println("[no list on this screen]");
				return;
			}
			int row = Integer.parseInt(step);
			// Rows count from 0, so "3" on a list of 3 items is out of range.
			if (row >= list.getCount()) {
				System.out.println("[no row " + row + " on this screen]");
				return;
			}
			// Only laid-out rows exist as children: with first visible position 4, row 6 is child
			// 2.
			if (list.getChildAt(row - list.getFirstVisiblePosition()) == null) {
				// scrolls the row on screen, as a user does, and lays the list out again
				list.setSelection(row);
				list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
				list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
			}
			View child = list.getChildAt(row - list.getFirstVisiblePosition());
			// A row with its own click listener takes the tap itself; otherwise the list's item
			// click listener gets the position and the adapter id.
			if (child.hasOnClickListeners()) child.performClick();
			else list.performItemClick(child, row, list.getItemIdAtPosition(row));
		} else {
			View view = null;
			// An open dialog is searched first, so an id that both the dialog and the screen use
			// taps the dialog's view.
			if (dialog != null && dialog.isShowing()) view = dialog.findViewById(id(step));
			if (view == null) view = front.findViewById(id(step));
			if (view == null) System.out.println("[no view " + step + " on this screen]");
			else view.performClick();
		}
	}

	/** The latest dialog, when the screen in front opened it. */
	private AlertDialog dialog(Activity front) {
		// Robolectric keeps only the most recent dialog, which may belong to a screen now behind.
		// The loop unwraps contexts down to the activity that made the dialog, and any other owner
		// counts as no dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null) return null;
		Context owner = dialog.getContext();
		while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
		return owner == front ? dialog : null;
	}

	/**
	 * Tries the app's R.id, then android.R.id; a name found in neither throws NoSuchFieldException
	 * out of act and stops the run.
	 */
	private int id(String name) throws Exception {
		try {
			return R.id.class.getField(name).getInt(null);
		} catch (NoSuchFieldException e) {
			return android.R.id.class.getField(name).getInt(null);
		}
	}

	/** Lets the app settle, starting what it started and letting finished screens leave. */
	@SuppressWarnings("unchecked")
	private void settle() throws Exception {
		// Runs at most ten rounds and stops early once a round neither starts nor removes
		// anything, since a new screen may start others itself.
		for (int round = 0; round < 10; round++) {
			TestSupport.settle(3);
			boolean changed = false;
			Intent intent;
			// Each started service is created and given one start command, but its controller is
			// not kept.
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				Robolectric.buildService(type, intent).create().startCommand(0, 1);
				System.out.println("[service started: " + type.getSimpleName() + "]");
			}
			List<Intent> started = new ArrayList<Intent>();
			while ((intent = shadowOf(app).getNextStartedActivity()) != null) started.add(0, intent);
			for (Intent next : started) {
				if (next.getComponent() == null) {
					System.out.println("[" + next.getAction() + ": " + next.getExtras() + "]");
					continue;
				}
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				int at = stack.size();
				// at becomes the index of the last stacked screen of the same class, or the stack
				// size when there is none, so CLEAR_TOP then finishes nothing.
				for (int i = 0; i < stack.size(); i++) if (stack.get(i).get().getClass() == type) at = i;
				if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
					for (int i = at; i < stack.size(); i++) stack.get(i).get().finish();
				}
				// stopped.add returns false for a screen already stopped, so several intents in
				// one round stop the old front screen only once.
				if (!stack.isEmpty() && stopped.add(stack.get(stack.size() - 1))) stack.get(stack.size() - 1).pause().stop();
				stack.add(Robolectric.buildActivity(type, next).setup());
				changed = true;
			}
			// Walks from the top so that removing index i does not shift entries still to be
			// visited.
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().isFinishing()) {
					ActivityController<? extends Activity> gone = stack.remove(i);
					// A screen that was never stopped as a background screen is paused and stopped
					// now, so destroy follows a stop.
					if (!stopped.remove(gone)) gone.pause().stop();
					gone.destroy();
					changed = true;
				}
			}
			if (!stack.isEmpty() && stopped.remove(stack.get(stack.size() - 1))) {
				stack.get(stack.size() - 1).restart().resume();
			}
			if (!changed) break;
		}
		if (!stack.isEmpty()) frames(stack.get(stack.size() - 1).get().getWindow().getDecorView());
	}

	/** Draws a second of frames, as a phone's screen does: a sliding drawer moves only when drawn. */
	private void frames(View decor) {
		// A width and height of at least 1 let the bitmap be made before layout; 20 frames 50 ms
		// apart make 1000 ms of main-looper time.
		Bitmap screen = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			decor.draw(new Canvas(screen));
		}
	}

	private void print(String step) {
		System.out.println("==== after " + step + " ====");
		if (stack.isEmpty()) {
			System.out.println("(no screen: the app has closed)");
			return;
		}
		Activity front = stack.get(stack.size() - 1).get();
		System.out.println("screen: " + front.getClass().getSimpleName());
		texts(front.getWindow().getDecorView(), "  ");
		AlertDialog dialog = dialog(front);
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog:");
			texts(dialog.getWindow().getDecorView(), "  ");
		}
		// Only the latest toast's text is printed, so two toasts in one step show as one line.
		if (ShadowToast.shownToastCount() > toasts) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		toasts = ShadowToast.shownToastCount();
	}

	private void texts(View view, String indent) {
		// A hidden view and its whole subtree are skipped, because isShown is false under any
		// invisible ancestor.
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Views with a positive id print the id's entry name before their text.
			String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
			System.out.println(indent + name + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			// Children keep the same indent, so the output is flat.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), indent);
		}
	}

	/**
	 * A matching view that is not shown is passed over, but its children are still searched.
	 */
	private <T> T find(View view, Class<T> type) {
		if (type.isInstance(view) && view.isShown()) return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}
}
