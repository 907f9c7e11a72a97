// Stand-in for the unreachable Google Tasks v1 client and server (in-memory): the tasks of one list.
package com.google.api.services.tasks.v1.model;

import java.util.List;

public class Tasks {
	public List<Task> items;
}
