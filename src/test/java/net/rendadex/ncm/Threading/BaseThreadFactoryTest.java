/*
 * Runs BaseThreadFactory with a subclass whose execute() records each batch's size and finishes
 * every camera of that batch on its own thread. The tests expect cameras to go out in batches of
 * batchSize, with the next batch started only after the listener reports completions through
 * cameraCompleted(). They also expect a blank password to start nothing. After cancel(), later
 * completions must reach no listener.
 */
package net.rendadex.ncm.Threading;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.rendadex.ncm.Camera;

class BaseThreadFactoryTest
{
    /** Completes every camera of the current batch at once, as the real factories' threads do. */
    static class BatchFactory extends BaseThreadFactory
    {
        /**
         * One entry per execute() call, holding cameras.size() at that moment, in the order the
         * batches ran.
         */
        List<Integer> batchSizes = Collections.synchronizedList(new ArrayList<>());

        BatchFactory(int size)
        {
            batchSize = size;
        }

        @Override
        void execute()
        {
            batchSizes.add(cameras.size());
            // Loops over a copy, so the threads started here cannot disturb the iteration even if
            // cameras changes meanwhile.
            for (Camera cam : new ArrayList<>(cameras))
            {
                new Thread(() -> complete(cam, true)).start();
            }
        }
    }

    static List<Camera> cameras(int count)
    {
        List<Camera> list = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            // Each camera gets a distinct IP 10.0.0.i and MAC; all other constructor fields are
            // the same for every camera.
            list.add(new Camera("M", "", "N", "10.0.0." + i, "MAC" + i, "", "", "80", "", "DC"));
        }
        return list;
    }

    @Test
    void batchesWaitForTheListenerAndEveryCameraIsReported() throws Exception
    {
        BatchFactory factory = new BatchFactory(2);
        List<Camera> done = Collections.synchronizedList(new ArrayList<>());
        factory.start(cameras(5), "admin", "pass", new ThreadListener()
        {
            public void onThreadComplete(Camera c, boolean complete)
            {
                done.add(c);
                // Reporting back to the factory is what lets the next batch start; the second
                // test's listener omits it and sees only one batch.
                factory.cameraCompleted();
            }

            public void onThreadComplete(Camera c, String message)
            {
            }
        });
        // Polls at most 40 times, 100 ms apart (about four seconds), until all five cameras are
        // counted.
        for (int i = 0; i < 40 && factory.getCamerasCompleted() < 5; i++)
        {
            Thread.sleep(100);
        }
        assertEquals(5, factory.getCameraCount());
        assertEquals(5, done.size());
        // Five cameras with batchSize 2 give two full batches and one holding the remaining
        // camera.
        assertEquals(List.of(2, 2, 1), factory.batchSizes);
    }

    @Test
    void nothingStartsWithoutCredentialsAndNothingIsReportedAfterCancel() throws Exception
    {
        BatchFactory factory = new BatchFactory(0);
        List<Camera> done = Collections.synchronizedList(new ArrayList<>());
        ThreadListener listener = new ThreadListener()
        {
            public void onThreadComplete(Camera c, boolean complete)
            {
                done.add(c);
            }

            public void onThreadComplete(Camera c, String message)
            {
            }
        };
        // The empty password is the case expected to stop start() before any execute() call.
        factory.start(cameras(3), "admin", "", listener);
        assertTrue(factory.batchSizes.isEmpty());

        // A batch that never completes is left waiting; cancel ends it and silences the rest.
        BatchFactory batched = new BatchFactory(1);
        // The shared listener never calls cameraCompleted(), so after the first one-camera batch
        // nothing more runs and batchSizes stays [1].
        batched.start(cameras(3), "admin", "pass", listener);
        Thread.sleep(500);
        batched.cancel();
        Thread.sleep(500);
        assertEquals(List.of(1), batched.batchSizes);
        done.clear();
        // A completion delivered by hand after cancel() must not reach the listener, so done must
        // stay empty.
        batched.complete(cameras(1).get(0), true);
        assertTrue(done.isEmpty());
    }
}
