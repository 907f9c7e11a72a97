/*
 * Converts checklist trees of CheckListNode and CheckListItem to and from XML strings. Writing
 * uses Android's XmlSerializer to emit a Checklist root element, or a Clipboard wrapper around one
 * node. Each descendant becomes a ChildN element, where N is its nesting depth, with Type 0 for
 * categories and 1 for items. Reading parses with the DocumentBuilder made in the constructor and
 * rebuilds nodes by looking up the ChildN tag for each depth. Items carrying ItemId link to
 * another checklist that is loaded through mDbHelper, or copied in the database when mCopy is set.
 * On errors the methods print a message and return an empty string or a null root.
 */
package com.dordeto.CheckmarkLite.TreeData;

import android.content.Context;
import android.util.Xml;

import com.dordeto.CheckmarkLite.ChecklistViewActivity;
import com.dordeto.CheckmarkLite.Data.ChecklistData;
import com.dordeto.CheckmarkLite.Data.TemplateData;
import com.dordeto.CheckmarkLite.DbAdapter.CheckmarkDbAdapter;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class CheckListSerializer
{
	/**
	 * Used to fetch and create linked checklists while reading, and to mark them finished or
	 * unfinished while writing.
	 */
	protected CheckmarkDbAdapter mDbHelper = null;
	protected Context mContext = null;
	
	/**
	 * Counts of items written and of those checked; reset only at the start of writeToXmlString,
	 * so they describe the last full tree written.
	 */
	public int mTotalItem = 0;
	public int mTotalCheckedItem = 0;
	/**
	 * When true, parseCheckedItem creates a new database checklist for each linked item, placed
	 * under mParentChecklistId, instead of attaching the existing one.
	 */
	public boolean mCopy = false;   // for ChecklistData duplication
	public Long mParentChecklistId = null;   // for ChecklistData copy


    /**
     * Shared by all three read methods; it stays null if the factory cannot create it.
     */
    private DocumentBuilder mDb;

    public CheckListSerializer(CheckmarkDbAdapter dbHelper, Context ctx)
    {
    	mDbHelper = dbHelper;
    	mContext = ctx;

    	mCopy = false;
    	mParentChecklistId = null;

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try
        {
            mDb = dbf.newDocumentBuilder();
        }
        catch (ParserConfigurationException pce)
        {
            System.out.println("Error while trying to instantiate DocumentBuilder." + pce);
        }
    }
    
    /**
     * Produces the XML declaration followed by one Checklist element. For example, a root holding
     * one category with one item gives Checklist > Child0 Type="0" > Child1 Type="1".
     */
    public String writeToXmlString(CheckListNode root)
    {
    	XmlSerializer serializer = Xml.newSerializer();
        StringWriter  writer = new StringWriter();
        
        try {
			serializer.setOutput(writer);
	        serializer.startDocument("UTF-8", true);
	        mTotalItem = 0;
	        mTotalCheckedItem = 0;
	        createCheckListTree(serializer, root);
	        serializer.endDocument();
	        
	        return writer.toString();
		} 
	    catch (IllegalArgumentException iae)
	    {
	    	 System.out.println("Error while writing xml data" + iae);
		}
	    catch (IOException ioe)
	    {
	    	 System.out.println("Error while writing xml data" + ioe);
		}	
	    catch (IllegalStateException ise)
	    {
	    	 System.out.println("Error while writing xml data" + ise);
		}	
	    
	    // Reached only after a serializer error, so callers get an empty string rather than
	    // partial XML.
	    return "";

    }
    
    /**
     * Level 0 keeps the copied node as the only Child0 in the document, which is exactly what
     * readFromClipboardXmlString requires.
     */
    public String writeToClipboardXmlString(CheckListNode node)
    {
    	XmlSerializer serializer = Xml.newSerializer();
        StringWriter  writer = new StringWriter();
        
        try {
			serializer.setOutput(writer);
	        serializer.startDocument("UTF-8", true);
	        serializer.startTag("", "Clipboard");
	        createCheckListElement(serializer, node, 0);
	        serializer.endTag("", "Clipboard");
	        serializer.endDocument();
	        
	        return writer.toString();
		} 
	    catch (IllegalArgumentException iae)
	    {
	    	 System.out.println("Error while writing xml data" + iae);
		}
	    catch (IOException ioe)
	    {
	    	 System.out.println("Error while writing xml data" + ioe);
		}	
	    catch (IllegalStateException ise)
	    {
	    	 System.out.println("Error while writing xml data" + ise);
		}	
	    
	    return "";

    }
    
    /**
     * The root itself has no ChildN element; only its ShowMode is stored, and its children start
     * at level 0.
     */
    private void createCheckListTree(XmlSerializer serializer, CheckListNode root) throws IllegalArgumentException, IllegalStateException, IOException
    {
    	serializer.startTag("", "Checklist");
    	CheckListItem rootData = root.getData();
        serializer.attribute("", "ShowMode", rootData.mShowMode.toString() );

    	for(TreeNode<CheckListItem> childNode : root.getChildren())
    	{
    		createCheckListElement(serializer, (CheckListNode) childNode, 0);
    	}
    	serializer.endTag("", "Checklist");
    }
    
    /**
     * Any type other than a category is written as a checkable item.
     */
    private void createCheckListElement(XmlSerializer serializer, CheckListNode node, int nNestedLevel) throws IllegalArgumentException, IllegalStateException, IOException
    {
    	CheckListItem item = node.getData();
    	if(item.mType == CheckListItem.NODETYPE_CATEGORY)
    	{
    		createCheckListCatgoryElement(serializer, node, nNestedLevel);
    	}
    	else
    	{
    		createCheckListItemElement(serializer, item, nNestedLevel);
    	}
    }

    /**
     * Categories recurse one level deeper for their children. Checked is written as "true" or
     * "false" here, while items use "1" or "0"; the reader accepts both forms.
     */
    private void createCheckListCatgoryElement(XmlSerializer serializer, CheckListNode node, Integer nNestedLevel) throws IllegalArgumentException, IllegalStateException, IOException
    {
    	CheckListItem item = node.getData();
    	// The depth-specific name matters because getElementsByTagName searches all descendants.
    	// Giving each depth its own name, such as Child2 at level 2, stops a nested element from
    	// being read as a direct child of an outer category.
    	String strChild = "Child" + nNestedLevel.toString();
        serializer.startTag("", strChild);
        serializer.attribute("", "Type", "0");

        serializer.attribute("", "Title", item.mTitle );

        serializer.attribute("", "Note", item.mNote );

        serializer.attribute("", "Color", item.mColor.toString() );

        // ShowTotal is written only when true, so an absent attribute reads back as the item's
        // default.
        if(item.mShowTotal)
        {
        	serializer.attribute("", "ShowTotal", item.mShowTotal.toString() );
        }

        serializer.attribute("", "Checked", item.mChecked.toString() );

        if(item.mDueDate != null)
            serializer.attribute("", "DueDate", item.mDueDate );

        serializer.attribute("", "Expanded", item.mExpanded.toString() );
        
        if(item.mGTaskId != null)
            serializer.attribute("", "GTaskId", item.mGTaskId );

        if(item.mUpdatedDate != null)
            serializer.attribute("", "UpdatedDate", item.mUpdatedDate.toString() );

        for(TreeNode<CheckListItem> childNode : node.getChildren())
        {
        	createCheckListElement(serializer, (CheckListNode) childNode, nNestedLevel + 1);
        }
        
        serializer.endTag("", strChild);
    }
    
    /**
     * Linked items write only ItemId and their sync fields, because on read their title and
     * checked state come from the linked checklist. Plain items write every field. Both kinds add
     * to the counters after any change to their checked state.
     */
    private void createCheckListItemElement(XmlSerializer serializer, CheckListItem item, Integer nNestedLevel) throws IllegalArgumentException, IllegalStateException, IOException
    {
        String strChild = "Child" + nNestedLevel.toString();
        serializer.startTag("", strChild);
        serializer.attribute("", "Type", "1");
        
		if(item.mItemId != null)
		{
			serializer.attribute("", "ItemId", item.mItemId.toString() );
			
			// update sub-check list finished status
			ChecklistData data = (ChecklistData)item.mTag;
			if(data != null)
			{
				// Brings the linked checklist in line with this item. A count of 1 means the
				// linked list is finished, as parseCheckedItem also assumes. A finished list
				// behind an unchecked item is marked unfinished, and an unfinished one behind a
				// checked item is marked finished. mNeedRefresh is set so the view reloads.
				if(data.mTotalCheckedItem == 1 && item.mChecked == false)
				{
					data.markAsUnfinished(mContext, mDbHelper, false);
					ChecklistViewActivity.mNeedRefresh = true;
				}
				if(data.mTotalCheckedItem == 0 && item.mChecked == true)
				{
					data.markAsFinished(mContext, mDbHelper, false);
					// A repeating task moves to its next occurrence instead, and comes back unchecked.
					item.mChecked = data.mTotalCheckedItem == 1;
					ChecklistViewActivity.mNeedRefresh = true;
				}
			}
			
			
	        if(item.mGTaskId != null)
	            serializer.attribute("", "GTaskId", item.mGTaskId );

	        if(item.mUpdatedDate != null)
	            serializer.attribute("", "UpdatedDate", item.mUpdatedDate.toString() );
		}
		else
		{
	        serializer.attribute("", "Title", item.mTitle );
	
	        serializer.attribute("", "Note", item.mNote );
	        
	        // Numeric form; parseCheckedItem maps "1" to true and "0" to false.
	        serializer.attribute("", "Checked", (item.mChecked ? "1" : "0") );
	
	        serializer.attribute("", "Number", item.mNumber.toString() );
	        
	        serializer.attribute("", "Unit", item.mUnit );
			
	        if(item.mDueDate != null)
	            serializer.attribute("", "DueDate", item.mDueDate );
	
	        // ActionInfo is its own XML string stored as one attribute value; the serializer
	        // escapes it.
	        serializer.attribute("", "ActionInfo", item.mActionInfo.writeToXmlString() );
	
	        if(item.mGTaskId != null)
	            serializer.attribute("", "GTaskId", item.mGTaskId );

	        if(item.mUpdatedDate != null)
	            serializer.attribute("", "UpdatedDate", item.mUpdatedDate.toString() );
		}
		    
        // Written for linked and plain items alike.
        serializer.attribute("", "Flagged", item.mFlagged.toString() );
        
        mTotalItem++;
        if(item.mChecked)
        	mTotalCheckedItem++;

        serializer.endTag("", strChild);
    }

    /**
     * An empty string gives an empty root without parsing. A parse failure returns null, because
     * the root is created only after parsing succeeds.
     */
    public CheckListNode readFromXmlString(String strXml)
    {
    	CheckListNode root = null;
    	if(strXml.equals(""))
    	{
			root = new CheckListNode(CheckListItem.NODETYPE_ROOT);			
			return root;
    	}

    	try
    	{
    		InputSource inStream = new InputSource();
    		inStream.setCharacterStream(new StringReader(strXml));

			Document dom = mDb.parse(inStream);
			Element docElem = dom.getDocumentElement();
			
			root = new CheckListNode(CheckListItem.NODETYPE_ROOT);
			CheckListItem item = root.getData();
			
			docElem.hasAttribute("Version");
			
			if(docElem.hasAttribute("ShowMode"))
	            item.mShowMode =  Integer.parseInt( docElem.getAttribute("ShowMode") );
			
			// Direct children of the document element are looked up as Child0.
			parseCheckListElement(docElem, root, 0);
    	}
        catch (SAXException e) 
        {
            System.out.println("Error while parsing xml data" + e);
        } 
        catch (IOException e) 
        {
            System.out.println("Error while parsing xml data" + e);
        } 

    	return root;
    }
    
    /**
     * Requires exactly one Child0 anywhere in the document; otherwise, or on empty input or a
     * parse error, it returns null. A category found there is parsed with level 1, so its own
     * children are looked up as Child1.
     */
    public CheckListNode readFromClipboardXmlString(String strXml)
    {
    	CheckListNode root = null;
    	if(strXml.equals(""))
    	{
			return root;
    	}

    	try
    	{
    		InputSource inStream = new InputSource();
    		inStream.setCharacterStream(new StringReader(strXml));

			Document dom = mDb.parse(inStream);
			Element docElem = dom.getDocumentElement();
			NodeList nlChild = docElem.getElementsByTagName("Child0");
			if(nlChild != null && nlChild.getLength() == 1)
			{
				Element elem = (Element) nlChild.item(0);
				if(elem.getAttribute("Type").equals("0") == true)
					root = parseCategoryItem(elem, 1);
				else
					root = parseCheckedItem(elem);
			}
			
			
    	}
        catch (SAXException se) 
        {
            System.out.println("Error while parsing xml data" + se);
        } 
        catch (IOException ioe) 
        {
            System.out.println("Error while parsing xml data" + ioe);
        } 

    	return root;
    }

    /**
     * Builds a category node whose title and note come from the template dt rather than from the
     * XML. Only Color and ShowTotal are read from the document element, and its children are
     * looked up at level 0.
     */
    public CheckListNode readFromCategoryXmlString(String strXml, TemplateData dt)
    {
    	CheckListNode root = null;
    	if(strXml.equals(""))
    	{
			return root;
    	}

    	try
    	{
    		InputSource inStream = new InputSource();
    		inStream.setCharacterStream(new StringReader(strXml));

			Document dom = mDb.parse(inStream);
			Element docElem = dom.getDocumentElement();
			
			root = new CheckListNode(CheckListItem.NODETYPE_CATEGORY);
			CheckListItem citem = root.getData();
			
			// title and note come from the template
			citem.mTitle = dt.mTitle;
			citem.mNote = dt.mNote;

			// Color
			String strAttrib = docElem.getAttribute("Color");
			// A missing Color attribute reads as an empty string, which leaves the node's default
			// color.
			if(!strAttrib.equals(""))
				citem.mColor = Integer.parseInt(strAttrib);
			
			// Show Total is on whenever the attribute is present
			citem.mShowTotal = docElem.hasAttribute("ShowTotal");
			
            parseCheckListElement(docElem, root, 0);
    	}
        catch (SAXException e) 
        {
            System.out.println("Error while parsing xml data" + e);
        } 
        catch (IOException e) 
        {
            System.out.println("Error while parsing xml data" + e);
        } 

    	return root;
    }

    /**
     * Children of categories are parsed with nNestedLevel + 1, matching the depth the writer used.
     * A null node, meaning a linked checklist that is missing or could not be copied, is skipped,
     * so the rest of the siblings still load.
     */
    private void parseCheckListElement(Element elem, CheckListNode nodeParent, Integer nNestedLevel)
    {
    	NodeList nlChild = elem.getElementsByTagName("Child" + nNestedLevel.toString());
    	CheckListNode node = null;
    	if( nlChild != null && nlChild.getLength() > 0 )
        {
            for( int i = 0; i < nlChild.getLength(); i++)
            {
                Element childElem = (Element) nlChild.item(i);
                if(childElem.getAttribute("Type").equals("0"))
                	node = parseCategoryItem(childElem, nNestedLevel + 1);
                else
                	node = parseCheckedItem(childElem);
                
                if(node != null)
                	nodeParent.addChild(node);
            }
        }
    }
    
    /**
     * Absent attributes leave the node's defaults in place. nNestedLevel has already been advanced
     * by the caller and is the tag level used for this category's children.
     */
    private CheckListNode parseCategoryItem(Element elem, Integer nNestedLevel)
    {
    	CheckListNode node = new CheckListNode(CheckListItem.NODETYPE_CATEGORY);
    	CheckListItem item = node.getData();
    	
    	if(elem.hasAttribute("Title"))
    		item.mTitle = elem.getAttribute("Title");

		if(elem.hasAttribute("Note"))
			item.mNote = elem.getAttribute("Note");
    	
		if(elem.hasAttribute("Color"))
			item.mColor = Integer.parseInt(elem.getAttribute("Color"));

		if(elem.hasAttribute("ShowTotal"))
			item.mShowTotal = Boolean.parseBoolean(elem.getAttribute("ShowTotal"));

		if(elem.hasAttribute("DueDate"))
			item.mDueDate = elem.getAttribute("DueDate");
			
        if(elem.hasAttribute("Checked"))
        {
        	String strAttrib = elem.getAttribute("Checked");
        	// Accepts both the item form and the category form: "1" gives true, "0" gives false,
        	// "true" in any case gives true, and any other text gives false.
        	if(strAttrib.equals("1") || strAttrib.equals("0"))
				item.mChecked = strAttrib.equals("1") ? true : false;
        	else
				item.mChecked = Boolean.parseBoolean(strAttrib);
        }

		if(elem.hasAttribute("Expanded"))
			item.mExpanded = Boolean.parseBoolean(elem.getAttribute("Expanded"));

    	if(elem.hasAttribute("GTaskId"))
    		item.mGTaskId = elem.getAttribute("GTaskId");

		if(elem.hasAttribute("UpdatedDate"))
			item.mUpdatedDate = Long.parseLong(elem.getAttribute("UpdatedDate"));
		
		parseCheckListElement(elem, node, nNestedLevel);
		
    	return node;
    }

    /**
     * Returns null when a linked checklist cannot be found or copied, which drops that entry from
     * the tree.
     */
    private CheckListNode parseCheckedItem(Element elem)
    {
    	CheckListNode node = new CheckListNode(CheckListItem.NODETYPE_ITEM);
    	CheckListItem item = node.getData();
    	// Stays -1 unless a copy is created, which happens only in copy mode.
    	long lId = -1;
    	
    	 // ItemId means it's a link to a sub-checklist of checkable items
    	if(elem.hasAttribute("ItemId"))
    	{
    		item.mItemId =  Long.parseLong(elem.getAttribute("ItemId"));
    		
			ChecklistData data = new ChecklistData();
			data.mChecklistId = item.mItemId;
			// A link to a checklist that no longer exists is dropped rather than kept as an empty
			// item.
			if(!mDbHelper.mDbaChecklist.fetchChecklist(data))
				return null;    		
    		
			if(mCopy)
			{
				// Create a copy of the linked checklist
				ChecklistData dataNew = new ChecklistData();
				dataNew.copy(data);	
				// For example, a linked list titled Groceries is copied as "Groceries - Copy".
				dataNew.mTitle = dataNew.mTitle + " - Copy";
				dataNew.mParentChecklistId = mParentChecklistId;
				lId = mDbHelper.mDbaChecklist.createChecklist(dataNew);
				// An id of zero or less from createChecklist is treated as failure.
				if(lId <= 0)
					return null;
				item.mItemId = lId;
			}
			else
			{
				// The fetched data is kept in mTag so that createCheckListItemElement can update
				// its finished state on the next write.
				item.mTag = data;
				item.mTitle = data.mTitle;
				item.mChecked = (data.mTotalCheckedItem == 1 ? true : false);
			}
    	}
    	else
	    {
		   if(elem.hasAttribute("Title"))
			   item.mTitle = elem.getAttribute("Title");
	
		   if(elem.hasAttribute("Note"))
		   	   item.mNote = elem.getAttribute("Note");
		   
		   if(elem.hasAttribute("Checked"))
		   {
		       	String strAttrib = elem.getAttribute("Checked");		       	
		       	if(strAttrib.equals("1") || strAttrib.equals("0"))
		       		item.mChecked = strAttrib.equals("1") ? true : false;
		       	else
			       	item.mChecked = Boolean.parseBoolean(strAttrib);
		   }
		   
		   // a Quantity of 0 or an unparsable one is stored as Integer.MAX_VALUE
		   if(elem.hasAttribute("Quantity"))
		   {
			   int num = Integer.MAX_VALUE;
			   try {
				   num = Integer.parseInt(elem.getAttribute("Quantity"));
			   	}
			   catch (NumberFormatException e){
			   	}
			   item.mNumber = (num == 0 ? Integer.MAX_VALUE : num);
		   }
		   
		   // Number is read after Quantity, so when both are present Number wins. An unparsable
		   // Number leaves whatever value was there before.
		   if(elem.hasAttribute("Number"))
		   {
			   try {
				   item.mNumber = Integer.parseInt(elem.getAttribute("Number"));
			   	}
			   catch (NumberFormatException e){
			   	}
		   }			
	
		   if(elem.hasAttribute("Unit"))
			   item.mUnit = elem.getAttribute("Unit");
	
	       if(elem.hasAttribute("DueDate"))
	           item.mDueDate = elem.getAttribute("DueDate");
	
	       if(elem.hasAttribute("ActionInfo"))
			   item.mActionInfo.readFromXmlString(elem.getAttribute("ActionInfo"));
	    }
   	
	    // Flagged, GTaskId and UpdatedDate are read for both linked and plain items, matching the
	    // writer.
	    if(elem.hasAttribute("Flagged"))
	        item.mFlagged = Boolean.parseBoolean(elem.getAttribute("Flagged"));
	    
   	 	if(elem.hasAttribute("GTaskId"))
		    item.mGTaskId = elem.getAttribute("GTaskId");

   	 	if(elem.hasAttribute("UpdatedDate"))
		    item.mUpdatedDate =  Long.parseLong( elem.getAttribute("UpdatedDate"));
    	
    	return node;
    }
}
