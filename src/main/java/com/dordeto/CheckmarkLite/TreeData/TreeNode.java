package com.dordeto.CheckmarkLite.TreeData;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic tree node: its data, its parent and its live list of children.
 */
public class TreeNode<T> {
	public T data;
	public TreeNode<T> parent;
	public List<TreeNode<T>> children = new ArrayList<TreeNode<T>>();

	public TreeNode() {
	}

	public T getData() {
		return data;
	}

	public List<TreeNode<T>> getChildren() {
		return children;
	}

	public void addChild(TreeNode<T> child) {
		child.parent = this;
		children.add(child);
	}

	public void insertChildAt(int index, TreeNode<T> child) {
		child.parent = this;
		children.add(index, child);
	}
}
