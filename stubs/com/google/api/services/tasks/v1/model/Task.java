// Stand-in for the unreachable Google Tasks v1 client and server (in-memory): one task.
// Dates are RFC 3339 in GMT with millis ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").
package com.google.api.services.tasks.v1.model;

public class Task {
	public String id;
	public String title;
	public String notes;
	public String status;
	public String due;
	public String completed;
	public String updated;
	public String parent;
}
