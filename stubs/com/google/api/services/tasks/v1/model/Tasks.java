// Stand-in for the unreachable Google Tasks v1 client and server (in-memory): one page of the tasks
// of one list, and the token of the next page (null on the last).
package com.google.api.services.tasks.v1.model;

import java.util.List;

public class Tasks {
	public List<Task> items;
	public String nextPageToken;
}
