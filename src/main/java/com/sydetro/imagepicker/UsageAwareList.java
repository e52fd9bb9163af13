/*
 * Keeps distinct values in order of their last push, as a doubly linked list with a HashMap from
 * value to node. push puts a new value at the newest end, and moves an existing value there
 * instead of adding it again. peek and pop work on the oldest end, and iteration runs from oldest
 * to newest. Nodes are recycled through a stack that is prefilled in the constructor; get makes
 * new nodes once the stack runs out.
 */
package com.sydetro.imagepicker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

public class UsageAwareList<T> implements Iterable<T>
{
    /**
     * Walks from the oldest node to the newest along next links; remove is not supported.
     */
    private static class Ascending<T> implements Iterator<T>
    {
        private Item<T> current;

        public Ascending(Item<T> current) { this.current = current; }

        @Override
        public boolean hasNext() { return current != null; }

        @Override
        public T next() {
            T value = current.value;
            current = current.next;
            return value;
        }

        @Override
        public void remove() {
            throw new RuntimeException("Remove operation does not supported");
        }
    }

    private static class Item<Value> {
        Value value;
        Item<Value> next;
        Item<Value> prev;
    }

    /**
     * last is the oldest node and first the newest; next links run from older to newer nodes.
     */
    private Item<T> last;
    private Item<T> first;
    private int count;
    private HashMap<T, Item<T>> map;
    private Stack<Item<T>> pool;

    /**
     * The capacity only prefills the node pool and does not cap the size of the list.
     */
    public UsageAwareList(int capacity)
    {
        last = first = null;
        count = 0;
        map = new HashMap<T, Item<T>>();
        pool = new Stack<Item<T>>();

        Item<T>[] items = new Item[capacity];

        for (int i = 0; i < capacity; i++) {
            items[i] = new Item<T>();
            free(items[i]);
        }
    }

    /**
     * Either side may be null, so this also attaches or detaches the ends of the list.
     */
    private void link(Item<T> first, Item<T> second)
    {
        if (first != null)
            first.next = second;
        if (second != null)
            second.prev = first;
    }

    public void push(T item)
    {
        // A duplicate push reuses the mapped node, so each value appears once and count grows only
        // for new values.
        Item<T> i = map.get(item);
        if (i == null) {
            i = get();
            i.value = item;
            if (first == null) {
                first = last = i;
            } else {
                link(first, i);
                first = i;
            }

            map.put(item, i);
            count++;
        } else {
            Item<T> prev = i.prev;
            Item<T> next = i.next;

            if (i != first) {
                if (i == last)
                    last = i.next;
                link(prev, next);

                link(first, i);
                first = i;
                first.next = null;
            }
        }
    }

    /**
     * Returns the oldest value, or null when the list is empty.
     */
    public T peek()
    {
        return (last == null) ? null : last.value;
    }

    public T pop()
    {
        // On an empty list, peek gives null and remove finds no mapped node for it, so pop returns
        // null.
        T item = peek();
        remove(item);
        return item;
    }

    public boolean contains(T item)
    {
        return map.containsKey(item);
    }

    public void remove(T item)
    {
        Item<T> i = map.get(item);
        if (i != null) {
            // A single node is both ends, so it is handled first; in the end cases below, a
            // neighbour then always exists to become the new end.
            if (count == 1) {
                last = first = null;
            } else if (i == first) {
                first = first.prev;
                first.next = null;
            } else if (i == last) {
                last = last.next;
                last.prev = null;
            } else {
                Item<T> prev = i.prev;
                Item<T> next = i.next;

                link(prev, next);
            }

            free(i);
            map.remove(item);
            count--;
        }
    }

    public boolean isEmpty()
    {
        return (count == 0);
    }

    public int size() { return count; }

    public void clear()
    {
        last = first = null;
        count = 0;
        map.clear();
        // The pool is emptied too, so the prefilled nodes are dropped and later pushes allocate
        // new ones.
        pool.clear();
    }

    private Item<T> get() { return pool.isEmpty() ? new Item<T>() : pool.pop(); }

    private void free(Item<T> item)
    {
        if (item != null) {
            item.prev = item.next = null;
            pool.push(item);
        }
    }

    @Override
    public Iterator<T> iterator() {
        return new Ascending<T>(last);
    }
}
