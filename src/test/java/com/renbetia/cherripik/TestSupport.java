package com.renbetia.cherripik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** What every test of the app needs: fresh process state, and waiting for work off the main thread. */
public final class TestSupport
{
    private TestSupport() {}

    /**
     * Gives the app the state of a fresh process on this test's application: no data container
     * (so no database helper of an earlier test), DataUtils on this application, and the
     * "memory not cleared" flag up, so that a screen started by a test is not sent to the launcher.
     * Nor does it run what screens of earlier tests left behind (see dropEarlierTestsWork).
     */
    public static Application freshApp()
    {
        dropEarlierTestsWork();
        CherriPikDataContainer.setDataContainer(null);
        Application app = RuntimeEnvironment.getApplication();
        DataUtils.init(app);
        DataUtils.setMemoryNotClearByAndroid(true);
        return app;
    }

    /**
     * Screens of earlier tests live on in this JVM: the map's java.util.Timer tasks fire seconds
     * later and its loads finish, and both post to the shared main looper, where a reload and its
     * UPDATE_MAP_DATA broadcast would reach this test's screens. So pending timer tasks are
     * dropped, running AsyncTasks may finish, and all that is posted so far, none of it this
     * test's own yet, is removed.
     */
    private static void dropEarlierTestsWork()
    {
        try {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!thread.getClass().getName().equals("java.util.TimerThread")) continue;
                Field queueField = thread.getClass().getDeclaredField("queue");
                queueField.setAccessible(true);
                Object queue = queueField.get(thread);
                Method clear = queue.getClass().getDeclaredMethod("clear");
                clear.setAccessible(true);
                synchronized (queue) {
                    clear.invoke(queue);
                }
            }
            ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            long end = System.currentTimeMillis() + 20000;
            while (tasks.getActiveCount() > 0 && System.currentTimeMillis() < end) Thread.sleep(20);
            Field messages = MessageQueue.class.getDeclaredField("mMessages");
            Field next = Message.class.getDeclaredField("next");
            messages.setAccessible(true);
            next.setAccessible(true);
            Set<Handler> targets = new HashSet<Handler>();
            MessageQueue queue = Looper.getMainLooper().getQueue();
            synchronized (queue) {
                for (Message m = (Message) messages.get(queue); m != null; m = (Message) next.get(m)) {
                    if (m.getTarget() != null) targets.add(m.getTarget());
                }
            }
            for (Handler target : targets) target.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after timeoutMs. */
    public static void waitUntil(BooleanSupplier condition, long timeoutMs)
    {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in " + timeoutMs + " ms");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
