/*
 * A data holder for one tree row: display text, depth and the ids that link it to its parent, plus
 * flags that change as nodes are expanded, checked or given users. Text, level and ids are fixed
 * at construction; only the flags and the child list can change.
 */
package com.dorrenex.widget.treeview;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One node of the recipient tree: a department, or a user (hasUser) loaded under one. Serializable
 * because the picked nodes travel in intents.
 */
public class Element implements Serializable {
	private static final long serialVersionUID = 1L;

	private String contentText;
	/**
	 * Depth in the tree; TreeViewAdapter indents the row by level times its 20dp base.
	 */
	private int level;
	private String id;
	private String parendId;
	private boolean hasChildren;
	private boolean isExpanded;
	private boolean hasUser = false;
	private boolean isLastTree = false;
	private boolean isCheck = false;
	/**
	 * Null until setChildElements is called, as the constructor does not create it; the list
	 * passed in is stored as it is.
	 */
	private ArrayList<Element> childElements;

	public Element(String contentText, int level, String id, String parendId,
			boolean hasChildren, boolean isExpanded) {
		this.contentText = contentText;
		this.level = level;
		this.id = id;
		this.parendId = parendId;
		this.hasChildren = hasChildren;
		this.isExpanded = isExpanded;
	}

	public String getContentText() {
		return contentText;
	}

	public int getLevel() {
		return level;
	}

	public String getId() {
		return id;
	}

	public String getParendId() {
		return parendId;
	}

	public boolean isHasChildren() {
		return hasChildren;
	}

	public void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	public boolean isHasUser() {
		return hasUser;
	}

	public void setHasUser(boolean hasUser) {
		this.hasUser = hasUser;
	}

	public void setIsLastTree(boolean isLastTree) {
		this.isLastTree = isLastTree;
	}

	public boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public ArrayList<Element> getChildElements() {
		return childElements;
	}

	public void setChildElements(ArrayList<Element> childElements) {
		this.childElements = childElements;
	}
}
