/*
 * A small store whose pop and peek take the first item at or after a window of the visible count
 * before the tail, that is, near the most recently pushed items. All public methods are
 * synchronized on the queue. pop nulls its slot and leaves holes; push compacts the live items
 * into a new array when the tail reaches the end or when the array grows sparse.
 */
package com.sydetro.imagepicker;

public class ImageQueue<Item> {
    Item[] m_items;
    /**
     * Index of the next slot push writes; slots from here to the end are unused.
     */
    int m_tail;
    /**
     * Window size that findTopOfVisibleItems looks back from the tail; it also sets the initial
     * capacity.
     */
    int m_visible_items_count;
    /**
     * Number of live items; isEmpty relies on this rather than on scanning the array.
     */
    int m_items_count;

    public ImageQueue(int visible_items_count) {
        m_visible_items_count = visible_items_count;
        // A count of 0 gives an empty array, which the first push grows to capacity 2.
        m_items = (Item[]) new Object[m_visible_items_count];
        m_items_count = 0;
        m_tail = 0;
    }

    synchronized void setVisibleItemsCount(int count) {
        // Only the window changes; the array keeps its capacity until the next resize.
        m_visible_items_count = count;
    }

    // Compacts the non-null items to the front of a new array of the given capacity.
    private void resize(int new_capacity) {
        Object[] items = new Object[new_capacity];
        int index = 0;
        for (Item o : m_items) {
            if (o != null)
                items[index++] = o;
        }

        m_items = (Item[]) items;
        m_tail = index;
    }

    synchronized void push(Item item) {
        m_items_count++;
        int capacity = m_items.length;
        if (m_tail >= capacity) {
            // When full, the array grows to twice the live count: with capacity 4 and tail 4, the
            // fifth push resizes to 10.
            resize(m_items_count * 2);
        } else if (m_items_count > m_visible_items_count && m_items_count < capacity / 4) {
            // Shrinks by half once it is over a quarter empty and past the window size: with a
            // window of 8 and capacity 64, a count of 10 is under 16, so capacity drops to 32.
            resize(capacity / 2);
        }
        m_items[m_tail++] = item;
    }

    // First non-null slot from the start of the visible range onwards, otherwise the nearest one before it.
    private int findTopOfVisibleItems() {
        // With tail 10 and window 4, the scan starts at slot 5; the backward scan stops at 1, so
        // slot 0 is returned if nothing else is found.
        int index = Math.max(m_tail - m_visible_items_count - 1, 0);
        int capacity = m_items.length;
        for (;  index < capacity;  index++) {
            if (m_items[index] != null)
                break;
        }
        if (index >= capacity) {
            for (index = Math.max(m_tail - m_visible_items_count - 1, 0);  index > 0;  index--) {
                if (m_items[index] != null)
                    break;
            }
        }
        return index;
    }

    synchronized Item pop() {
        int index = findTopOfVisibleItems();
        Item item = m_items[index];
        m_items[index] = null;
        m_items_count--;
        return  item;
    }

    synchronized Item peek() {
        int index = findTopOfVisibleItems();
        return m_items[index];
    }

    synchronized boolean isEmpty() {
        return m_items_count == 0;
    }

    synchronized void clear() {
        for (int i = 0;  i < m_items.length;  i++)
            m_items[i] = null;
        m_items_count = 0;
        m_tail = 0;
    }
}
