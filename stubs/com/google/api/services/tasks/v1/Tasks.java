// Stand-in for the unreachable Google Tasks v1 client and server, in-memory: every instance in the
// process shares one static store of task lists and their tasks. It only keeps the HTTP parts it is
// given; it makes no HTTP calls.
package com.google.api.services.tasks.v1;

import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.tasks.v1.model.Task;
import com.google.api.services.tasks.v1.model.TaskList;
import com.google.api.services.tasks.v1.model.TaskLists;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class Tasks {

	public String accessKey;
	public final TasklistsOperations tasklists = new TasklistsOperations();
	public final TasksOperations tasks = new TasksOperations();

	private final HttpTransport mTransport;
	private final HttpRequestInitializer mInitializer;
	private final JsonFactory mJsonFactory;
	private String mApplicationName;

	// The "server": lists in creation order; per list, its tasks (each newly inserted task first)
	// and the ids of its deleted tasks.
	private static final Object sLock = new Object();
	private static final Map<String, TaskList> sLists = new LinkedHashMap<String, TaskList>();
	private static final Map<String, java.util.List<Task>> sTasks = new HashMap<String, java.util.List<Task>>();
	private static final Map<String, Set<String>> sDeleted = new HashMap<String, Set<String>>();
	private static long sNextId = 1;

	public Tasks(HttpTransport transport, HttpRequestInitializer initializer, JsonFactory jsonFactory) {
		mTransport = transport;
		mInitializer = initializer;
		mJsonFactory = jsonFactory;
	}

	public void setApplicationName(String applicationName) {
		mApplicationName = applicationName;
	}

	public class TasklistsOperations {
		public List list() {
			return new List();
		}

		public Insert insert(TaskList content) {
			return new Insert(content);
		}

		public class List {
			/**
			 * Returns every list at once and offers no paging options, whereas the service's
			 * task-list call pages its results.
			 */
			public TaskLists execute() throws IOException {
				TaskLists result = new TaskLists();
				result.items = new ArrayList<TaskList>();
				synchronized (sLock) {
					for (TaskList list : sLists.values())
						result.items.add(copy(list));
				}
				return result;
			}
		}

		public class Insert {
			private final TaskList mContent;

			Insert(TaskList content) {
				mContent = content;
			}

			public TaskList execute() throws IOException {
				synchronized (sLock) {
					TaskList list = copy(mContent);
					list.id = "list" + sNextId++;
					sLists.put(list.id, list);
					sTasks.put(list.id, new ArrayList<Task>());
					sDeleted.put(list.id, new HashSet<String>());
					return copy(list);
				}
			}
		}
	}

	public class TasksOperations {
		public List list(String tasklist) {
			return new List(tasklist);
		}

		public Insert insert(String tasklist, Task content) {
			return new Insert(tasklist, content);
		}

		public Delete delete(String tasklist, String task) {
			return new Delete(tasklist, task);
		}

		public class List {
			public Long maxResults;
			public String pageToken;
			private final String mListId;

			List(String tasklist) {
				mListId = tasklist;
			}

			// Parents come before their children; siblings in their list order. One page holds
			// maxResults tasks (20 when unset); nextPageToken, the next page's start, is set while
			// tasks are left.
			public com.google.api.services.tasks.v1.model.Tasks execute() throws IOException {
				com.google.api.services.tasks.v1.model.Tasks result = new com.google.api.services.tasks.v1.model.Tasks();
				java.util.List<Task> all = new ArrayList<Task>();
				synchronized (sLock) {
					addSubtree(tasksOf(mListId), sDeleted.get(mListId), null, all);
				}
				// The page token is the decimal start index, and one past the end gives an empty
				// page; the service's tokens are opaque strings to be passed back unchanged.
				int start = pageToken == null ? 0 : Math.min(Integer.parseInt(pageToken), all.size());
				int end = Math.min(all.size(), start + (maxResults == null ? 20 : maxResults.intValue()));
				result.items = new ArrayList<Task>(all.subList(start, end));
				result.nextPageToken = end < all.size() ? String.valueOf(end) : null;
				return result;
			}
		}

		public class Insert {
			public String parent;
			private final String mListId;
			private final Task mContent;

			Insert(String tasklist, Task content) {
				mListId = tasklist;
				mContent = content;
			}

			// The new task goes first among its siblings; the server sets its id and update time.
			public Task execute() throws IOException {
				synchronized (sLock) {
					java.util.List<Task> list = tasksOf(mListId);
					if (parent != null && (find(list, parent) == null || sDeleted.get(mListId).contains(parent)))
						throw new IOException("404 Not Found: parent task " + parent);
					Task task = copy(mContent);
					// Lists and tasks draw ids from one shared counter, e.g. "list1" then "task2",
					// unlike the service's opaque ids.
					task.id = "task" + sNextId++;
					task.parent = parent;
					task.updated = now();
					list.add(0, task);
					return copy(task);
				}
			}
		}

		public class Delete {
			private final String mListId;
			private final String mTaskId;

			Delete(String tasklist, String task) {
				mListId = tasklist;
				mTaskId = task;
			}

			// Deletes the task with its subtasks. Deleting an already deleted task is no error.
			public void execute() throws IOException {
				synchronized (sLock) {
					java.util.List<Task> list = tasksOf(mListId);
					if (find(list, mTaskId) == null)
						throw new IOException("404 Not Found: task " + mTaskId);
					markDeleted(list, sDeleted.get(mListId), mTaskId);
				}
			}
		}
	}

	private static java.util.List<Task> tasksOf(String listId) throws IOException {
		java.util.List<Task> list = sTasks.get(listId);
		if (list == null)
			throw new IOException("404 Not Found: task list " + listId);
		return list;
	}

	private static Task find(java.util.List<Task> list, String taskId) {
		for (Task task : list) {
			if (task.id.equals(taskId))
				return task;
		}
		return null;
	}

	private static void addSubtree(java.util.List<Task> list, Set<String> deleted, String parentId, java.util.List<Task> out) {
		for (Task task : list) {
			if (!deleted.contains(task.id) && (parentId == null ? task.parent == null : parentId.equals(task.parent))) {
				out.add(copy(task));
				addSubtree(list, deleted, task.id, out);
			}
		}
	}

	private static void markDeleted(java.util.List<Task> list, Set<String> deleted, String taskId) {
		deleted.add(taskId);
		for (Task task : list) {
			if (taskId.equals(task.parent))
				markDeleted(list, deleted, task.id);
		}
	}

	// RFC 3339 in GMT with millis, as DateTimeFormatter.convertMSFromGTaskDate reads it.
	private static String now() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.format(new Date());
	}

	private static TaskList copy(TaskList from) {
		TaskList to = new TaskList();
		to.id = from.id;
		to.title = from.title;
		return to;
	}

	private static Task copy(Task from) {
		Task to = new Task();
		to.id = from.id;
		to.title = from.title;
		to.notes = from.notes;
		to.status = from.status;
		to.due = from.due;
		to.completed = from.completed;
		to.updated = from.updated;
		to.parent = from.parent;
		return to;
	}
}
