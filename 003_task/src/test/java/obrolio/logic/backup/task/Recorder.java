package obrolio.logic.backup.task;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import obrolio.common.interf.Confirmer;

/**
 * Plays the user and the progress window for a task: answers its questions in turn (yes when none
 * is left) and keeps the prompts and the results it sends.
 */
public class Recorder implements Confirmer, ResultSubscriber {
    public final Queue<Boolean> answers = new LinkedList<>();
    public final List<String> prompts = new ArrayList<>();
    public final List<Result> results = new ArrayList<>();

    public Recorder answering(Boolean... answers) {
        this.answers.addAll(List.of(answers));
        return this;
    }

    @Override
    public boolean waitForAnswer(String prompt, String title, boolean defaultAnswer) {
        prompts.add(prompt);
        return answers.isEmpty() || answers.poll();
    }

    @Override
    public boolean waitForAnswerEnableAlways(String prompt, String title, boolean defaultAnswer) {
        return waitForAnswer(prompt, title, defaultAnswer);
    }

    @Override
    public void clearAlwaysResponse() {
    }

    @Override
    public synchronized void onReceive(Result result) {
        results.add(result);
    }

    public synchronized List<String> texts() {
        List<String> texts = new ArrayList<>();
        results.forEach(r -> texts.add(r.toString()));
        return texts;
    }

    /**
     * Sets the task's folders, hands it this recorder and runs it.
     */
    public boolean run(Task task, Object source, Object destination) {
        task.setSource(source.toString());
        task.setDestination(destination.toString());
        task.setConfirmer(this);
        task.resultSubscriber = this;
        return task.performTask();
    }
}
