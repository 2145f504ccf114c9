/*
 * Runs queued Task objects one at a time, in the order added, on a single thread started by the
 * constructor. add appends a task and wakes the thread, which drains the queue and waits whenever
 * it is empty.
 */
package unnamed;

import java.util.Vector;

public final class TaskQueue implements Runnable
{

    public TaskQueue()
    {
        running = true;
        tasks = new Vector();
        (new Thread(this)).start();
    }

    public final void add(Task task)
    {
        tasks.addElement(task);
        synchronized(this)
        {
            notify();
        }
    }

    public final void run()
    {
        do
        {
            if(!running)
            {
                break;
            }
            // A task stays at the head until it finishes, so isIdle reports false while it runs. A
            // task's exception is dropped and the next task still runs.
            for(; tasks.size() > 0; tasks.removeElementAt(0))
            {
                try
                {
                    ((Task)tasks.firstElement()).execute();
                }
                catch(Exception e) { }
            }

            synchronized(this)
            {
                try
                {
                    // Checked under the lock that add notifies with, so no notify is missed.
                    if(tasks.isEmpty())
                    {
                        wait();
                    }
                }
                catch(InterruptedException e) { }
            }
        } while(true);
    }

    public final boolean isIdle()
    {
        return tasks.size() == 0;
    }

    private volatile boolean running;
    private final Vector tasks;
}
