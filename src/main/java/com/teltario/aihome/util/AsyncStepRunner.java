/*
 * Runs asynchronous steps one after another. Each step gets a callback that starts the next one,
 * and after the last step the finish action runs.
 */
package com.teltario.aihome.util;

import java.util.ArrayList;
import java.util.List;

public class AsyncStepRunner
{
    public interface Step
    {
        void execute(Runnable next);
    }

    private final Runnable finishAction;

    private final List<Step> steps = new ArrayList<>();

    public AsyncStepRunner(Runnable finishAction)
    {
        this.finishAction = finishAction;
    }

    private void runStepAfter(int currentIndex)
    {
        runStep(currentIndex + 1);
    }

    private void runStep(int index)
    {
        // With no steps, start runs the finish action at once; a step that never calls next halts
        // the chain.
        if (index >= steps.size()) {
            finishAction.run();
            return;
        }

        Step step = steps.get(index);
        step.execute(() -> this.runStepAfter(index));
    }

    public AsyncStepRunner addStep(Step function)
    {
        steps.add(function);
        return this;
    }

    public void start()
    {
        runStep(0);
    }
}
