package app.util;

import app.common.EpnsListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** sorted set backed by a red/black tree */
public final class TreeSet
{
    /**
     * Maps each element to its node, so duplicates are found by equals and hashCode rather than by
     * the comparator, and remove finds its node without a search. A null element makes Hashtable
     * throw NullPointerException.
     */
    private final Hashtable nodes = new Hashtable();
    /**
     * One shared black sentinel stands for every leaf and for the root's parent; remove
     * temporarily sets its parent, which the delete rebalancing reads.
     */
    private final TreeNode sentinel = new TreeNode();
    private EpnsListener comparator;
    
    private TreeNode root = this.sentinel;
    public int size = 0;
    
    public TreeSet(EpnsListener comparator)
    {
    	if(comparator == null) throw new IllegalArgumentException();
        this.comparator = comparator;
    }
    
    /** returns the number of objects in this TreeSet */
    public final int getSize()
    {
        return this.size;
    }
    
    public final boolean isEmpty()
    {
    	if (this.size == 0) return true;
    	return false;
    }
    
    public final void clear()
    {
    	this.root = this.sentinel;
		this.size = 0;
		this.nodes.clear();
    }
    
    public final void addAllTo(Vector v)
    {
    	collect(this.root,v,true);
    }
    
    /** returns an Enumeration of all elements in this TreeSet */
    public final Enumeration elements()
    {
    	// The elements are copied into a new Vector, so later adds and removes do not change an
    	// Enumeration already returned.
    	Vector v = new Vector();
    	collect(this.root, v, true);
        return v.elements();
    }
    
    /**
     * In-order walk: it follows each right spine in a loop and recurses only into left children,
     * so recursion depth is bounded by left links.
     */
    private void collect(TreeNode node, Vector v, boolean keys) 
    {
        for( ; node != this.sentinel; node = node.right) 
		{
			collect(node.left, v, keys);
			v.addElement(keys ? node.key : node);
        }
    }
    
    /** returns the first object of this TreeSet */
    public final Object first()
    {
        // On an empty tree minimum returns the sentinel, since its left link points to itself.
        TreeNode minimum = minimum(this.root);
        if (minimum == sentinel) return null;
        return minimum.key;
    }
    
    /**
     * return the node with the minimum value for the subtree starting at
     * root.
     */
    private TreeNode minimum(TreeNode root) 
    {
        while(root.left != this.sentinel)
			root = root.left;
        return root;
    }
    
    /**
     * Left rotate around x. In rotateLeft, your current pivot becomes
     * your left child, and your right child becomes your new pivot.
     */
    private void rotateLeft(TreeNode x) 
    {
        // Requires x.right to be a real node; the in-order sequence is unchanged by the rotation.
        TreeNode right = x.right;
        x.right = right.left;
        
        /* right's left must now become x's right */
        if (right.left != this.sentinel) 
			right.left.parent = x;
        
        /*
         * right's parent must now become x's parent
         */
        right.parent = x.parent;
        
        /*
         * x's parent must now have the right or left child pointers set
         * correctly.
         */
        
        if (x.parent == this.sentinel) 
		{
			this.root = right;
        } 
        else if (x == x.parent.left) 
		{
			x.parent.left = right;
        } 
        else 
		{
			x.parent.right = right;
        }
        
        /*
         * right's left child must now become x
         */
        right.left = x;
        
        /*
         * x's parent must now be right
         */
        x.parent = right;      
    }
    
    /**
     * Right rotate around x.
     */
    private void rotateRight(TreeNode x) 
    {
        // Mirror of rotateLeft; requires x.left to be a real node.
        TreeNode left = x.left;
        x.left = left.right;
        
        /* left's right must now become x's left */
        if (left.right != this.sentinel) 
			left.right.parent = x;
        
        /*
         * left's parent must now become x's parent
         */
        left.parent = x.parent;
        
        /*
         * x's parent must now have the right or left child pointers set
         * correctly.
         */
        
        if (x.parent == this.sentinel) 
		{
			this.root = left;
        } 
        else if (x == x.parent.right) 
		{
			x.parent.right = left;
        } 
        else 
		{
			x.parent.left = left;
        }
        
        /*
         * left's right child must now become x
         */
        left.right = x;
        
        /*
         * x's parent must now be left
         */
        x.parent = left;       
    }
    
