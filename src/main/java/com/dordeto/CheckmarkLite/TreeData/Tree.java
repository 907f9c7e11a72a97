package com.dordeto.CheckmarkLite.TreeData;

/**
 * Generic tree held by its root node.
 */
public class Tree<T> {
	private TreeNode<T> rootElement;

	public Tree() {
	}

	public TreeNode<T> getRootElement() {
		return rootElement;
	}

	public void setRootElement(TreeNode<T> rootElement) {
		this.rootElement = rootElement;
	}
}
