/*
 * Red/black tree node; a new node is black and self-linked, which is how TreeSet builds its
 * sentinel.
 */
package app.util;

final class TreeNode
{
	boolean red;
	TreeNode left, right, parent;
	Object key;
	
	public TreeNode()
	{
		this.red = false;
		// Self-links mean walking from the sentinel never reaches null.
		this.left = this;
		this.right = this;
		this.parent = this;
	}
}
