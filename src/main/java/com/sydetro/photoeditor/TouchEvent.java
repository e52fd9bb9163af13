/*
 * Holds one touch sample with a pointer id, action, integer coordinates, pointer count and event
 * time, all fixed when it is constructed.
 */
package com.sydetro.photoeditor;

public class TouchEvent {
	
	public final int id;
	public final int action;
	public final int x;
	public final int y;
	public final int pointer_count;
	public final double event_time;

	public TouchEvent(int id, int action, int x, int y, int pointer_count, double event_time) {
		this.id = id;
		this.action = action;
		this.x = x;
		this.y = y;
		this.pointer_count = pointer_count;
		this.event_time = event_time;
	}
}
