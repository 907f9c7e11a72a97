// Stand-in for the unreachable Google Tasks v1 client and server (in-memory): the task lists of the account.
package com.google.api.services.tasks.v1.model;

import java.util.List;

public class TaskLists {
	public List<TaskList> items;
}
