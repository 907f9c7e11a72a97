package com.dordeto.CheckmarkLite;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dordeto.CheckmarkLite.Data.ChecklistDataActionItem;
import com.dordeto.CheckmarkLite.TreeData.CheckListItem;
import com.dordeto.CheckmarkLite.TreeData.CheckListNode;
import com.dordeto.CheckmarkLite.TreeData.CheckListSerializer;
import com.dordeto.CheckmarkLite.TreeData.TreeNode;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tree rules under the checklist screen, on trees read from item XML, and the XML read back after a save. */
public class ChecklistTreeTest extends TestBase {
	// A (B (b1, b2), a1), c1 with b1 flagged
	static final String XML = "<Checklist><Child0 Type='0' Title='A'><Child1 Type='0' Title='B'>"
			+ "<Child2 Type='1' Title='b1' Flagged='true' /><Child2 Type='1' Title='b2' /></Child1>"
			+ "<Child1 Type='1' Title='a1' /></Child0><Child0 Type='1' Title='c1' /></Checklist>";

	CheckListNode tree(String xml, boolean withViews) {
		CheckListNode root = new CheckListSerializer(db, app).readFromXmlString(xml);
		if (withViews) attach(root);
		return root;
	}

	/** Gives every node a row view, as the builder does. */
	void attach(CheckListNode node) {
		for (TreeNode<CheckListItem> child : node.getChildren()) {
			child.data.mView = LayoutInflater.from(app).inflate(child.data.mType == 0
					? R.layout.checklist_detail_category : R.layout.checklist_detail_item, null);
			attach((CheckListNode) child);
		}
	}

	static CheckListNode at(CheckListNode node, int... path) {
		for (int i : path) node = (CheckListNode) node.children.get(i);
		return node;
	}

	static String titles(CheckListNode node) {
		StringBuilder sb = new StringBuilder();
		for (TreeNode<CheckListItem> child : node.children) sb.append(child.data.mTitle).append(child.data.mChecked ? "+" : "").append(' ');
		return sb.toString().trim();
	}

	static String shown(CheckListNode node) {
		StringBuilder sb = new StringBuilder();
		for (TreeNode<CheckListItem> child : node.children) {
			if (child.data.mView.getVisibility() == View.VISIBLE) sb.append(child.data.mTitle).append(' ');
			sb.append(shown((CheckListNode) child));
		}
		return sb.toString();
	}

	static String label(CheckListNode category) {
		return ((TextView) category.data.mView.findViewById(R.id.checklist_detail_textview_category)).getText().toString();
	}

	static int checkImage(CheckListNode node) {
		return shadowOf(node.data.mView.findViewById(R.id.checklist_detail_button_check).getBackground()).getCreatedFromResId();
	}

	@Test
	public void checkingFollowsChildrenAndParents() {
		CheckListNode root = tree(XML, true);
		CheckListNode a = at(root, 0), b = at(root, 0, 0);
		b.checkChildrenNode(true, false);	// a category checks all its children
		assertEquals("b1+ b2+", titles(b));
		assertEquals(R.drawable.button_checked, checkImage(at(b, 1)));
		at(b, 1).checkParentNode(false);
		assertFalse("A still has a1 unchecked", a.data.mChecked);
		assertEquals("A (2/3)", label(a));

		at(a, 1).data.mChecked = true;	// the last child checks its parents up to the top
		at(a, 1).checkParentNode(true);
		assertTrue(a.data.mChecked);
		assertEquals(R.drawable.btn_checked_grayed, checkImage(a));
		assertEquals("A (3/3)", label(a));
		assertTrue(a.isChecked());

		at(b, 0).data.mChecked = false;
		at(b, 0).checkParentNode(false);
		assertFalse(b.data.mChecked || a.data.mChecked);
		assertEquals("B (1/2)", label(b));
		assertEquals(R.drawable.button_unchecked, checkImage(a));

		assertEquals(4, root.getTotalCheckableItem(false));
		assertEquals(2, root.getTotalCheckedItem(false));
		assertEquals(1, root.getTotalCheckableItem(true));
		assertEquals(0, root.getTotalCheckedItem(true));
		root.checkNode(true);
		assertEquals(4, root.getTotalCheckedItem(false));
		assertFalse("an empty category counts as unchecked", tree("<Checklist><Child0 Type='0' Title='E' /></Checklist>", false).isChecked());
		b.demoteNodeToItem();	// an item with children counts once
		assertEquals(3, root.getTotalCheckableItem(false));
	}

	@Test
	public void movingAddingAndDeletingNodes() {
		CheckListNode root = tree("<Checklist><Child0 Type='1' Title='p' /><Child0 Type='1' Title='q' /><Child0 Type='1' Title='r' /></Checklist>", false);
		CheckListNode q = at(root, 1);
		q.moveNode(true, false);
		assertEquals("q p r", titles(root));
		q.moveNode(true, false);	// already first: stays
		assertEquals("q p r", titles(root));
		q.moveNode(false, true);
		assertEquals("p r q", titles(root));
		root.sortNode();
		assertEquals("p q r", titles(root));
		q.moveNode(true, true);
		assertEquals("q p r", titles(root));
		q.moveNode(false, false);
		assertEquals("p q r", titles(root));
		assertFalse(q.isFirstChildren() || q.isLastChildren());

		// where a new row goes: after the node returned
		CheckListNode big = tree(XML, false);
		assertSame("a new last child goes after the deepest last row", at(big, 0, 0, 1), at(big, 0, 0).addChildrenNode(new CheckListNode(1), false));
		assertSame(at(big, 1), big.addChildrenNode(new CheckListNode(1), false));
		assertSame(big, big.addChildrenNode(new CheckListNode(1), true));
		assertEquals(3, at(big, 1, 0, 2).getNestedLevel());

		CheckListNode del = tree(XML, false);
		at(del, 0, 0, 0).data.mChecked = true;
		at(del, 1).data.mChecked = true;
		at(del, 0, 1).data.mChecked = true;
		del.deleteCheckedNode();
		assertEquals("A", titles(del));
		assertEquals("B", titles(at(del, 0)));
		assertEquals("b2", titles(at(del, 0, 0)));
	}

