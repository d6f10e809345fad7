/*
 * Job listener that counts finished steps, whether they succeeded or failed, and remembers the
 * exception from the most recent failed step. All other callbacks ignore their events.
 */
package EvneVel;

import java.util.concurrent.atomic.AtomicInteger;

class CountingListener implements JobListener
{
    private Exception lastException;
    private final AtomicInteger counter = new AtomicInteger(0);

    @Override
    public void onStart(Job aJob)
    {
    }

    @Override
    public void onFinish(Job aJob)
    {
    }

    @Override
    public void onCancel(Job aJob)
    {
    }

    @Override
    public void onStepStart(Job aJob, JobStep aStep)
    {
    }

    @Override
    public void onStepSuccess(Job aJob, JobStep aStep)
    {
        counter.incrementAndGet();
    }

    @Override
    public void onStepError(Job aJob, JobStep aStep, Exception aX)
    {
        // Failed steps are counted too, so getCount is the number of steps that have finished, not
        // the number that succeeded.
        counter.incrementAndGet();
        lastException = aX;
    }

    @Override
    public void onMessage(String aMessage)
    {
    }

    public Exception getLastException()
    {
        return lastException;
    }
    
    public int getCount()
    {
        return counter.get();
    }
}