    /**
     * Add an object to this TreeSet
     * 
     * @param o
     *            The object to be inserted.
     */
    public final void add(Object o) 
    {
    	// An element already present is ignored and size is left unchanged.
    	if(this.nodes.containsKey(o))
			return;
    	
    	TreeNode node = new TreeNode();
        node.key = o;
        this.nodes.put(o,node);
        this.size++;
        /* apply standard binary tree insert */
        
        TreeNode y = this.sentinel;
        TreeNode x = this.root;
        
        while (x != this.sentinel) 
        {
            y = x;
            // Ties go right, so elements the comparator treats as equal enumerate in insertion
            // order, and rotations keep that order.
            if (this.comparator.compare(node.key, x.key) < 0) 
				x = x.left;
			else 
				x = x.right;
        }
        
        /*
         * y contains the pointer to the parent of the current node x
         * (which is nothing, but a nil placeholder.)
         */
        
        node.parent = y;
        
        /* the new node is the root of this red/black tree */
        if (y == this.sentinel) 
		{
			this.root = node;
        } 
        else if (this.comparator.compare(node.key, y.key) < 0) 
		{
			y.left = node;
        } 
        else 
		{
			y.right = node;
        }
        
        /*
         * Make all children of the new node sentinels...
         */
        node.left = this.sentinel;
        node.right = this.sentinel;
        
        /*
         * new nodes are always red leaves; if the parent is black, the
         * insert did not damage the red/black properties.
         * Otherwise, we have a red parent and must fixup the tree.
         */
        node.red = true;
        
        /* =============== rebalancing starts here ================ */
        
        /* start at the bottom of the tree */
        TreeNode tempNode = node;
        // The loop stops at a black parent; the root's parent is the black sentinel, so the loop
        // never climbs past the root.
        while (tempNode.parent.red) 
        {
            if (tempNode.parent == tempNode.parent.parent.left) 
            {
                /* get the parent's right sibling (may be a sentinel) */
                TreeNode uncle = tempNode.parent.parent.right;
                
                // Red uncle: recolour the parent, uncle and grandparent, then continue from the
                // grandparent, which may now have a red parent.
                if (uncle.red) 
                {
                    tempNode.parent.red = false;
                    uncle.red = false;
                    tempNode.parent.parent.red = true;
                    tempNode = tempNode.parent.parent;
                } 
                else 
                {
                    // Black uncle with the node as an inner child: rotate it outward first, so the
                    // rotation at the grandparent below ends the loop.
                    if (tempNode == tempNode.parent.right) 
                    {
                        tempNode = tempNode.parent;
                        this.rotateLeft(tempNode);
                    }
                    tempNode.parent.red = false;
                    tempNode.parent.parent.red = true;
                    this.rotateRight(tempNode.parent.parent);
                }
            } 
            else 
            {
                /* get the parent's left sibling (may be a sentinel) */
                TreeNode uncle = tempNode.parent.parent.left;
                
                if (uncle.red) 
                {
                    tempNode.parent.red = false;
                    uncle.red = false;
                    tempNode.parent.parent.red = true;
                    tempNode = tempNode.parent.parent;
                } 
                else 
                {
                    if (tempNode == tempNode.parent.left) 
                    {
                        tempNode = tempNode.parent;
                        this.rotateRight(tempNode);
                    }
                    tempNode.parent.red = false;
                    tempNode.parent.parent.red = true;
                    this.rotateLeft(tempNode.parent.parent);
                }
            }
        }
        
        /*
         * the root node is always a black node.
         */
        this.root.red = false;
    }
    
