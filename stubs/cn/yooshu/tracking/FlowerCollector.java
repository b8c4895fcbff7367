/*
 * Stand-in for the FlowerCollector analytics SDK (outside code, not served): keeps each event
 * with the context it came with where a run can read it.
 */
package cn.yooshu.tracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FlowerCollector {
	public static final List<String> events = new ArrayList<String>();
	public static Context lastContext;

	public static void onEvent(Context context, String eventId) {
		record(context, eventId);
	}

	public static void onResume(Context context) {
		record(context, "resume");
	}

	public static void onPause(Context context) {
		record(context, "pause");
	}

	private static void record(Context context, String event) {
		lastContext = context;
		events.add(event);
	}
}
