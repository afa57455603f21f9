package com.belrelor.xtkey.wrapper;

import static host.Host.idle;

import android.app.Activity;

import host.Host;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * The user at the screen while a PIN-gated call runs on a worker thread: answers the PIN dialog
 * (digits on the number pad, or "cancel") and the fingerprint prompt (match, reject, cancel,
 * lockout, error) in the order given, and closes the lock-out notice. {@link #seen} lists what
 * showed up.
 */
final class User {
    final List<String> seen = new ArrayList<>();
    private final Activity activity;
    private final Deque<String> answers = new ArrayDeque<>();

    User(Activity activity) {
        this.activity = activity;
    }

    /** Runs call on a worker, answering with answers ("pin 246810", "fingerprint match", ...). */
    <T> T run(Callable<T> call, String... answers) throws Exception {
        this.answers.addAll(List.of(answers));
        FutureTask<T> task = new FutureTask<>(call);
        Thread worker = new Thread(task, "worker");
        worker.setDaemon(true);
        worker.start();
        for (long end = System.currentTimeMillis() + 20_000; !task.isDone(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no result; seen " + seen);
            idle();
            Host.answerPinDialog(activity, () -> next("pin"));
            if (Host.closeLockoutNotice(activity)) seen.add("lockout notice");
            Host.answerFingerprint(() -> next("fingerprint"));
        }
        idle();
        try {
            return task.get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    private String next(String dialog) {
        seen.add(dialog);
        String a = answers.poll();
        return a != null && a.startsWith(dialog + " ") ? a.substring(dialog.length() + 1) : "cancel";
    }
}
