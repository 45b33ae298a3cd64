package app.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/** circular control buffer */
public final class CircularBuffer
{
	/**
	 * One slot always stays empty so that head == tail means empty rather than full, so an array
	 * of 25 holds at most 24 elements before it doubles.
	 */
	Object[] elements;
	int head;	//index in array where next element "pops from"
	//	if head == tail ==> buffer is empty
	int tail;	//index in array where next element is "pushed to"
	//	if (tail + 1) % size == head ==> buffer is full
	//	then a new buffer with twice the size is created and head set to 0.
	
	public CircularBuffer()
	{
		this.elements = new Object[25];
	}
	
	public CircularBuffer(byte b)
	{
		this();
	}
	
	/**	adds an element to the end position */
	public final synchronized void addLast(Object o)
	{
		if (o == null) throw new NullPointerException();
		
		// Growth happens before the write, because filling the last free slot would move tail onto
		// head and the buffer would read as empty.
		ensureRoom(); //see if it fits in the array
		
		this.elements[this.tail] = o;
		this.tail = this.tail == (this.elements.length - 1) ? 0 : this.tail+1;		
	}
	
	/**	adds an element to the starting position */
	public final synchronized void addFirst(Object o)
	{
		if (o == null) throw new NullPointerException();
		
		ensureRoom(); //see if it fits in the array
		
		// head is moved back before storing because it points at the first stored element, unlike
		// tail, which points at a free slot.
		this.head--;
		if(this.head < 0)
			this.head = this.elements.length + this.head;
		this.elements[this.head] = o;
	}
	
	/**	get first element stored in the array
	 *  remove it and move the head to the next position */
	public final synchronized Object removeFirst() 
	{
		if(this.head == this.tail)
			throw new NoSuchElementException();
		
		Object o = this.elements[this.head];
		this.elements[this.head] = null;
		
		this.head = this.head == this.elements.length - 1 ? 0 : this.head+1;
		return o;
	}
	
	/**	removes the first element equal to o
	 *  and shifts the following elements back by one */
	public final synchronized boolean removeObject(Object o)
	{
		if(o == null) return false;
		
		if(this.head == this.tail)
			return false;
		
		boolean removedFlag = false;
		int index;
		
		for (int i=this.head; i<(this.head + this.size()); i++)
		{
			index = i % this.elements.length;
			
			if (!removedFlag)
			{
				// Slots between head and tail are never null, since both add methods reject null,
				// so equals needs no null check.
				if(this.elements[index].equals(o))
				{
					this.elements[index] = null;
					removedFlag = true;
				}
			}
			else
			{
				this.elements[(i-1) % this.elements.length] = this.elements[index];
				this.elements[index] = null;
			}
		}
		
		if (removedFlag)
		{
			this.tail--;
			if (this.tail < 0)
				this.tail = this.elements.length + this.tail;	
		}
		
		return removedFlag;
	}
	
	/**	got last element stored in the array
	 *  remove it and move the tail back by one */
	public final synchronized Object removeLast()
	{
		if(this.head == this.tail)
			throw new NoSuchElementException();
		
		// tail is stepped back first because it points at the next free slot, not at the last
		// element.
		this.tail--;
		if(this.tail < 0)
		this.tail = this.elements.length + this.tail;
		Object o = this.elements[this.tail];
		this.elements[this.tail] = null;
		return o;
	}
	
	/**	got last element stored in the array
	 * @return the element in the end of the array but don't remove it */
	public final synchronized Object peekLast()
	{
		if(this.head == this.tail)
			throw new NoSuchElementException();
		
		int t = this.tail - 1;
		if(t < 0) t = this.elements.length + t;
		return this.elements[t];
	}

	/**	clear all content from buffer */
	public final synchronized void clear()
	{
		this.head = this.tail = 0;
		for(int i=0; i < this.elements.length; i++)
			this.elements[i] = null;
	}

	/**	buffer size is equal to space between tail and head */
	public final synchronized int size()
	{
		// Example with 25 slots: head 20 and tail 3 give 3 - 20 = -17, which wraps to 8 elements.
		int size = this.tail-this.head;
		if(size < 0) size = this.elements.length + size;
		return size;
	}

	public final synchronized Enumeration elementsEnumeration()
	{
		return new CircularBufferEnumeration(this);
	}
		
	public final synchronized boolean isEmpty()
	{
		if(this.head == this.tail) return true;
		return false;
	}
	
	//	private helper method
   
	//	doubles the array when the buffer is full
	private void ensureRoom()
	{
		// The buffer is full when tail is one slot behind head, for example length 25, head 10,
		// tail 9.
		if (this.head == (this.tail + 1) % this.elements.length)
		{
			//a new bigger buffer need to be allocated
			Object[] expanded = new Object[this.elements.length << 1];
			
			//array is ordered with newer elements at end of array
			int len;
			if (this.tail == this.elements.length - 1)	//tail at the last slot, so head is 0
			{
				//elements are not wrapped ==> copy [0,tail)
				len = this.tail;
				System.arraycopy(this.elements, this.head, expanded, 0, len);
			}
			else
			{
				// In that example len is 15: slots 10..24 go to 0..14, slots 0..8 go to 15..23,
				// and tail becomes 24 in an array of 50.
				len = this.elements.length - this.head;
				//[head,end-of-array] to beginning of new array
				System.arraycopy(this.elements, this.head, expanded, 0, len);
				//[0,tail] to [head-of-new-array, +=old-elements-size]
				System.arraycopy(this.elements, 0, expanded, len, this.tail);
				this.tail = len + this.tail;
			}
			//move cursor position
			this.head = 0;
			this.elements = expanded;
		}
	}
}
