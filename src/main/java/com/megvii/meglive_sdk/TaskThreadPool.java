/*
 * A small worker pool that hands queued Runnables to PoolWorker threads. A worker with no task
 * waits up to 30 seconds, then tries tryTakeTask. After running a task it calls offerWorker, which
 * returns it to the idle list and hands the oldest queued task to the first idle worker. Shared
 * lists and busyCount are guarded by the pool's monitor. Each worker's task field is set under
 * that worker's monitor before notify, and decrementCount runs as each worker exits.
 */
package com.megvii.meglive_sdk;

import java.util.ArrayList;

public class TaskThreadPool {

    /**
     * Idle workers in the order they became idle; the first one receives the next handed-off task.
     */
    public final ArrayList<TaskThreadPool.PoolWorker> idleWorkers;
    /**
     * Tasks run in insertion order, because the one at index 0 is always taken first.
     */
    public final ArrayList<Runnable> pendingTasks;
    public int busyCount;
    public int idleCount;
    public int maxThreads = 5;

    public TaskThreadPool(int size) {
        this.maxThreads = size;
        this.idleWorkers = new ArrayList<>();
        this.pendingTasks = new ArrayList<>();
    }

    public static int decrementCount(TaskThreadPool taskThreadPool) {
        synchronized (taskThreadPool) {
            return --taskThreadPool.busyCount;
        }
    }

    // Gives an idle worker the next queued task; returns true when the worker should exit because nothing is queued.
    public static boolean tryTakeTask(TaskThreadPool taskThreadPool, TaskThreadPool.PoolWorker worker) {
        synchronized (taskThreadPool) {
            // If the idle list is empty, this returns false and the worker loops back to waiting
            // instead of exiting.
            if (worker.task == null && taskThreadPool.idleWorkers.size() > 0) {
                if (taskThreadPool.pendingTasks.size() == 0) {
                    taskThreadPool.idleWorkers.remove(worker);
                    return true;
                }

                Runnable r = taskThreadPool.pendingTasks.get(0);
                taskThreadPool.pendingTasks.remove(r);
                worker.task = r;
            }

            return false;
        }
    }

    // Puts the worker back as idle and wakes one with a queued task; returns true when enough workers are idle already.
    public static boolean offerWorker(TaskThreadPool taskThreadPool, TaskThreadPool.PoolWorker worker) {
        synchronized (taskThreadPool) {
            taskThreadPool.idleWorkers.remove(worker);
            boolean shouldExit;
            // The idle list is capped at three; e.g. with three already idle, this worker stays
            // removed and exits.
            if (taskThreadPool.idleWorkers.size() < 3) {
                taskThreadPool.idleWorkers.add(worker);
                TaskThreadPool.PoolWorker next;
                Runnable nextTask;
                synchronized (taskThreadPool) {
                    if (taskThreadPool.idleWorkers.size() > 0 && taskThreadPool.pendingTasks.size() > 0) {
                        // The worker just added can be chosen when it is first in the list, so it
                        // may pick up the next task itself without waiting.
                        next = taskThreadPool.idleWorkers.get(0);
                        taskThreadPool.idleWorkers.remove(next);
                        nextTask = taskThreadPool.pendingTasks.get(0);
                        taskThreadPool.pendingTasks.remove(nextTask);
                        synchronized (next) {
                            next.task = nextTask;
                            next.notify();
                        }
                    }
                }

                shouldExit = false;
            } else {
                shouldExit = true;
            }

            return shouldExit;
        }
    }

    public class PoolWorker extends Thread {
        public static final int INITIAL_STATE = 0;
        public Runnable task;

        @Override
        public void run() {
            // The wait is timed, so a worker that is never notified still checks the queue every
            // 30 seconds.
            while (true) {
                synchronized (this) {
                    if (this.task == null) {
                        try {
                            this.wait(30000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (this.task == null) {
                    if (tryTakeTask(TaskThreadPool.this, this)) {
                        break;
                    }

                    // The worker keeps waiting without a task while it is not in the idle list,
                    // since tryTakeTask then leaves it unchanged.
                    if (this.task == null) {
                        continue;
                    }
                }

                try {
                    this.task.run();
                } catch (Throwable e) {
                    // A failing task is logged and the worker continues with the next one.
                    e.printStackTrace();
                }

                // The task is cleared before offerWorker, so a handoff made there is not
                // overwritten.
                this.task = null;
                if (offerWorker(TaskThreadPool.this, this)) {
                    break;
                }
            }

            // busyCount is decremented once for each worker that leaves the loop.
            decrementCount(TaskThreadPool.this);
        }
    }
}