	@Test
	public void filtersShowTheMatchingRows() {
		CheckListNode root = tree(XML, true);
		at(root, 0, 0, 1).data.mChecked = true;	// b2
		at(root, 1).data.mFlagged = true;	// c1
		root.showCheckedChildrenNodes(1, true);
		assertEquals("A B b2 ", shown(root));
		root.showCheckedChildrenNodes(2, true);
		assertEquals("A B b1 a1 c1 ", shown(root));
		root.showFlaggedChildrenNodes(true, false);
		assertEquals("A B b1 c1 ", shown(root));
		at(root, 0, 0, 0).data.mChecked = true;
		root.showFlaggedChildrenNodes(true, true);
		assertEquals("c1 ", shown(root));
		root.showCheckedChildrenNodes(0, true);
		assertEquals("A B b1 b2 a1 c1 ", shown(root));

		at(root, 0, 0).data.mExpanded = false;	// a collapsed category hides its rows in every mode
		root.expandNode(true, 0, false);
		assertEquals("A B a1 c1 ", shown(root));
		root.expandNode(false, 0, true);
		assertEquals("A c1 ", shown(root));
		root.expandNode(true, 0, true);
		assertEquals("A B b1 b2 a1 c1 ", shown(root));

		assertTrue(root.searchNode("B1"));
		root.expandNode(true, 4, true);
		assertEquals("A B b1 ", shown(root));
		assertFalse(root.searchNode("zzz"));
	}

	@Test
	public void itemXmlReadsBackAfterASave() {
		CheckListNode root = tree(XML, false);
		root.data.mShowMode = 2;
		CheckListNode a = at(root, 0), b1 = at(root, 0, 0, 0);
		a.data.mColor = 5;
		a.data.mShowTotal = true;
		a.data.mExpanded = false;
		a.data.mNote = "cat note";
		b1.data.mChecked = true;
		b1.data.mNote = "a <note> & \"quotes\"";
		b1.data.mNumber = 3;
		b1.data.mUnit = "kg";
		b1.data.mDueDate = "2031-04-17";
		ChecklistDataActionItem call = new ChecklistDataActionItem();
		call.mType = ChecklistDataActionItem.ACTION_MAP;
		call.mData = "1 Main St";
		b1.data.mActionInfo.mActionItemList.add(call);

		CheckListSerializer writer = new CheckListSerializer(db, app);
		String xml = writer.writeToXmlString(root);
		assertEquals(4, writer.mTotalItem);
		assertEquals(1, writer.mTotalCheckedItem);

		CheckListNode back = tree(xml, false);
		assertEquals(2, back.data.mShowMode.intValue());
		assertEquals("A c1", titles(back));
		CheckListItem ra = at(back, 0).data, rb = at(back, 0, 0, 0).data;
		assertEquals(0, ra.mType);
		assertEquals("cat note 5 true false", ra.mNote + " " + ra.mColor + " " + ra.mShowTotal + " " + ra.mExpanded);
		assertEquals("b1 a <note> & \"quotes\" 3 kg 2031-04-17 true true",
				rb.mTitle + " " + rb.mNote + " " + rb.mNumber + " " + rb.mUnit + " " + rb.mDueDate + " " + rb.mChecked + " " + rb.mFlagged);
		assertEquals(1, rb.mActionInfo.mActionItemList.size());
		assertEquals(ChecklistDataActionItem.ACTION_MAP, rb.mActionInfo.mActionItemList.get(0).mType.shortValue());
		assertEquals("1 Main St", rb.mActionInfo.mActionItemList.get(0).mData);
		CheckListItem rb2 = at(back, 0, 0, 1).data;
		assertEquals(Integer.MAX_VALUE, rb2.mNumber.intValue());
		assertNull(rb2.mDueDate);
		assertEquals(xml, new CheckListSerializer(db, app).writeToXmlString(back));

		// The sample lists' older form: Checked='1', Quantity='0' means none
		CheckListItem old = at(tree("<Checklist><Child0 Type='1' Title='x' Checked='1' Quantity='0' /></Checklist>", false), 0).data;
		assertTrue(old.mChecked);
		assertEquals(Integer.MAX_VALUE, old.mNumber.intValue());

		// copy and paste go through the clipboard form of one subtree
		CheckListSerializer clip = new CheckListSerializer(db, app);
		CheckListNode copy = clip.readFromClipboardXmlString(clip.writeToClipboardXmlString(at(back, 0)));
		assertEquals("B a1", titles(copy));
		assertEquals("b1+ b2", titles(at(copy, 0)));
		assertEquals("1 Main St", at(copy, 0, 0).data.mActionInfo.mActionItemList.get(0).mData);
	}
}
