// Stand-in for the unreachable Google Tasks v1 client and server (in-memory): one task list.
package com.google.api.services.tasks.v1.model;

public class TaskList {
	public String id;
	public String title;
}
