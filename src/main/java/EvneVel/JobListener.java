package EvneVel;

/**
 * ExecutionListener under the names of a job: its callbacks take the Job and JobStep a run is
 * made of, and the ExecutionListener ones hand on to them.
 */
public interface JobListener extends ExecutionListener
{
    void onStart(Job job);

    void onFinish(Job job);

    void onCancel(Job job);

    void onStepStart(Job job, JobStep step);

    void onStepSuccess(Job job, JobStep step);

    void onStepError(Job job, JobStep step, Exception error);

    @Override
    default void onStart(ExecutionEvent evt)
    {
        // Each default casts, so an event or step that is not a Job or JobStep throws
        // ClassCastException.
        onStart((Job) evt);
    }

    @Override
    default void onEnd(ExecutionEvent evt)
    {
        // onEnd is reported as onFinish and onStepEnd as onStepSuccess; failures arrive through
        // onStepError instead.
        onFinish((Job) evt);
    }

    @Override
    default void onCancel(ExecutionEvent evt)
    {
        onCancel((Job) evt);
    }

    @Override
    default void onStepStart(ExecutionEvent evt, ExecutionStep step)
    {
        onStepStart((Job) evt, (JobStep) step);
    }

    @Override
    default void onStepEnd(ExecutionEvent evt, ExecutionStep step)
    {
        onStepSuccess((Job) evt, (JobStep) step);
    }

    @Override
    default void onStepError(ExecutionEvent evt, ExecutionStep step, Exception exc)
    {
        onStepError((Job) evt, (JobStep) step, exc);
    }
}
