package obrolio.logic.backup.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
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
    void execKeepsAQuotedArgumentWholeAndSucceedsOnZero() {
        Recorder ok = new Recorder();
        assertTrue(ok.run(exec("y", "printf %s| 'a b' c"), "", ""));
        assertEquals(List.of("STDOUT a b|c|", "EXIT_CODE 0"), ok.texts());
    }

    /**
     * Keeps what the monitor sends to the progress window, as task name and event or message.
     * (Joining the monitor thread would take the notify meant for it, so the FINISH event is
     * awaited instead.)
     */
    static class Events implements IGUIEventChannel {
        final List<String> events = new ArrayList<>();
        final CountDownLatch finished = new CountDownLatch(1);

        @Override
        public synchronized void dispatch(Task task, TaskEvent event, Result result) {
            events.add(task.getName() + " " + (event == TaskEvent.MESSAGE ? result : event));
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
        MonitorThread monitor = new MonitorThread(
                List.of(exec("bad", "sh -c 'echo out one; echo err two >&2; exit 3'"), exec("ok", "true")), window, null);
        monitor.start();
        window.finished.await(20, TimeUnit.SECONDS);
        List<String> events = window.events;
        // each output line is tagged with its own task and comes before that task's end
        assertEquals(List.of("START", "bad START"), events.subList(0, 2), events.toString());
        assertEquals(Set.of("bad STDOUT out one", "bad STDERR err two"), Set.copyOf(events.subList(2, 4)), events.toString());
        assertEquals(List.of("bad EXIT_CODE 3", "bad FAIL", "ok START", "ok EXIT_CODE 0", "ok FINISHED", "FINISH"),
                events.subList(4, events.size()));

        Events cancelled = new Events();
        MonitorThread slow = new MonitorThread(List.of(exec("slow", "sleep 10"), exec("next", "true")), cancelled, null);
        slow.start();
        Thread.sleep(500);
        slow.cancellAll();
        cancelled.finished.await(5, TimeUnit.SECONDS);
        assertEquals(List.of("START", "slow START", "slow INTERRUPTED", "FINISH"), cancelled.events);
    }
}
