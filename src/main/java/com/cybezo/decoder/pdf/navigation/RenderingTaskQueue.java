/*
 * Holds tasks grouped by integer key, keeps at most capacity keys and remembers the order in which
 * each live key first arrived; every public method is synchronized on the instance. enqueue
 * appends to a key's queue and, when a new key would exceed capacity, drops a whole key together
 * with its tasks; dequeue takes from the key at that same end. ORDER_FIRST works oldest-key-first
 * and ORDER_LAST works newest-key-first.
 */
package com.cybezo.decoder.pdf.navigation;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

/**
 * We use a LinkedList to keep task enqueue order and a HashMap to partition the task by key,
 * and use synchronized techniques to achieve thread-safe.
 */
public class RenderingTaskQueue<T> {

    public static final int ORDER_FIRST = 0;
    public static final int ORDER_LAST = 1;

    private static int DEFAULT_CAPACITY = 4;
    private static int REMOVE_INDEX = 0;

    private HashMap<Integer, Queue<T>> queues;
    private LinkedList<Integer> keys;

    private int capacity;
    private int order;

    public RenderingTaskQueue(int capacity, int order) {
        this.queues = new HashMap<>();
        this.keys = new LinkedList<>();

        this.capacity = capacity;
        this.order = order;
    }

    public RenderingTaskQueue() {
        this(DEFAULT_CAPACITY, ORDER_LAST);
    }

    public synchronized boolean contains(int key) {
        return keys.contains(key);
    }

    public synchronized void enqueue(T task, int key) {
        //find queue by key
        Queue<T> queue = queues.get(key);
        if (queue == null) {
            queue = new LinkedList<>();
            queue.add(task);
            queues.put(key, queue);
        } else {
            queue.add(task);
        }

        //deal with reaching capacity
        if (!keys.contains(key) && keys.size() >= capacity) {
            int removeKey = (order == ORDER_FIRST) ? keys.getFirst() : keys.getLast();
            queues.remove(removeKey);
            if (order == ORDER_FIRST) {
                keys.remove(REMOVE_INDEX);
            } else {
                keys.removeLast();
            }
        }

        if (!keys.contains(key)) keys.add(key);
    }

    public synchronized T dequeue() {
        if (keys.isEmpty()) return null;

        int key = (order == ORDER_FIRST) ? keys.getFirst() : keys.getLast();

        Queue<T> queue = queues.get(key);
        if (queue == null || queue.isEmpty()) return null;

        T task = queue.poll();
        // A key leaves the order list only once its queue is drained, so the same key keeps being
        // served until it is empty.
        if (queue.isEmpty()) {
            queues.remove(key);
            if (order == ORDER_FIRST) {
                keys.pop();
            } else {
                keys.removeLast();
            }
        }

        return task;
    }

}
