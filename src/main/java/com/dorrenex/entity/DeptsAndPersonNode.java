/*
 * Node of a display tree with a parent link, a lazily created child list, a name returned by
 * getDescription, an optional value, leaf and expanded flags, icon ids and three integer ids.
 * Depth is found by walking parent links, and the icon for the current state is picked from the
 * expand and fold ids. addChildNode does not set the child's parent, so callers keep both links
 * consistent.
 */
package com.dorrenex.entity;

import java.util.ArrayList;
import java.util.List;

public class DeptsAndPersonNode {

	// 结点的父节点
	private DeptsAndPersonNode parent = null;
	// 结点的所有子结点--集合
	private List<DeptsAndPersonNode> children = null;

	// 结点的ID
	private String oid = null;
	// 结点的标识
	private String name = null;
	// 结点的值
	private String value = null;

	// Leaf是否是终端结点——也就是说，检查一下这个Leaf有没有children
	private boolean isLeaf = false;
	// 是否已经展开了
	private boolean isExpanded = false;

	// 图标：ej. Folder, Description File, ...
	private int icon = -1;
	// expanding或者folding
	private int iconForExpandedOrFolded = -1;
	// 展开的icon
	private int iconForExpanding = -1;
	// 折叠的icon
	private int iconForFolding = -1;
	private boolean tableItemOrNot = false;

	private int treeId;
	private int treeParentId;
	private int deptId;

	public DeptsAndPersonNode(DeptsAndPersonNode parent, String oid, String name, boolean leaf, int defaultIconId,
			int iconIdForExpanding, int iconIdForFolding, int treeId, int treeParentId, int deptId) {
		this.parent = parent;
		this.oid = oid;
		this.name = name;
		this.isLeaf = leaf;
		this.icon = defaultIconId;
		this.iconForExpanding = iconIdForExpanding;
		this.iconForFolding = iconIdForFolding;
		this.treeId = treeId;
		this.treeParentId = treeParentId;
		this.deptId = deptId;
	}

	public void setTreeId(int treeId) {
		this.treeId = treeId;
	}

	public void setTreeParentId(int treeParentId) {
		this.treeParentId = treeParentId;
	}

	public void setDeptId(int deptId) {
		this.deptId = deptId;
	}

	public void setTableItemOrNot(boolean tableItemOrNot) {
		this.tableItemOrNot = tableItemOrNot;
	}

	public boolean getTableItemOrNot() {
		return tableItemOrNot;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getIcon() {
		return this.icon;
	}

	public String getDescription() {
		return name;
	}

	public String getOid() {
		return oid;
	}

	public boolean isLeafOrNot() {
		return isLeaf;
	}

	// /获取结点深度
	/**
	 * @return 根节点深度为0
	 */
	public int getLevel() {
		// Recurses up the parent chain: a root gives 0, its child 1, a grandchild 2.
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	// true：展开，false：折叠
	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	public boolean getExpanded() {
		return isExpanded;
	}

	/**
	 * 添加一个子结点，需要时先创建子结点集合
	 */
	public void addChildNode(DeptsAndPersonNode node) {
		if (children == null) {
			children = new ArrayList<DeptsAndPersonNode>();
		}
		children.add(node);
	}

	/**
	 * 清空所有子结点
	 */
	public void clearChildren() {
		if (children != null) {
			children.clear();
		}
	}

	public boolean isRoot() {
		return parent == null;
	}

	public void setExpandIcon(int expand) {
		iconForExpanding = expand;
	}

	public void setFoldIcon(int fold) {
		iconForFolding = fold;
	}

	public int getExpandOrFoldIcon() {
		// Expanded gives the expand icon and folded the fold icon; both come from the constructor
		// or from setExpandIcon and setFoldIcon.
		return isExpanded ? iconForExpanding : iconForFolding;
	}

	public List<DeptsAndPersonNode> getChildren() {
		return children;
	}
}
