/*
 * Converts a checklist between CSV files and the XML tree that the database stores. On import, the
 * header row gives the id, title and note, and each later row becomes a node. Its nesting level is
 * the number of leading blank cells, and a "[C]" prefix marks a category. The recursive readers
 * share mStrsLine as the current row and mTotalItems as the item count, then save through the
 * static database helper. On export, the XML is parsed back into a tree and written depth-first
 * with the same indentation.
 */
package com.dordeto.CheckmarkLite.TreeData;

import android.content.Context;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.dordeto.CheckmarkLite.CheckmarkActivity;
import com.dordeto.CheckmarkLite.Data.ChecklistCategoryDataManager;
import com.dordeto.CheckmarkLite.Data.ChecklistData;
import com.dordeto.CheckmarkLite.DbAdapter.CheckmarkDbAdapter;
import com.dordeto.CheckmarkLite.Utility.DateTimeFormatter;
import com.dordeto.CheckmarkLite.Utility.MessageBox;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CheckListCSVSerializer extends CheckListSerializer
{
	/**
	 * This is the prefix that marks a category row on export, and on import it is matched without
	 * regard to case.
	 */
	private static String CATEGORY_SYMBOL = "[C]";	

	/**
	 * This counts the item rows parsed during one import and is reset at its start. It is stored
	 * as the checklist's total item count.
	 */
	private int mTotalItems;
		
	
	public CheckListCSVSerializer(CheckmarkDbAdapter dbHelper, Context ctx)
	{
		super(dbHelper, ctx);
	}

		
	/**
	 * This holds the row currently being parsed and is shared by all of the recursive readers.
	 * After a category returns, it holds the first row that category did not take, or null at end
	 * of file.
	 */
	private String[] mStrsLine = null;
	
	public void readFromCSVFile(String strCSVFile)
	{	
	    try
	    {	    	    	
	    	CheckListNode root = new CheckListNode(CheckListItem.NODETYPE_ROOT);
	    	
	    	ChecklistData data = new ChecklistData();
	    	
	    	mTotalItems = 0;
	    	
	    	CSVReader csvReader = new CSVReader(new FileReader(strCSVFile));
	    	
	    	if ((mStrsLine = csvReader.readNext()) != null)
	    	{
	    		if (mStrsLine.length == 0)
	    		{
	    			return;
	    		}
	    		
	    		// A blank id leaves the id at the ChecklistData default. An id that does not parse
	    		// throws NumberFormatException, which is caught below before anything is saved.
	    		if (mStrsLine[0].trim().equals("") == false)
	    		{
	    			data.mChecklistId = Long.parseLong(mStrsLine[0]);
	    			
			        if (CheckmarkActivity.mDbHelper.mDbaChecklist.fetchChecklist(data) == false)
			        {
			        	// checklist does not exist
			        	
			        	data.mChecklistId = -1; // set checklist id to negative
			        }
	    		}

	    		// A header holding only an id stops the import without saving anything.
	    		if (mStrsLine.length == 1)
		    	{
		    		return;
		    	}
	    		
		    	data.mTitle = mStrsLine[1];
		    	
		    	if (mStrsLine.length > 2)
		    	{
		    		data.mNote = mStrsLine[2];
		    	}
		    	
		    	// Each row read here starts at level 0 under the root. A category row goes on to
		    	// read its own child rows through csvReader.
		    	while ((mStrsLine = csvReader.readNext()) != null)
			    {		    		
			    	createElementNode(csvReader, root, 0);
			    } 

	    	}
	    	
	    	data.mXmlData = writeToXmlString(root);
	    	data.mTotalItem = mTotalItems;	    	
	    	
	    	// An id found in the database updates that checklist's XML. Otherwise a new checklist
	    	// is created.
	    	if (data.mChecklistId > 0)
	    	{
	    		CheckmarkActivity.mDbHelper.mDbaChecklist.updateChecklistXmlData(data);
	    	}
	    	
	    	else
	    	{
	    		if (data.mCategoryId <= 0)
	    		{
					if (ChecklistCategoryDataManager.getInstance().getVisibleCategoryIdList().size() > 0)
					{
						// If the category ID is not set yet, set it to the default one
						data.mCategoryId = ChecklistCategoryDataManager.getInstance().getVisibleCategoryIdList().get(0);
					}
	    		}
	    		
	    		CheckmarkActivity.mDbHelper.mDbaChecklist.createChecklist(data);
	    	}
	    } 
	    
	    catch(NumberFormatException e)
	    {
	    	MessageBox.showMessageBox(mContext, "Error", "Failed to parse field in CSV file.");
	    }
	    
	    catch(IOException ioe)
	    {
	    	MessageBox.showMessageBox(mContext, "Error", "Failed to write CSV file.");
	    }
	}
	
	/**
	 * A row with fewer than nLevel + 1 cells is skipped. Otherwise the cell at the node's level
	 * decides between a category and an item. For example, "[c]Food" counts as a category, and
	 * "Milk" counts as an item.
	 */
	private void createElementNode(CSVReader csvReader, CheckListNode parent, int nLevel) throws IOException
	{
		if (mStrsLine.length >= nLevel + 1)
		{
			if (mStrsLine[nLevel].trim().length() >= 3 &&
			    mStrsLine[nLevel].trim().substring(0, 3).compareToIgnoreCase(CATEGORY_SYMBOL) == 0)
			{
				createCSVCategoryNode(csvReader, parent, nLevel);
			}
			
		    else
			{
				createCSVItemNode(parent, nLevel);
			}
		}
	}
		
	private void createCSVCategoryNode(CSVReader csvReader, CheckListNode parent, int nLevel) throws IOException
	{	
		CheckListNode node = new CheckListNode(CheckListItem.NODETYPE_CATEGORY);
		parent.addChild(node);
		
		node.data = new CheckListItem();
		node.data.mType = CheckListItem.NODETYPE_CATEGORY;
				
		if (mStrsLine.length >= nLevel)
		{					
			// The three-character prefix is removed, so "[C]Tools" gets the title "Tools".
			node.data.mTitle = mStrsLine[nLevel].trim().substring(3);
			
			if (mStrsLine.length > nLevel + 1)
			{
				node.data.mNote = mStrsLine[nLevel + 1].trim();
			}
			
			if (mStrsLine.length > nLevel + 2)
			{
				node.data.mDueDate = DateTimeFormatter.getFormatDateForSave(mStrsLine[nLevel + 2].trim(), "MM/dd/yyyy");
			}
				
			// A row indented at least one level deeper than this category becomes its child. Any
			// shallower row ends the loop and is left in mStrsLine.
			while ((mStrsLine = csvReader.readNext()) != null)
			{	
				if (getLevel(mStrsLine) >= nLevel + 1)
				{
					createElementNode(csvReader, node, nLevel + 1);
					
					if (mStrsLine == null)
					{
						return;
					}
					
					// After an item child, or after a nested category that stopped on a row at the
					// child level, reading resumes with the next row. Any other level ends this
					// category.
					if (getLevel(mStrsLine) == nLevel + 1)
					{
						continue;
					}
										
					break;
				}				
				
				break;
			}
			
			// A row at this category's own level is a sibling. For example, the rows "[C]Tools",
			// ",Hammer" and "Nails" give Tools with the child Hammer, and then Nails as a sibling
			// of Tools under the root.
			if (mStrsLine != null && mStrsLine.length > 0 && getLevel(mStrsLine) == nLevel)
			{
				createElementNode(csvReader, parent, nLevel);
			}
		}
	}

	/**
	 * Counts the leading blank or whitespace cells. For example, ["", " ", "Milk"] gives 2, and a
	 * row of only blank cells gives its own length.
	 */
	private int getLevel(String[] strsLine)
	{
		int nLevelNext = 0;
		
		for (int i = 0; i < strsLine.length; i++)
		{
			if (strsLine[i].trim().equals(""))
			{
				nLevelNext++;
				continue;
			}
			
			break;
		}
		
		return nLevelNext;
	}
	
	/**
	 * Cells from nLevel onward hold the title, note, due date (MM/dd/yyyy), quantity and unit. Any
	 * trailing cells may be missing.
	 */
	private void createCSVItemNode(CheckListNode parent, int nLevel)
	{		
		CheckListNode node = new CheckListNode(CheckListItem.NODETYPE_ITEM);				
		
		node.data = new CheckListItem();
		node.data.mType = CheckListItem.NODETYPE_ITEM;
		
		mTotalItems++;							
		
		if (mStrsLine.length > nLevel)
		{
			node.data.mTitle = mStrsLine[nLevel].trim();

			if (mStrsLine.length > nLevel + 1)
			{
				node.data.mNote = mStrsLine[nLevel + 1].trim();
			}
			
			if (mStrsLine.length > nLevel + 2)
			{
				node.data.mDueDate = DateTimeFormatter.getFormatDateForSave(mStrsLine[nLevel + 2].trim(), "MM/dd/yyyy");
			}
			
			if (mStrsLine.length > nLevel + 3)
			{
				if (mStrsLine[nLevel + 3].trim().equals("") == false)
				{
					// A quantity that is not an integer throws NumberFormatException, which aborts
					// the whole import before it saves.
					node.data.mNumber = Integer.parseInt(mStrsLine[nLevel + 3].trim());
				}
			}
			
			if (mStrsLine.length > nLevel + 4)
			{
				node.data.mUnit = mStrsLine[nLevel + 4].trim();
			}
			
			parent.addChild(node);		
		}
	}
	
	
	/**
	 * Writes the header row with the id, title and note, then each top-level node of the stored
	 * XML tree, recursing depth-first. An IOException only shows an error box.
	 */
	public void writeToCSVFile(ChecklistData data, String strCSVFile)
	{		
		try
		{		    	
	    	CSVWriter csvWriter = new CSVWriter(new FileWriter(strCSVFile), ',');
	    	
	    	List<String> lstCSVLine = new ArrayList<String>();
	    	
	    	lstCSVLine.add(Long.valueOf(data.mChecklistId).toString());
	    	lstCSVLine.add(data.mTitle);
	    	lstCSVLine.add(data.mNote);
	    	
	    	String[] arrCSVLine = new String[lstCSVLine.size()];
	    	lstCSVLine.toArray(arrCSVLine);
	    	
	    	csvWriter.writeNext(arrCSVLine);
	    	
			
			CheckListNode root = readFromXmlString(data.mXmlData);
			
			for (TreeNode<CheckListItem> childNode : root.getChildren())
			{
				createCSVElement(csvWriter, (CheckListNode) childNode, 0);
			}
			
			csvWriter.close();
	    }
		
	    catch(IOException ioe)
	    {
	    	MessageBox.showMessageBox(mContext, "Error", "Failed to write CSV file.");
	    }		
	}
	
	private void createCSVElement(CSVWriter csvWriter, CheckListNode node, int nLevel)
	{		
		CheckListItem item = node.getData();
		
		if (item.mType == CheckListItem.NODETYPE_CATEGORY)
		{
			createCSVCatgoryElement(csvWriter, node, nLevel);
		}
		
		else
		{
			createCSVItemElement(csvWriter, item, nLevel);
		}
	}
	
	private void createCSVCatgoryElement(CSVWriter csvWriter, CheckListNode node, int nLevel)
	{					
		CheckListItem item = node.getData();
		
		List<String> lstCSVLine = new ArrayList<String>();
		
		// Each level adds one leading empty cell, which is what getLevel counts on import.
		for (int i = 0; i < nLevel; i++)
		{
			lstCSVLine.add("");								
		}
		
		lstCSVLine.add(CATEGORY_SYMBOL + item.mTitle);
						
		lstCSVLine.add(item.mNote);
		
		// A category without a due date simply ends after its note cell.
		if (item.mDueDate != null)
		{
			lstCSVLine.add(DateTimeFormatter.getFormatDate(item.mDueDate, "MM/dd/yyyy"));
		}
		
		String[] arrCSVLine = new String[lstCSVLine.size()];
    	lstCSVLine.toArray(arrCSVLine);
    	
    	csvWriter.writeNext(arrCSVLine);
								
		for (TreeNode<CheckListItem> childNode : node.getChildren())
		{
			createCSVElement(csvWriter, (CheckListNode) childNode, nLevel + 1);
		}			
	}
	
	private void createCSVItemElement(CSVWriter csvWriter, CheckListItem item, int nLevel)
	{				
		List<String> lstCSVLine = new ArrayList<String>();
		
		// An item at level 2 titled Milk is written as two empty cells followed by Milk, its note,
		// date, quantity and unit.
		for (int i = 0; i < nLevel; i++)
		{
			lstCSVLine.add("");								
		}
		
		lstCSVLine.add(item.mTitle);
							
		lstCSVLine.add(item.mNote);
		
		// A missing due date is an empty cell, so quantity and unit keep their columns.
		lstCSVLine.add((item.mDueDate == null)? "" : DateTimeFormatter.getFormatDate(item.mDueDate, "MM/dd/yyyy"));
		
		// Integer.MAX_VALUE marks an unset quantity and is written as an empty cell, which the
		// import then leaves unparsed.
		lstCSVLine.add((item.mNumber == Integer.MAX_VALUE)? "" : item.mNumber.toString());					
		lstCSVLine.add(item.mUnit);	
		
		String[] arrCSVLine = new String[lstCSVLine.size()];
    	lstCSVLine.toArray(arrCSVLine);
    	
    	csvWriter.writeNext(arrCSVLine);
	}

}
