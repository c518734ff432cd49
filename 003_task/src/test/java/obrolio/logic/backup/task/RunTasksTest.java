package obrolio.logic.backup.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The Exec Command task, and the monitor that runs ticked tasks one after another.
 */
class RunTasksTest {

    private static RuntimeExecTask exec(String name, String commandLine) {
        RuntimeExecTask task = new RuntimeExecTask();
        task.setName(name);
        task.setParam(commandLine);
        return task;
    }

    @Test
    void execShowsStdoutStderrAndTheExitCodeAndFailsOnNonZero() throws Exception {
        Recorder user = new Recorder();
        assertFalse(user.run(exec("x", "sh -c 'echo out; echo err >&2; exit 3'"), "", ""));
        Thread.sleep(300); // the output readers are not joined
        assertTrue(user.texts().containsAll(List.of("STDOUT out", "STDERR err", "EXIT_CODE 3")), user.texts().toString());

        Recorder ok = new Recorder();
        assertTrue(ok.run(exec("y", "printf %s| 'a b' c"), "", ""));
        Thread.sleep(300);
        assertTrue(ok.texts().contains("STDOUT a b|c|"), ok.texts().toString());
    }

    /**
     * Keeps what the monitor sends to the progress window, as task name and event. (Joining the
     * monitor thread would take the notify meant for it, so the FINISH event is awaited instead.)
     */
    static class Events implements IGUIEventChannel {
        final List<String> events = new ArrayList<>();
        final CountDownLatch finished = new CountDownLatch(1);

        @Override
        public synchronized void dispatch(Task task, TaskEvent event, Result result) {
            if (event != TaskEvent.MESSAGE) {
                events.add(task.getName() + " " + event);
            }
        }

        @Override
        public synchronized void dispatch(GlobalEvent event) {
            events.add(event.toString());
            if (event == GlobalEvent.FINISH) {
                finished.countDown();
            }
        }
    }

    @Test
    void monitorRunsTasksInTurnAndCancelStopsTheRest() throws Exception {
        Events window = new Events();
        MonitorThread monitor = new MonitorThread(List.of(exec("ok", "true"), exec("bad", "false")), window, null);
        monitor.start();
        window.finished.await(20, TimeUnit.SECONDS);
        assertEquals(List.of("START", "ok START", "ok FINISHED", "bad START", "bad FAIL", "FINISH"), window.events);

        Events cancelled = new Events();
        MonitorThread slow = new MonitorThread(List.of(exec("slow", "sleep 10"), exec("next", "true")), cancelled, null);
        slow.start();
        Thread.sleep(500);
        slow.cancellAll();
        cancelled.finished.await(5, TimeUnit.SECONDS);
        assertEquals(List.of("START", "slow START", "slow INTERRUPTED", "FINISH"), cancelled.events);
    }
}
