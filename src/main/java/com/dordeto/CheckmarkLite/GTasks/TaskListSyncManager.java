/*
 * Syncs local checklists with the Google Tasks lists of one account, in both directions.
 * syncAllData lists the remote task lists and matches each one to a local checklist through the
 * data manager's map from Google-task id to checklist. It then pushes local checklists that have
 * no live remote list. For a matched pair, the newest item update time decides the direction: a
 * newer remote side rebuilds the local XML tree, and a newer local side deletes every remote task
 * and inserts the local tree again. Trees are parsed and written as XML by CheckListSerializer and
 * stored through the database helper on CheckmarkActivity, and new remote task ids are written
 * back into the tree items.
 */
package com.dordeto.CheckmarkLite.GTasks;

import android.app.Activity;

import com.google.api.services.tasks.v1.Tasks;
import com.google.api.services.tasks.v1.model.Task;
import com.google.api.services.tasks.v1.model.TaskList;
import com.google.api.services.tasks.v1.model.TaskLists;
import com.dordeto.CheckmarkLite.CheckmarkActivity;
import com.dordeto.CheckmarkLite.Data.ChecklistCategoryDataManager;
import com.dordeto.CheckmarkLite.Data.ChecklistData;
import com.dordeto.CheckmarkLite.Data.ChecklistDataManager;
import com.dordeto.CheckmarkLite.Data.SettingsDataManager;
import com.dordeto.CheckmarkLite.Help.AppInfo;
import com.dordeto.CheckmarkLite.TreeData.CheckListItem;
import com.dordeto.CheckmarkLite.TreeData.CheckListNode;
import com.dordeto.CheckmarkLite.TreeData.CheckListSerializer;
import com.dordeto.CheckmarkLite.TreeData.TreeNode;
import com.dordeto.CheckmarkLite.Utility.DateTimeFormatter;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class TaskListSyncManager {

	private Tasks mTasksService;
	private ChecklistDataManager mDataManager;
	private Activity mActivity;
	/**
	 * Only checklists whose mGTaskAccount equals this name are compared, pulled or pushed.
	 */
	private String mAccountName;

	public TaskListSyncManager(Activity act, ChecklistDataManager mgr, Tasks service, String strAccountName) {
		mActivity = act;
		mDataManager = mgr;
		mTasksService = service;
		mAccountName = strAccountName;
	}

	
	/**
	 * Returns null on success, or a message when listing the remote task lists fails. An
	 * IOException while syncing or creating a single list is only printed, and the loop goes on to
	 * the next list.
	 */
	public String syncAllData() {
		try {
			TaskLists tskLists = mTasksService.tasklists.list().execute();
			// Ids of every remote list seen in this run, so the second pass can tell a checklist
			// whose remote list still exists from one whose list is gone.
			Set<String> setTaskId = new HashSet<String>();
			for (TaskList tskList : tskLists.items) {
				syncGTaskList(tskList);
				setTaskId.add(tskList.id);
			}
			// create any new google task list for task list data
			for (ChecklistData data: mDataManager.mChecklistDataMap.values()) {
				// Only active type-0 checklists bound to this account are pushed.
				if (data.mType == 0 && data.isActive() && mAccountName.equals(data.mGTaskAccount)
					&& (data.mGTaskId == null || !setTaskId.contains(data.mGTaskId))) {
					// Covers checklists that were never pushed and checklists whose stored remote
					// list no longer exists; both get a brand-new remote list.
					createGTaskList(data);
				}		
			}
			return null;
		} catch (IOException ex) {
			System.out.println("Error retrieving google task lists" + ex);
			return "Failed to retrieve google task lists: " + ex;
		}
	}


	// create a new google task list
	private void createGTaskList(ChecklistData data) {
		TaskList tskList = new TaskList();
		tskList.title = data.mTitle;
		try {
			// insert returns the server's copy, whose id names the new list.
			tskList = mTasksService.tasklists.insert(tskList).execute();
			if (tskList != null) {
				String strListId = tskList.id;
				CheckListSerializer serializer = new CheckListSerializer(CheckmarkActivity.mDbHelper, mActivity);
				// Fills data.mXmlData from the database before the tree is parsed.
				CheckmarkActivity.mDbHelper.mDbaChecklist.fetchChecklistWithXmlData(data);
				CheckListNode root = serializer.readFromXmlString(data.mXmlData);
				// createGTask stores each new remote task id on its tree item, so the tree is
				// serialized again and saved together with the new list id.
				createGTask(root, null, strListId,  data.mUpdatedDate);						
				data.mGTaskId = strListId;
				data.mXmlData = serializer.writeToXmlString(root);
				CheckmarkActivity.mDbHelper.mDbaChecklist.updateChecklistXmlData(data);
			}
		} catch (IOException ex) {
			System.out.println("Error creating google task list" + ex);
		}		
	}

	
	// create a new google task
	private void createGTask(TreeNode<CheckListItem> parent, String strParentId, String strListId, Long lUpdatedDate) throws IOException {
		// Works depth first: each task is inserted before its children, so its returned id can
		// serve as their parent id.
		if (parent.getChildren().size() == 0) {
			return;
		}
		// Children are visited from last to first. An insert without a previous-sibling position
		// lands first among its siblings, so inserting in reverse leaves the remote order matching
		// the tree.
		ListIterator<TreeNode<CheckListItem>> iter = parent.children.listIterator(parent.children.size());  
		while(iter.hasPrevious()) {  
			CheckListNode node = (CheckListNode)iter.previous();
			CheckListItem itemData = node.data;
			Task task = new Task();
			// An item with mItemId refers to its own checklist row, so the task's title, note and
			// dates come from that row; other items use their own fields.
			if (itemData.mItemId != null) {
                ChecklistData data = new ChecklistData();
                data.mChecklistId = itemData.mItemId;
    			CheckmarkActivity.mDbHelper.mDbaChecklist.fetchChecklist(data);
    			task.title = data.mTitle;
    			task.notes = data.mNote;
    			// Checked items get a completed time and the status "completed". Unchecked items
    			// leave both null, so the task is left open.
    			task.completed = itemData.mChecked ? DateTimeFormatter.convertToGTaskDate(data.mUpdatedDate) : null;
    			task.status =  itemData.mChecked ? "completed" : null;
    			task.due = DateTimeFormatter.convertToGTaskDate(data.mEndDate);		
    			task.updated = DateTimeFormatter.convertToGTaskDate(data.mUpdatedDate);					
			} else {
    			task.title = itemData.mTitle;
    			task.notes = itemData.mNote;
    			task.completed = itemData.mChecked ? DateTimeFormatter.convertToGTaskDate(itemData.mUpdatedDate) : null;
    			task.status =  itemData.mChecked ? "completed" : null;
    			task.due = DateTimeFormatter.convertToGTaskDate(itemData.mDueDate);		
    			// For plain items, updated is the whole checklist's date passed in, not the item's
    			// own time.
    			task.updated = DateTimeFormatter.convertToGTaskDate(lUpdatedDate);					
			}
			Tasks.TasksOperations.Insert insertOp = mTasksService.tasks.insert(strListId, task);
			// A null parent id puts the task at the top level of the list.
			insertOp.parent = strParentId;			
			Task tsk = insertOp.execute();
			// The stored id lets syncFromGTaskList later match this task back to the same item
			// data.
			node.data.mGTaskId = tsk.id;
			// recursively create for children task
			createGTask(node, tsk.id, strListId, lUpdatedDate);
		}
	}



	// sync a google task list with the matching checklist, or create one
	private void syncGTaskList(TaskList taskList) {
		try {
			// A known remote id means a local checklist already exists for it. An unknown list
			// gets a local copy only in the full version.
			if (mDataManager.mGTaskIdToDataMap.containsKey(taskList.id)) {
				syncGTaskListWithChecklist(taskList);
			} else {
				if (AppInfo.instance().IsFullVersion())
					createChecklist(taskList);
			}
		}catch (IOException ex) {
			// The failure affects only this list; syncAllData goes on with the rest.
			System.out.println("Error sync google task list: " + (taskList.title + ex));			
		}
	}

	
	// create task list data for the google task list
	private void createChecklist(TaskList taskList) throws IOException {
		ChecklistData data = new ChecklistData();
		data.mType = 0;
		data.mTitle = taskList.title;
		// The new checklist goes into the first visible category; with none visible, mCategoryId
		// keeps the value ChecklistData starts with.
		List<Integer> lstId = ChecklistCategoryDataManager.getInstance().getVisibleCategoryIdList();
		if (lstId.size() > 0) {
			data.mCategoryId = lstId.get(0);
		}
		data.mGTaskAccount = SettingsDataManager.getInstance().mSettingsData.mSyncGTaskAccount;
		// Binding the account and the remote list id lets later runs find this checklist in
		// mGTaskIdToDataMap.
		data.mGTaskId = taskList.id;
			
		// create tree structure for data
		com.google.api.services.tasks.v1.model.Tasks tasks = listTasks(taskList.id);
		CheckListNode node = createChecklistTree(tasks);
		// The newest item update time found while building the tree becomes the checklist's time,
		// which compareList later weighs against the remote side.
		data.mUpdatedDate = node.data.mUpdatedDate;
		data.mTotalItem = node.getTotalCheckableItem(false);
		data.mTotalCheckedItem = node.getTotalCheckedItem(false);

		// serialize data to xml
		CheckListSerializer serializer = new CheckListSerializer(CheckmarkActivity.mDbHelper, mActivity);
		data.mXmlData = serializer.writeToXmlString(node);
		CheckmarkActivity.mDbHelper.mDbaChecklist.createChecklist(data);
	}

	
	// all tasks of a google task list, page after page
	private com.google.api.services.tasks.v1.model.Tasks listTasks(String strListId) throws IOException {
		// Each later page's items are appended to the first page's list, so callers get one Tasks
		// object for the whole list. The loop ends at the first page without a nextPageToken.
		com.google.api.services.tasks.v1.model.Tasks tasks = mTasksService.tasks.list(strListId).execute();
		com.google.api.services.tasks.v1.model.Tasks page = tasks;
		while (page.nextPageToken != null) {
			Tasks.TasksOperations.List listOp = mTasksService.tasks.list(strListId);
			listOp.pageToken = page.nextPageToken;
			page = listOp.execute();
			tasks.items.addAll(page.items);
		}
		return tasks;
	}

	
	// create checklist tree from the google tasks
	private CheckListNode createChecklistTree(com.google.api.services.tasks.v1.model.Tasks tasks) {	
		// item types: 2 = root, 1 = child item, 0 = category
		CheckListNode root = new CheckListNode(2);
		// With no items, the root is returned with the update time CheckListNode gives it.
		if (tasks == null || tasks.items == null)
			return root;
		// Starts at zero so the loop raises it to the newest item time. Example: items updated at
		// 1000 and 2500 ms leave 2500.
		root.data.mUpdatedDate = (long)0;
		Map<String, CheckListNode> IdToNodeMap = new HashMap<String, CheckListNode>();
		for (Task task : tasks.items) {
			// Blank-titled tasks are skipped. Since their ids never enter the map, their children
			// attach to the root.
			if (task.title == null || task.title.trim().equals(""))
				continue;			
			
			CheckListNode node = new CheckListNode(1);
			CheckListItem itemData = node.data;
			itemData.mGTaskId = task.id;
			itemData.mTitle = (task.title == null ? "" : task.title);
			// Any completed timestamp counts as checked, whatever the status field says.
			itemData.mChecked = task.completed != null; 
			itemData.mDueDate = DateTimeFormatter.convertFromGTaskDate(task.due); 		
    		itemData.mNote = task.notes == null ? "" : task.notes;
			itemData.mUpdatedDate = DateTimeFormatter.convertMSFromGTaskDate(task.updated);
			if (itemData.mUpdatedDate > root.data.mUpdatedDate)
				root.data.mUpdatedDate = itemData.mUpdatedDate;
			
			// create related elements for this node
			if (task.parent == null) {
				root.addChild(node);
			} else {
				// A parent is found only if it came earlier in items. A child listed before its
				// parent is placed at the root level.
				CheckListNode nodeCategory = IdToNodeMap.get(task.parent) ;
				if (nodeCategory != null) {
					// Gaining a child turns the parent node into a category.
					nodeCategory.data.mType = 0;
					nodeCategory.addChild(node);
				} else {
					root.addChild(node);
				}
			}
			IdToNodeMap.put(task.id, node);
		}

		return root;
	}
	

	/**
	 * Returns 1 when the newest non-blank remote task is newer than the checklist's mUpdatedDate,
	 * -1 when it is older, and 0 when they are equal. Example: newest task 5000 ms against a local
	 * 4000 gives 1, so the remote side wins. A list whose tasks are all blank keeps the maximum at
	 * 0.
	 */
	private int compareList(ChecklistData data, com.google.api.services.tasks.v1.model.Tasks tasks) {
		Long lMaxTimeInMS = (long)0;
		for (Task task: tasks.items) {
			if (task == null || task.title == null || task.title.trim().equals("")) 
				continue;
			Long lUpdatedDate = DateTimeFormatter.convertMSFromGTaskDate(task.updated);
			if (lUpdatedDate != null && lUpdatedDate > lMaxTimeInMS)
				lMaxTimeInMS = lUpdatedDate;
		}
		
		return lMaxTimeInMS > data.mUpdatedDate ? 1 : (lMaxTimeInMS < data.mUpdatedDate ? -1 : 0);
	}


	
	
	// sync checklist with the google task list that has the same google task id
	private void syncGTaskListWithChecklist(TaskList taskList) throws IOException {
		ChecklistData data = mDataManager.mGTaskIdToDataMap.get(taskList.id);
		// Checklists bound to no account or to another account are not synced.
		if (data == null || !mAccountName.equals(data.mGTaskAccount))
			return;
		com.google.api.services.tasks.v1.model.Tasks tasks = listTasks(taskList.id);
		if (tasks == null || tasks.items == null)
			return;
		
		
		int nCompare = compareList(data, tasks);	
		// Equal times skip the list with no further calls.
		if (nCompare == 0)
			return;
		
		// Only the newer side survives, as a whole; anything changed on the older side since the
		// last sync is overwritten.
		if (nCompare < 0) {
			// overwrite the google list
			syncToGTaskList(taskList, data, tasks);
		} else {
			// overwrite the local checklist
			if (AppInfo.instance().IsFullVersion())
				syncFromGTaskList(taskList, data, tasks);
		}
	}	



	// sync from google task list to check list list, overwrite existing data
	private void syncFromGTaskList(TaskList taskList, ChecklistData data, com.google.api.services.tasks.v1.model.Tasks tasks) throws IOException {
		// Loads the current XML tree so existing item data can be reused.
		CheckmarkActivity.mDbHelper.mDbaChecklist.fetchChecklistWithXmlData(data);
		CheckListSerializer serializer = new CheckListSerializer(CheckmarkActivity.mDbHelper, mActivity);
		CheckListNode root = serializer.readFromXmlString(data.mXmlData);
		// The new tree is built only from remote tasks, so old items with no matching task are not
		// carried over.
		CheckListNode rootNew = new CheckListNode(2);
		
		// Maps the remote ids stored on old items to their nodes, so that items pulled before keep
		// local fields such as mItemId.
		Map<String, CheckListNode> mapIdToNode = new HashMap<String, CheckListNode>();
		for (TreeNode<CheckListItem> child: root.getChildren()) {
			getTaskIdToNodeMap(child, mapIdToNode);
		}
		
		// build the new tree from the google tasks, reusing existing item data
		Map<String, CheckListNode> IdToNodeMap = new HashMap<String, CheckListNode>();
		Long lMaxUpdatedInMS = (long)0;
		for (Task task : tasks.items) {
			if (task.title == null || task.title.trim().equals(""))
				continue;
			
			CheckListNode node = new CheckListNode(1);
			// A known task reuses the old item's data object itself; an unknown task keeps the
			// fresh data of the new node.
			if (mapIdToNode.containsKey(task.id))
				node.data = mapIdToNode.get(task.id).data;
			CheckListItem itemData = node.data;
			
			// For an item linked to its own checklist row, the task's title, note, due date and
			// done state are written to that row through updateChecklistDetail. The item itself
			// takes only the id, check state and time.
			if (itemData.mItemId != null) {
				itemData.mGTaskId = task.id;
				itemData.mChecked = task.completed != null; 
				itemData.mUpdatedDate = DateTimeFormatter.convertMSFromGTaskDate(task.updated);
				ChecklistData tskData = new ChecklistData();
				tskData.mChecklistId = itemData.mItemId;
				CheckmarkActivity.mDbHelper.mDbaChecklist.fetchChecklist(tskData);
				tskData.mGTaskId = task.id;
				tskData.mTitle = (task.title == null ? "" : task.title);
				// The linked row counts as one checked item or none, depending on the task's
				// completed field.
				tskData.mTotalCheckedItem = task.completed == null ? 0 : 1;
				tskData.mEndDate = DateTimeFormatter.convertFromGTaskDate(task.due); 		
				tskData.mNote = task.notes == null ? "" : task.notes;
				tskData.mUpdatedDate = DateTimeFormatter.convertMSFromGTaskDate(task.updated);
				CheckmarkActivity.mDbHelper.mDbaChecklist.updateChecklistDetail(tskData);				
			}else {
				itemData.mGTaskId = task.id;
				itemData.mTitle = (task.title == null ? "" : task.title);
				itemData.mChecked = task.completed != null; 
    			itemData.mDueDate = DateTimeFormatter.convertFromGTaskDate(task.due); 		
	    		itemData.mNote = task.notes == null ? "" : task.notes;
				itemData.mUpdatedDate = DateTimeFormatter.convertMSFromGTaskDate(task.updated);
			}
			// Tracks the newest item time. Saved as mUpdatedDate, it makes an unchanged remote
			// list compare equal on the next run.
			if (lMaxUpdatedInMS < itemData.mUpdatedDate)
				lMaxUpdatedInMS = itemData.mUpdatedDate;
			
			// create related elements for this node
			if (task.parent == null) {
				rootNew.addChild(node);
			} else {
				// Same parent handling as createChecklistTree: parents must come earlier, and
				// otherwise the node goes to the root.
				CheckListNode nodeCategory = IdToNodeMap.get(task.parent) ;
				if (nodeCategory != null) {
					nodeCategory.data.mType = 0;
					nodeCategory.addChild(node);
				} else {
					rootNew.addChild(node);
				}
			}
			IdToNodeMap.put(task.id, node);
		}
		

		// update the checklist data for the new tree
		data.mTitle = taskList.title;
		data.mTotalItem = rootNew.getTotalCheckableItem(false);
		data.mTotalCheckedItem = rootNew.getTotalCheckedItem(false);
		data.mXmlData = serializer.writeToXmlString(rootNew);
		data.mUpdatedDate = lMaxUpdatedInMS;
		CheckmarkActivity.mDbHelper.mDbaChecklist.updateChecklistXmlData(data);
	}
	
	
	/**
	 * Walks the subtree depth first. If two nodes carry the same remote id, the one visited last
	 * stays in the map.
	 */
	private void getTaskIdToNodeMap(TreeNode<CheckListItem> node, Map<String, CheckListNode> mapIdToNode) {
		CheckListItem data = node.getData();
		if (data.mGTaskId != null)
			mapIdToNode.put(data.mGTaskId, (CheckListNode)node);
		for (TreeNode<CheckListItem> child: node.getChildren()) {
			getTaskIdToNodeMap(child, mapIdToNode);
		}
	}
	
	
	
	
	// sync from checklist list to task list, overwrite existing data
	private void syncToGTaskList(TaskList taskList, ChecklistData data, com.google.api.services.tasks.v1.model.Tasks tasks) throws IOException {
		// Deletes every remote task with one call each, including the blank-titled ones that
		// compareList ignored. It then inserts the whole local tree again, so all remote task ids
		// change and the new ones are saved in the XML.
		for (Task task : tasks.items) {
			mTasksService.tasks.delete(taskList.id, task.id).execute();
		}		
		CheckListSerializer serializer = new CheckListSerializer(CheckmarkActivity.mDbHelper, mActivity);
		CheckmarkActivity.mDbHelper.mDbaChecklist.fetchChecklistWithXmlData(data);
		CheckListNode root = serializer.readFromXmlString(data.mXmlData);
		// Uses the checklist's update time as every plain item's updated time.
		createGTask(root, null, taskList.id, data.mUpdatedDate);						
		data.mXmlData = serializer.writeToXmlString(root);
		CheckmarkActivity.mDbHelper.mDbaChecklist.updateChecklistXmlData(data);
	}
	
}
