/*
 * Recycles objects on a stack: get pops a pooled one, or builds one with create when the stack is
 * empty.
 */
package com.sydetro.imagepicker;

import java.util.Stack;

public abstract class ObjectPool<T> {

    private Stack<T> pool;

    public ObjectPool()
    {
        pool = new Stack<T>();
    }

    public T get()
    {
        return (pool.isEmpty()) ? create() : pool.pop();
    }

    public void add(T obj)
    {
        pool.push(obj);
    }

    abstract protected T create();
}