    /**
     * remove object o from this set and delete it
     * 
     * @param o
     *            the object to be removed (deleted)
     * @return true if object is part of tree, else false
     */
    public final boolean remove(Object o) 
    {
    	TreeNode z = (TreeNode) this.nodes.get(o);
    	
		//object is not part of this set
    	if(z == null) return false;

    	TreeNode x;
    	TreeNode y;
    	
        /*
         * y is the actual node to be removed, not necessarly node
         * "element". if node is a leaf y is z, but if the node is an
         * internal one y might taken as the in-order successor instead.
         */
        if ((z.left == this.sentinel) || (z.right == this.sentinel)) 
			y = z;
        else 
        {
        	// With two children, the node's successor (the minimum of its right subtree) is
        	// unlinked instead, and it has no left child.
        	y = z;
            if (y.right != this.sentinel) 
				y = this.minimum(y.right);
            else 
            {
                TreeNode temp = y.parent;
                while ((temp != this.sentinel) && (y == temp.right)) 
                {
                    y = temp;
                    temp = y.parent;
                }
                y = temp;
            }
        }
        
        /* x becomes the one and only child of y */
        if (y.left != this.sentinel) 
			x = y.left;
        else 
			x = y.right;
        
        /*
         * remove node y from the tree; this is done by modifying its
         * parent's former link
         */
        x.parent = y.parent;
        if (y.parent == this.sentinel) 
		{
            this.root = x;
        } 
        else 
        {
            if (y == y.parent.left) 
				y.parent.left = x;
			else 
				y.parent.right = x;
        }
        
        /*
		 * finally replace actual node with its in-order successor if
		 * applical.
         */
        if (y != z) 
        {
            // The successor's element moves into z, and the table is repointed so that element
            // maps to z; the entry for o is removed at the end.
            z.key = y.key;
            this.nodes.put(z.key,z);
        }
        
        /*
         * A red/black tree remains balanced after the delete operation
         * if and only if following constraints hold: (from CLRS)
         */
        
        /* 1. every node is either red or black. */
        /* 2. every leaf(=sentinel) is black. */
        /*
         * 3. if a node is red, then both its children are black.
         */
        /*
         * 4. every simple path from a given node to its leaves contains the
         * same number of black nodes.
         */
        
        /*
         * once y is found and removed (see above for the definition of
         * y), its color tells whether the tree has to be rebalanced.
         */
        if (!y.red) 
        {
            // Only a black removed node changes black heights; removing a red one keeps all
            // properties.
            TreeNode w;
            
            while ((x != this.root) && (!x.red)) 
            {
                if (x == x.parent.left) 
                {
                    w = x.parent.right;
                    // Red sibling: rotate so the sibling becomes black and one of the cases below
                    // applies.
                    if (w.red) 
                    {
                        w.red = false;
                        x.parent.red = true;
                        this.rotateLeft(x.parent);
                        w = x.parent.right;
                    }
                    // Both nephews black: paint the sibling red and move the extra black up to the
                    // parent.
                    if ((!w.left.red) && (!w.right.red)) 
                    {
                        w.red = true;
                        x = x.parent;
                    } 
                    else 
                    {
                        if (!w.right.red) 
                        {
                            w.left.red = false;
                            w.red = true;
                            this.rotateRight(w);
                            w = x.parent.right;
                        }
                        // Far nephew red: after this rotation the black heights match again, and
                        // setting x to root ends the loop.
                        w.red = x.parent.red;
                        x.parent.red = false;
                        w.right.red = false;
                        this.rotateLeft(x.parent);
                        x = this.root;
                    }
                } 
                else 
                {
                    // this section is a mirror of the one above with "left" to
                    // "right"
                    w = x.parent.left;
                    if (w.red) 
                    {
                        w.red = false;
                        x.parent.red = true;
                        this.rotateRight(x.parent);
                        w = x.parent.left;
                    }
                    if ((!w.right.red) && (!w.left.red)) 
                    {
                        w.red = true;
                        x = x.parent;
                    } 
                    else 
                    {
                        if (!w.left.red) 
                        {
                            w.right.red = false;
                            w.red = true;
                            this.rotateLeft(w);
                            w = x.parent.left;
                        }
                        w.red = x.parent.red;
                        x.parent.red = false;
                        w.left.red = false;
                        this.rotateRight(x.parent);
                        x = this.root;
                    }
                }
            }
            // Absorbs the extra black when x is red or is the root.
            x.red = false;
        }
        this.size--;

        //	mantain collection of nodes
        this.nodes.remove(o);
        
        return true;
    }
}
